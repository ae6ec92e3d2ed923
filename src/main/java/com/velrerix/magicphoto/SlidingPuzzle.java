/*
 * Runs a 4-column by 5-row sliding puzzle cut from one picture, along with saved game sessions and
 * the picture-folder browsing that feeds it. startLevel() fills the grid from a stored shuffle
 * layout, handleKey() slides or turns tiles around the blank cell, and paint() and paintTile()
 * redraw cells from the source image. isSolved() compares the grid with the solved layout and sets
 * the score. saveSession(), loadSessionList() and restoreSession() keep games in one record store
 * keyed by session name, and saveSession() evicts the lowest record id once five sessions are
 * known. browseFolder() and browseImages() either list a folder's entries or load the chosen
 * picture into sourceImage, which startLevel() and the painters need first.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.io.file.FileConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SlidingPuzzle {

	
	
	//// graphics and options

    public Image sourceImage;
    /**
     * Rebuilt on every paint of a turned tile, holding a mirrored or rotated copy of the whole
     * source image.
     */
    private Image transformedImage;
    private int tileCount = 20;          // number of tiles. 5 rows x 4 columns = 20 (row-major order)
    private GameController host;


    //// Game state and key-handling variables

    private final int stateOff = 0x0000;
    private final int stateOn = 0x0001;
    /**
     * Raw key codes compared against the key passed to handleKey(); being final ints, they can
     * serve as switch case labels there.
     */
    private final int keyFire = -26;
    private final int keyDown = -60;
    private final int keyLeft = -62;
    private final int keyRight = -61;
    private final int keyUp = -59;
    /**
     * When true, arrow keys turn a neighbour of the blank instead of sliding it, and the blank
     * cell shows an "M".
     */
    private boolean rotateMode = false;
    /**
     * Image and tile sizes in pixels; tile sizes come from integer division, so up to 3 columns
     * and 4 rows of pixels are left over at the right and bottom edges.
     */
    private int imageWidth = 0, imageHeight = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;
    /**
     * 0, 1 or 2 selects how many orientations a tile can take (1, 2 or 4), and it is also the
     * DifficultyTable row used for scoreLimit.
     */
    private byte difficulty = 0x0000;
    /**
     * Scratch list that shuffleTiles() fills and empties within one call.
     */
    Vector pendingOrientations = new Vector();
    private Random random; // random distribution of dealt tiles
    /**
     * score is only set by isSolved() and reset by startLevel(); scoreLimit is a DifficultyTable
     * value times 100.
     */
    private int score = 0;
    private int scoreLimit = 0;

    //// The master layout of the puzzle (correct location and orientation of all tiles)

    private int[][] solvedLayout = { {0, 0},  {1, 0},{2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}, {8, 0}, {9, 0}, {10, 0},
            {11, 0}, {12, 0}, {13, 0}, {14, 0}, {15, 0}, {16, 0}, {17, 0}, {18, 0}, {-1, 0}, };

    /**
     * The live grid, in the same shape as solvedLayout; position p is at column p%4 and row p/4,
     * and id -1 marks the one blank cell.
     */
    private int[][] tiles = new int[20][2];
    /**
     * Copy of tiles taken at each save, which isModified() compares against; the two byte arrays
     * are the id and orientation columns as written to and read from a record.
     */
    private int[][] savedTiles = new int[20][2];
    private byte[] savedTileIds = new byte[20];
    private byte[] savedTileOrientations = new byte[20];
    /**
     * Static, so it is shared by all instances; only slides count, not turns. startLevel() resets
     * it and restoreSession() reloads it.
     */
    public static int moveCount = 0;
    /**
     * The two positions changed by the last move or turn, which paint() can redraw.
     */
    public int blankIndex = 0;
    public int targetIndex = 0;
    /**
     * First byte of the chosen shuffle layout, subtracted from moveCount when scoring.
     */
    private int startMoves = 0;
    
	/**
	 * Path below the card root, built by appendPath() and shortened by browsing; parentPath is set
	 * when a folder is listed.
	 */
	public String currentPath = null;
	public String parentPath = null;
	

    //// Session identification



    public String sessionName = null;


    //// Image path
    
    private String imagePath = null;


    //// Hints

    private byte hints = 0;


    /**
     * Copies the solved layout into the grid first, so any position the shuffle layout does not
     * cover keeps its solved value. It then resets the session fields and shuffles. Returns 0, or
     * -4 on any exception. sourceImage must already be loaded, or the size reads fail after the
     * shuffle has been applied.
     */
    public byte startLevel() {

        try
        {
            for(int i = 0; i < tileCount; i++)
            {
                tiles[i][0] = solvedLayout[i][0];
                tiles[i][1] = solvedLayout[i][1];
            }

            // An open connection left by an earlier browse is closed before the session fields are
            // cleared.
            if(fileConnection != null && fileConnection.isOpen())
            {
                fileConnection.close();
            }

            // With the name cleared, setSessionName() has to be called before the next save.
            currentPath = null;
            sessionName = null;
            rotateMode = false;
            startMoves = 0;
            hints = 0;
            moveCount = 0;
            score = 0;
            // Config flag 3 picks the expertMode column of DifficultyTable. The flag is tested twice
            // around shuffleTiles(), so both checks have to agree.
            if(host.getOptions().isEnabled((byte) 3))
            {
                expertMode = 1;
            }
            else
            {
                expertMode = 0;
            }
            // The fresh game counts as unmodified until isModified() finds a difference from
            // savedTiles.
            modified = false;
            shuffleTiles();
            if(host.getOptions().isEnabled((byte) 3))
            {
                scoreLimit = (DifficultyTable.levels[difficulty][2])*100;
            }
            else
            {
                scoreLimit = (DifficultyTable.levels[difficulty][1])*100;
            }
            imageWidth = sourceImage.getWidth();
            imageHeight = sourceImage.getHeight();
            // For a 130×162 picture the tiles are 32×32, leaving 2 pixels at the right and 2 at
            // the bottom.
            tileWidth = imageWidth / 4;
            tileHeight = imageHeight / 5;

            return 0;
        }
        catch(Exception exc) {

            return -4;
        }
    }

    private boolean directoryMode = false;
    private boolean modified = false;

    /**
     * Keeps the controller for options, canvas size and the indicator image, and makes one Random
     * that serves both layout choice and orientations.
     */
    public SlidingPuzzle(GameController host) {

        this.host = host;
        random = new Random();
    }

    /**
     * While firstDraw is set, the first call draws the whole board; later calls redraw only the
     * two given positions, then the indicator at the picture's bottom-right corner.
     */
    public void paint(final int sourceTile, final int targetTile, Graphics g) {
    	
    	if(firstDraw)
    	{
    		paintAll(g);
    		firstDraw = false;
    		return;
    	}

        paintTile(sourceTile, g);   // only the two tiles affected by the last move are repainted
        paintTile(targetTile, g);
        
        // The clip is widened back to the whole picture, because paintTile() leaves it set to one
        // cell.
        g.setClip(0, 0, imageWidth, imageHeight);
        g.drawImage(GameController.triangleImage, imageWidth - 10, imageHeight - 10, Graphics.HCENTER|Graphics.VCENTER);
        

    }

    /**
     * Clears the full canvas to white, draws all 20 positions, then overlays the triangle image
     * centred 10 pixels in from the picture's bottom-right corner.
     */
    public void paintAll(Graphics g) {

        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, host.getCanvas().getWidth(), host.getCanvas().getHeight());  // clear
        
        for(int i = 0; i < tileCount; i++) {
        	
        	paintTile(i, g);
        }
        
        g.setClip(0, 0, imageWidth, imageHeight);
        g.drawImage(GameController.triangleImage, imageWidth - 10, imageHeight - 10, Graphics.HCENTER|Graphics.VCENTER);
    }
    
    /**
     * Maps position id to a destination cell and the tile it holds to a source cell. For id 6
     * holding tile 9, the destination is column 2, row 1 and the source is column 1, row 2, so
     * with 32-pixel tiles the source at (32,64) is drawn at (64,32).
     */
    public void paintTile(final int id, Graphics g) {


        int tileId = tiles[id][0];
        int x = (id%4) * tileWidth;     // destination
        // Same as id / 4, the row.
        int y = ((id - (id%4))/4) * tileHeight;		// destination
        int tileX = (tileId%4) * tileWidth;     // source
        int tileY = (tileId/4) * tileHeight;		// source

        // The source coordinates above are also worked out for the blank, but they are only used
        // for real tiles.
        if(tileId != -1) {

            try
            {
            	// Orientation 0 draws straight from sourceImage. Orientations 1, 2 and 3 first
            	// build a transformed copy of the whole image and remap the source cell into it.
            	// Values outside 0..3 draw nothing.
            	switch(tiles[id][1])
            	{
            	case 0:
            		
            		drawTile(g, sourceImage, x, y, tileX, tileY, tileWidth, tileHeight);
            		break;
            	case 1:
            		
            		 transformedImage = Image.createImage(sourceImage, 0, 0, imageWidth, imageHeight, Sprite.TRANS_MIRROR);
            		 // A horizontal mirror moves column c to column 3-c. Tile 5 (column 1) is
            		 // taken from column 2 of the mirrored image, shifted by the pixels left over
            		 // right of the last column, which the mirror puts on the left.
            		 tileX = (Math.abs(((tileId)%4)-3)) * tileWidth + imageWidth % 4;
            		 drawTile(g, transformedImage, x, y, tileX, tileY, tileWidth, tileHeight);
            		 break;
            	case 2:
            		
            		transformedImage = Image.createImage(sourceImage, 0, 0, imageWidth, imageHeight, Sprite.TRANS_MIRROR_ROT180);
                    // A vertical flip moves row r to row 4-r. Tile 5 (row 1) is taken from row 3,
                    // shifted by the pixels left over below the last row.
                    tileY = (Math.abs(((tileId)/4)-4)) * tileHeight + imageHeight % 5;
                    drawTile(g, transformedImage, x, y, tileX, tileY, tileWidth, tileHeight);
                    break;
            	case 3:
            		
            		// Turning 180 degrees combines both remaps: tile 5 (row 1, column 1) comes
            		// from row 3, column 2 of the turned image, shifted by both remainders.
            		transformedImage = Image.createImage(sourceImage, 0, 0, imageWidth, imageHeight, Sprite.TRANS_ROT180);
                    tileY = (Math.abs(((tileId)/4)-4)) * tileHeight + imageHeight % 5;
                    tileX = (Math.abs(((tileId)%4)-3)) * tileWidth + imageWidth % 4;
                    drawTile(g, transformedImage, x, y, tileX, tileY, tileWidth, tileHeight);
                    break;
            	}
            }
            catch(Exception exc) {

            }
        }
        else
        {
        	
        	// The blank cell is cleared to white, then marked with an "M" in rotate mode or with a
        	// black outline otherwise; the colour is left white afterwards for the next drawing
        	// call.
        	g.setClip(x, y, tileWidth, tileHeight);
            g.setColor(0x00FFFFFF);
            g.fillRect(x, y, tileWidth, tileHeight);
            
            if(rotateMode)
            {
            	g.setColor(0x00000000);
            	try
            	{
                    // The letter is centred in the cell using the font's string width and height.
                    g.drawString("M", x+(tileWidth/2) - (g.getFont().stringWidth("M")/2), y+(tileHeight/2) - (g.getFont().getHeight()/2), Graphics.LEFT|Graphics.TOP);
            	}
                catch(Exception exc)
                {
                	
                }
            	g.setColor(0x00FFFFFF);
            }
            else
            {
            	g.setColor(0x00000000);
            	g.drawRect(x, y, tileWidth, tileHeight);
            	g.setColor(0x00FFFFFF);
            }
        }

        
    }

    /**
     * In slide mode an arrow pulls the neighbour on that side into the blank, unless the blank is
     * on that edge, and counts one move: right takes the tile at blank+1, and up takes the tile at
     * blank+4, below the blank. In rotate mode an arrow turns a neighbour through rotateTile()
     * instead, without counting a move. Fire toggles the mode. Example: with the blank at 19, left
     * moves the tile at 18 into 19 and the blank goes to 18, while right does nothing because 19%4
     * is 3.
     */
    public void handleKey(int key) {

        // The blank is found afresh on every key, so the edge tests below use its current
        // position.
        blankIndex = findBlank();

        switch(key) {

            case keyRight:
                if(rotateMode) {
                	
                	// Rotate-right turns the tile left of the blank (offset -1), so there must be
                	// a column to the left.
                	if((blankIndex%4) > 0 )
                	{
                		rotateTile(blankIndex, -1);
                	}
                	
                	break;
                }
                else
                {
                	if((blankIndex%4) < 3) {

                    try
                    {
                        // moveTile() indexes tiles at blank+offset; an index out of range is
                        // caught here, and the key is then ignored without counting a move.
                        moveTile(blankIndex, 1);
                        moveCount++;
                    }
                    catch(IndexOutOfBoundsException cannotMove) {
                    	
                    }
                }
                
                break;
                }
            case keyLeft:
                if(rotateMode) {
                	
                	if((blankIndex%4) < 3 )
                	{
                		rotateTile(blankIndex, 1);
                	}
                	
                	break;
                }
                else
                {
                if((blankIndex%4) > 0) {

                    try
                    {
                        moveTile(blankIndex, -1);
                        moveCount++;
                    }
                    catch(IndexOutOfBoundsException cannotMove) {
                    	
                    }
                }
                
                break;
                }
            case keyUp:
                if(rotateMode) {
                	
                	// Up turns the tile above the blank, which needs the blank below row 0; down
                	// turns the tile below, which needs the blank above row 4.
                	if((blankIndex/4) > 0 )
                	{
                		rotateTile(blankIndex, -4);
                	}
                	
                	break;
                }
                else
                {
                // Up pulls in the tile below the blank, so the blank must not be on the bottom
                // row, 4.
                if((blankIndex/4) < 4) {

                    try
                    {
                        moveTile(blankIndex, 4);
                        moveCount++;
                    }
                    catch(IndexOutOfBoundsException cannotMove) {
                    	
                    }
                }

                break;
                }
            case keyDown:
                if(rotateMode) {
                	
                	if((blankIndex/4) < 4 )
                	{
                		rotateTile(blankIndex, 4);
                	}
                	
                	break;
                }
                else
                {
                if((blankIndex/4) > 0) {

                    try
                    {
                        moveTile(blankIndex, -4);
                        moveCount++;
                    }
                    catch(IndexOutOfBoundsException cannotMove) {
                    	
                    }
                }

                break;
                }
            case keyFire:

                // Switching mode changes only how the blank cell is drawn and what later arrows
                // do.
                rotateMode = !rotateMode;
                break;
        }

    }

    /**
     * Linear scan that returns the first position holding -1, or -1 when the grid has no blank.
     */
    private int findBlank() {

        int candidateId = -1;

        for(int i = 0; i < tileCount; i++) {

            if(tiles[i][0] == -1) {

                candidateId = i;
                break;
            }
        }

        return candidateId;
    }

    /**
     * Every position must hold the same id and orientation as solvedLayout; only then is the score
     * set and rotate mode left. Example: scoreLimit 500, startMoves 10 and moveCount 40 give 500 -
     * (30 × 2) = 440. Any exception reads as not solved.
     */
    public boolean isSolved() {

        try
        {
            for(int i = 0; i < tileCount; i++)
            {
                for(int j = 0; j < 2; j++)
                {
                    if(tiles[i][j] != solvedLayout[i][j])
                    {
                        return false;
                    }
                }
            }

            score = scoreLimit - ((moveCount - startMoves) * 2);
            rotateMode = false;
            return true;
        }
        catch(Exception exc) {

            return false;
        }
    }

    /**
     * Clips to the destination cell and draws the whole image offset so that the region at
     * (regionX, regionY) lands at (x, y). With x 0 and regionX 64, the image is drawn at -64, and
     * only its columns 64..95 show through a 32-pixel clip. A black outline is then drawn over the
     * cell.
     */
    public void drawTile(Graphics g, Image img, int x, int y, int regionX, int regionY, int regionWidth, int regionHeight) {

        g.setClip(x, y, regionWidth, regionHeight);
        g.setColor(0x00FFFFFF);
        g.drawImage(img, x-regionX, y-regionY, Graphics.LEFT|Graphics.TOP);
        g.setColor(0x00000000);
        g.drawRect(x, y, regionWidth, regionHeight);
        g.setColor(0x00FFFFFF);
    }
    
    /**
     * Turns the tile at source+offset next to the blank, and always resets the blank's own
     * orientation to 0. Difficulty 0 never rotates. Difficulty 1 toggles between 0 and 1.
     * Difficulty 2 cycles 0→1→2→3→0. Other orientation values are left as they are.
     */
    public void rotateTile(int source, int offset) {

    	// targetIndex is set even at difficulty 0, so paint() still gets the neighbour's position.
    	targetIndex = (source + offset);
    	
    	switch(difficulty) {
    	
    	case 0:
    		
    		break;
    		
    	case 1:
    		
    		switch(tiles[(source + offset)][1])
        	{
        	case 0:
        		
        		tiles[(source + offset)][1] = 1;
        		tiles[(source)][1] = 0;
        		
        		break;
        	case 1:
        		
        		tiles[(source + offset)][1] = 0;
        		tiles[(source)][1] = 0;
        		
        		break;
        	}
    		
    		break;
    		
    	case 2:
    		
    		switch(tiles[(source + offset)][1])
        	{
        	case 0:
        		
        		tiles[(source + offset)][1] = 1;
        		tiles[(source)][1] = 0;
        		
        		break;
        	case 1:
        		
        		tiles[(source + offset)][1] = 2;
        		tiles[(source)][1] = 0;
        		
        		break;
        	case 2:
        		
        		tiles[(source + offset)][1] = 3;
        		tiles[(source)][1] = 0;
        		
        		break;
        	case 3:
        		
        		tiles[(source + offset)][1] = 0;
        		tiles[(source)][1] = 0;
        		
        		break;
        	}
    		
    		break;
    	}
    }

    /*
       Updates internal state to represent an actual move
       May throw exceptions if the move would be illegal
    */
    public void moveTile(int source, int offset) {

    	// blankIndex keeps the old blank, which now holds the moved tile, and targetIndex becomes
    	// the new blank, so paint() redraws exactly these two cells.
    	blankIndex = source;
    	targetIndex = (source + offset);
        tiles[source][0] = tiles[(source + offset)][0];     // the destination here is always blank (for normal moves)
        tiles[source][1] = tiles[(source + offset)][1];
        // The vacated cell becomes the blank with orientation 0, so the blank never carries a
        // turn.
        tiles[(source + offset)][0] = -1;
        tiles[(source + offset)][1] = 0;
    }

    public int getScore() {

        return score;
    }

    /**
     * Picks one stored layout at random; loadLayout() is called with 1..layoutCount, so a count of
     * 3 yields 1, 2 or 3. Byte 0 of the layout becomes startMoves, and byte i gives the tile at
     * position i-1, where the value tileCount - 1 (19) becomes the blank, -1.
     */
    private void shuffleTiles() {
    	

        int num = 0;
        PuzzleLayouts layouts = new PuzzleLayouts();
        num = random.nextInt(layouts.layoutCount());
        byte[] layout = layouts.loadLayout(num + 1);
        startMoves = layout[0];
        
        for(int i = 1; i < layout.length; i++)
        {
        	if(layout[i] == (tileCount - 1))
        	{
        		tiles[i-1][0] = -1;
        	}
            else
            {
            	tiles[i-1][0] = layout[i];
            }
        }
        
        
        // This assumes pendingOrientations starts empty, which holds because it is cleared at the end of
        // every call. Random orientations are 0 only at difficulty 0, 0..1 at difficulty 1, and
        // 0..3 at difficulty 2.
        while(pendingOrientations.size() < tileCount) {

            switch(difficulty) {

                case 0:
                    num = random.nextInt(1);
                    break;
                case 1:
                    num = random.nextInt(2);
                    break;
                case 2:
                    num = random.nextInt(4);
                    break;
            }
            pendingOrientations.addElement(new Integer(num));
        }
        // Each position, the blank included, takes the orientation at its own index.
        for(int i = 0; i < tileCount; i++) {

            tiles[i][1] = ((Integer)(pendingOrientations.elementAt(i))).intValue();
        }
        pendingOrientations.removeAllElements();
    }

    /**
     * Paths starting with "/res" are loaded as bundled resources with scaling; any other path is
     * read from the file system, passing in the canvas width and height. On IOException
     * sourceImage keeps its previous picture, though imagePath has already changed.
     */
    public void loadImage(String path) {

        try
        {
            imagePath = path;
            if(imagePath.startsWith("/res"))
            {
            	sourceImage = com.siemens.mp.ui.Image.createImageWithScaling(imagePath);
            }
            else
            {
            	sourceImage = com.siemens.mp.lcdui.Image.createImageFromFile(imagePath, host.getCanvas().getWidth(), host.getCanvas().getHeight());
            }
        }
        catch(IOException imgErr) {
        	
        }
    }

    public void setImagePath(String path) {

        this.imagePath = path;
    }

    public String getImagePath() {

        return imagePath;
    }

    /**
     * startLevel() uses this value to index DifficultyTable and to choose orientations, and
     * rotateTile() reads it on every turn.
     */
    public void setDifficulty(byte diff) {

        difficulty = diff;
    }

    /**
     * Plain concatenation, so the caller supplies any separator; folder names listed by
     * browseFolder() end in "/", so appending one gives a deeper path.
     */
    public void appendPath(String path) {

        if(currentPath != null)
        {
        	currentPath = (currentPath + path);
        }
        else
        {
        	currentPath = path;
        }
    }

    public String getCurrentPath() {

        return currentPath;
    }

    /**
     * Only meaningful after a folder listing has set parentPath; before that the path becomes null
     * or an older parent.
     */
    public void goToParent() {
    	
    	currentPath = parentPath;
    }

    public byte getDifficulty() {

        return difficulty;
    }

    /**
     * Draws the finished picture with every tile upright in its home cell, ignoring tiles.
     * Position 19 holds the blank in solvedLayout, so that cell stays white from the clear. Tile
     * sizes are recomputed first because browseFolder() may have loaded a new sourceImage.
     */
    public void paintSolvedPicture(Graphics g) {

        // The folder is re-read before drawing only for these three returnState values.
        if(GameController.returnState == 157 || GameController.returnState == 425 || GameController.returnState == 461) {
         
        	browseFolder();
        }
        
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, host.getCanvas().getWidth(), host.getCanvas().getHeight());  // clear
        
        imageWidth = sourceImage.getWidth();
        imageHeight = sourceImage.getHeight();
        tileWidth = imageWidth / 4;
        tileHeight = imageHeight / 5;
    	
        for(int i = 0; i < tileCount; i++) {

        	int x = (i%4)* tileWidth;     // destination
            int y = ((i - (i%4))/4) * tileHeight;		// destination
            int tile = solvedLayout[i][0];
            int tileX = (tile%4) * tileWidth;     // source
            int tileY = (tile/4) * tileHeight;		// source
            
            if(tile != -1) {

                try
                { 
                    drawTile(g, sourceImage, x, y, tileX, tileY, tileWidth, tileHeight);
                }
                catch(Exception exc) {
                	
                }
            }
        }
        
        g.setClip(0, 0, imageWidth, imageHeight);
        g.drawImage(GameController.triangleImage, imageWidth - 10, imageHeight - 10, Graphics.HCENTER|Graphics.VCENTER);
    }

    public void setSessionName(String name) {

        sessionName = name;
    }

    public String getSessionName() {

        return sessionName;
    }

    /**
     * Byte counter saved and restored with the session; startLevel() resets it.
     */
    public void incrementHints() {

        hints++;
    }

    public byte getHints() {

        return hints;
    }
    

	//// Record store data

    private static RecordStore store = null;
    /**
     * After loadSessionList() this is 1 when records exist and 0 when there are none;
     * restoreSession() sets it to 0 on success or -4 on failure and returns it.
     */
    public byte loadStatus;

	//// Serialization buffers
	
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Wraps the shared static buffer, which saveSession() resets before building each record.
     */
    private static final DataOutputStream writer = new DataOutputStream(buffer);
    /**
     * The bytes of the last record read or written.
     */
    private byte[] recordBytes = null;
    private RecordEnumeration records = null;

	//// Session and browser lists
	
    public Vector sessionNames = new Vector(); // session descriptions, for GUI display
    Vector imageNames = new Vector(); // Vector containing the names of objects in the current directory
    /**
     * The stored Integer is the record store's record id, passed directly to getRecord, setRecord
     * and deleteRecord.
     */
    public Hashtable sessionIds = new Hashtable(); // list of session id's and their index #

    /**
     * Record layout: UTF name, 20 id bytes, 20 orientation bytes, UTF image path, int moveCount,
     * byte hints, byte difficulty, byte expertMode, int startMoves. restoreSession() reads the same
     * fields in the same order, so both methods must change together.
     */
    public byte saveSession() {

        try
        {
            // The static buffer is reset so that the record holds only this session's fields.
            buffer.reset();
            // createIfNecessary is false, so the store must already exist, as created by
            // loadSessionList(); otherwise the open fails and -4 is returned.
            store = RecordStore.openRecordStore("MpGameSession_DB" , false);

            for(int i = 0; i < tileCount; i++) {     // copy the layout into the byte buffers

                savedTileIds[i] = (byte)tiles[i][0];
                savedTileOrientations[i] = (byte)tiles[i][1];
            }
            
            // This copy is the snapshot that isModified() compares against.
            for(int i = 0; i < tileCount; i++) {

                savedTiles[i][0] = tiles[i][0];
                savedTiles[i][1] = tiles[i][1];
            }

            writer.writeUTF(sessionName);
            writer.write(savedTileIds);
            writer.write(savedTileOrientations);
            writer.writeUTF(imagePath);
            writer.writeInt(moveCount);
            writer.write(hints);
            writer.write(difficulty);
            
            // A known name means its existing record is overwritten; an unknown name adds a new
            // record.
            Integer sessionIndex = (Integer)sessionIds.get(sessionName);
            
            if(sessionIndex == null) {        // session does not exist

            	// When a session has been restored, expertMode keeps the value read from its record.
            	// Otherwise expertMode is taken from the current config flag and stored.
            	if(restoring)
            	{
            		if(expertMode == 1)
            		{
            			writer.write(1);
            		}
            		else
            		{
            			writer.write(0);
            		}
            	}
            	else
            	{
            		if(host.getOptions().isEnabled((byte) 3))
            		{
            			writer.write(1);
            			expertMode = 1;
            		}
            		else
            		{
            			writer.write(0);
            			expertMode = 0;
            		}
            	}
            	
                writer.writeInt(startMoves);
                recordBytes = buffer.toByteArray();
                int index = store.addRecord(recordBytes, 0, recordBytes.length); // save the record and get its index

                // With five sessions already known, the new record pushes one out. The scan starts
                // from the new id and keeps the smallest id seen, so ids 1..5 plus a new id 6
                // evict id 1, leaving 2..6. The count is checked before the new name is added, so
                // five remain.
                if(sessionIds.size() >= 5) {

                    Enumeration keys = sessionIds.keys();
                    String oldest = null;
                    int oldestValue = index;

                    while(keys.hasMoreElements()) {

                        String key = (String)keys.nextElement();
                        Integer value = (Integer)sessionIds.get(key);

                        if(value.intValue() > oldestValue) // we must find the oldest session (lowest ID number) for removal
                        {
                            continue;
                        }

                        else
                        {
                            oldest = key;        
                            oldestValue = value.intValue();
                        }
                    }

                    // The evicted session is removed from the map, the display list and the store,
                    // in that order.
                    sessionIds.remove(oldest);
                    sessionNames.removeElement(oldest);
                    store.deleteRecord(oldestValue);
                }

                sessionIds.put(sessionName, new Integer(index));
                sessionNames.insertElementAt(sessionName, 0); // add new restore session to top of Vector
            } else {

            	if(restoring)
            	{
            		if(expertMode == 1)
            		{
            			writer.write(1);
            		}
            		else
            		{
            			writer.write(0);
            		}
            	}
            	else
            	{
            		if(host.getOptions().isEnabled((byte) 3))
            		{
            			writer.write(1);
            			expertMode = 1;
            		}
            		else
            		{
            			writer.write(0);
            			expertMode = 0;
            		}
                }

                writer.writeInt(startMoves);
                recordBytes = buffer.toByteArray();
                // setRecord replaces the bytes under the same record id, so the map and the list
                // need no change.
                store.setRecord(sessionIndex.intValue(), recordBytes, 0, recordBytes.length);
            }
            // modified is cleared only after a successful write; on failure it keeps its value.
            modified = false;
        }
        catch(Exception ex) {

            return -4;
        }
        finally {

            // The store is closed even on failure; a close error is ignored and the earlier result
            // stands.
            try {

                store.closeRecordStore();
            }
            catch(Exception ign) {

            }
        }

        return 0;
    }

    /**
     * Opens the store, creating it if needed, and rebuilds sessionIds and sessionNames from the
     * name at the start of each record. Returns 0 on success, or -3, -2, -1 or -4 by exception
     * type. The specific record-store exceptions are caught before their parent
     * RecordStoreException, an order Java requires.
     */
    public byte loadSessionList() {

        try
        {
            store = RecordStore.openRecordStore("MpGameSession_DB", true);

            if(store.getNumRecords() > 0) {
            	
                // With no comparator the enumeration order is not defined, so sessionNames may
                // list names in any order.
                records = store.enumerateRecords(null, null, true);

                // Old entries are cleared only when the store has records; with an empty store the
                // lists keep whatever they held.
                if(!sessionIds.isEmpty())
                {
                    sessionIds.clear();
                }

                if(!sessionNames.isEmpty())
                {
                    sessionNames.removeAllElements();
                }

                while(records.hasNextElement()) {

                    int index = records.nextRecordId();
                    recordBytes = store.getRecord(index);
                    ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
                    DataInputStream data = new DataInputStream(bais);
                    String sessionName = data.readUTF();      // only the session name is read from each record
                    // Two records with the same name leave the later id in the map but both names
                    // in the list.
                    sessionIds.put(sessionName, new Integer(index)); // map the session name to its index
                    sessionNames.addElement(sessionName);
                }

                loadStatus = 1;
            }

            else {

                loadStatus = 0;
            }
        }
        catch(RecordStoreFullException e) {

           return -3;
        }

        catch(RecordStoreNotFoundException e) {

            return -2;
        }

        catch(RecordStoreException e) {

            return -1;
        }

        catch(IOException e) {

            return -4;
        }

        finally {

            try {

                store.closeRecordStore();
            }
            catch(RecordStoreNotOpenException e) {

            }
            catch(RecordStoreException e) {

            }
        }

        return 0;
    }

    /**
     * Reads the record for sessionName, which must be in sessionIds, and rebuilds the grid,
     * picture, counters and scoreLimit from it. Returns 0 on success, -5 if a card picture cannot
     * be loaded, and -4 otherwise; the store is closed in every case.
     */
    public byte restoreSession() {

        // This flag tells later saves to keep the expertMode value read from the record.
        restoring = true;
        
        try
        {
            store = RecordStore.openRecordStore("MpGameSession_DB", true);

            if(store != null)
            {
                if(store.getNumRecords() > 0)
                {
                    // The record id comes from the name map; an unknown name fails here and yields
                    // -4.
                    recordBytes = store.getRecord(((Integer)sessionIds.get(sessionName)));
                    ByteArrayInputStream bai = new ByteArrayInputStream(recordBytes);
                    DataInputStream data = new DataInputStream(bai);
                    sessionName = data.readUTF(); // session name
                    data.read(savedTileIds, 0, tileCount);
                    data.read(savedTileOrientations, 0, tileCount);
                    
                    // The grid is overwritten before the picture is loaded, so a -5 or -4 return
                    // after this point still leaves the saved layout in tiles.
                    for(int i = 0; i < tileCount; i++)
                    {
                    	tiles[i][0] = savedTileIds[i];
                    	tiles[i][1] = savedTileOrientations[i];
                    }
                    
                    imagePath = data.readUTF(); // current bitmap
                    if(imagePath.startsWith("/res/"))
                    {
                    	sourceImage = com.siemens.mp.ui.Image.createImageWithScaling(imagePath);
                    }
                    else
                    {
                    		try
                    		{
                    			sourceImage = com.siemens.mp.lcdui.Image.createImageFromFile(imagePath, host.getCanvas().getWidth(), host.getCanvas().getHeight());
                    		}
                    		catch(Exception exc)
                    		{
                    			return -5;
                    		}
                    }
                    // The remaining fields are read in the order saveSession() wrote them.
                    moveCount = data.readInt(); // move count
                    hints = data.readByte(); // hints
                    difficulty = data.readByte(); // difficulty
                    expertMode = data.readByte();
                    // scoreLimit is derived from the stored expertMode and difficulty, not from the
                    // current config.
                    if(expertMode == 1)
                    {
                    	scoreLimit = (DifficultyTable.levels[difficulty][2])*100;
                    }
                    else
                    {
                    	scoreLimit = (DifficultyTable.levels[difficulty][1])*100;
                    }
                    startMoves = data.readInt();
                    // Tile sizes follow the restored picture.
                    imageWidth = sourceImage.getWidth();
                    imageHeight = sourceImage.getHeight();
                    tileWidth = imageWidth / 4;
                    tileHeight = imageHeight / 5;
                    rotateMode = false;

                    loadStatus = 0;
                }
                else
                {
                    loadStatus = -4;
                }
            }
            else
            {
                loadStatus = -4;
            }
        }
        catch(Exception readErr) {

            loadStatus = -4;
        }
        finally {

            try {

                store.closeRecordStore();
            }
            catch(Exception ign) {
            	
            }

        }

        return loadStatus;
    }

    /**
     * Shared by browsing, export and ringtone copying; the browse methods close and null it on
     * success, and startLevel() closes it if it is still open.
     */
    FileConnection fileConnection;
    /**
     * Set by restoreSession() and never cleared in this class, so every later save keeps the
     * stored expertMode.
     */
    public boolean restoring = false;
    /**
     * 1 or 0, taken from config flag 3 at level start or from a restored record; it selects the
     * DifficultyTable column for scoreLimit.
     */
    public byte expertMode = 0;
    /**
     * Starts true so that the first paint() draws the whole board; paint() clears it.
     */
    public boolean firstDraw = true;
    public Hashtable getSessionIds() {

        return sessionIds;
    }

    /**
     * Opens currentPath under the card root and creates it as a folder when it is absent. A folder
     * is listed into imageNames (sub-folders plus .jpg and .png files) and parentPath is set. A
     * file is loaded into sourceImage, and currentPath is cut back to its folder. Returns 0, or -4
     * after closing the connection on any failure.
     */
    public byte browseFolder() {

    	try
    	{
    		fileConnection = (FileConnection)Connector.open("file:///0:/" + currentPath);
    		
    		if(!fileConnection.exists())
    		{
    			fileConnection.mkdir();
    		}

    		if(fileConnection.isDirectory()) {

    			directoryMode = true; // we are in directory browser mode (not image picker mode)
    			Enumeration files = fileConnection.list();

    			if(imageNames.size() > 0)
    			{
    				imageNames.removeAllElements(); // clear the image list when we are loading a new directory
    			}

    			while(files.hasMoreElements())
    			{	
    				String fileName = (String)files.nextElement();

    				if(fileName.endsWith("/"))
    				{
    					// For a name like "trips/" this keeps the text up to and including the
    					// first "/", which here is the whole name.
    					String folder = fileName.substring(0, (fileName.indexOf("/") + 1)); // list sub-folders
    					imageNames.addElement(folder);
    				}
    				if(fileName.endsWith(".jpg") || fileName.endsWith(".png"))
    				{
    					imageNames.addElement(fileName); // append all compatible images to the list
    				}
    			}
    			
    			// the parent path is the current path without this entry's name

    			StringBuffer sbf = new StringBuffer(currentPath);
    			// As many characters as the entry's name has are cut from the end: with
    			// currentPath "a/b/" and a name of "b/", parentPath becomes "a/".
    			sbf = sbf.delete((currentPath.length() - fileConnection.getName().length()), currentPath.length());
    			parentPath = sbf.toString();
    		}
    		else
    		{
    			// only one image was selected
    			directoryMode = false;
    			String folderPath = fileConnection.getPath();	
    			// The first character of the connection's path is dropped, the name is appended,
    			// and the result goes to loadImage().
    			loadImage(folderPath.substring(1) + fileConnection.getName());
    			StringBuffer sbf = new StringBuffer(currentPath);
    			sbf = sbf.delete((currentPath.length() - fileConnection.getName().length()), currentPath.length());
    			// currentPath loses the file name, so a later browse lists the folder that holds
    			// the file.
    			currentPath = sbf.toString();
    		}
    		
    		// Closing and nulling the connection on success lets startLevel() skip it.
    		fileConnection.close();
    		fileConnection = null;

    		return 0;
    	}
    	
    	catch(Exception exc)
    	{
    		try {
    			
    			if(fileConnection != null)
    			{
    				fileConnection.close();
    			}
    		} catch (IOException e) {
   			
    			e.printStackTrace();
    		}
    		return -4;
    	}
    }
    
    /**
     * Same as browseFolder(), but only .jpg files are listed.
     */
    public byte browseImages() {
    	
        try
        {
            fileConnection = (FileConnection)Connector.open("file:///0:/" + currentPath);

            if(!fileConnection.exists()) {

            	fileConnection.mkdir();
            }

            if(fileConnection.isDirectory()) {

                directoryMode = true; // we are in directory browser mode (not image picker mode)
                Enumeration files = fileConnection.list();

                if(imageNames.size() > 0) {

                    imageNames.removeAllElements(); // clear the image list when we are loading a new directory
                }

                while(files.hasMoreElements()) {

                    String fileName = (String)files.nextElement();
                    if(fileName.endsWith("/")) {
                    
                        String folder = fileName.substring(0, (fileName.indexOf("/") + 1)); // list sub-folders
                        imageNames.addElement(folder);
                    }
                    if(fileName.endsWith(".jpg")) {

                        imageNames.addElement(fileName); // append all compatible images to the list
                    }
                }

                // the parent path is the current path without this entry's name
                
                StringBuffer sbf = new StringBuffer(currentPath);
                sbf = sbf.delete((currentPath.length() - fileConnection.getName().length()), currentPath.length());
                parentPath = sbf.toString();
            }
            else
            {
            	// only one image was selected
                directoryMode = false;
                String folderPath = fileConnection.getPath();
                loadImage(folderPath.substring(1) + fileConnection.getName());
                StringBuffer sbf = new StringBuffer(currentPath);
                sbf = sbf.delete((currentPath.length() - fileConnection.getName().length()), currentPath.length());
                currentPath = sbf.toString();
            }

            fileConnection.close();
            fileConnection = null;

            return 0;
        }
        catch(Exception exc) {

            try {
                fileConnection.close();
            }
            catch(Exception ign) {
            }
            return -4;
        }
    }

    public boolean isDirectory() {

        return directoryMode;
    }

    public Vector getImageNames() {

        return imageNames;
    }

	/**
	 * True when score is within 40 of scoreLimit, which at 2 points per move means at most 20
	 * moves beyond startMoves; with a limit of 500, a score of 460 or more is needed.
	 */
	public boolean isNearGoal() {
		
		if(score >= (scoreLimit - 40))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Copies the bundled picture named by currentPath as a .jpg into the system pictures folder,
	 * or into the card root "0:/" when that folder does not exist. currentPath is changed on the
	 * way, keeping the text before the first dot: "cat.png" becomes "cat.jpg". Returns 0 or -4.
	 */
	public byte exportImage() {
		
		
		// "/" is appended to the property value before the existence check.
		String folder = System.getProperty("com.siemens.mp.systemfolder.pictures")+"/";
		
		try
		{
			fileConnection = (FileConnection)Connector.open("file:///" + folder);
			
			if(!fileConnection.exists())
			{
				folder = "0:/";
			}
			
			fileConnection.close();
			
			Image source = Image.createImage(("/res/"+currentPath));
			currentPath = currentPath.substring(0, currentPath.indexOf("."));
			currentPath = currentPath.concat(".jpg");

			com.siemens.mp.lcdui.Image.writeImageToFile(source, folder+currentPath, 2);
			return 0;
		}
		
		catch(Exception exc)
		{
			return -4;
		}
		
	}
	
	/**
	 * Copies the bundled file /res/currentPath byte for byte into the system ring-tone folder, or
	 * into "0:/" when that folder does not exist, creating the target file if needed. Returns 0 or
	 * -4.
	 */
	public byte installRingtone() {

		
		String folder = System.getProperty("com.siemens.mp.systemfolder.ringingtone")+"/";
		
		try
		{
			InputStream resourceIn = null;
			OutputStream fileOut = null;
			String resPath = ("/res/"+currentPath);
			byte[] data;
			
			resourceIn = getClass().getResourceAsStream(resPath);
			
			fileConnection = (FileConnection)Connector.open("file:///" + folder);
			
			if(!fileConnection.exists())
			{
				folder = "0:/";
			}
			
			fileConnection.close();
			
			fileConnection = (FileConnection)Connector.open("file:///" + folder + currentPath, Connector.READ_WRITE);
			
			if(!fileConnection.exists())
			{
				fileConnection.create();
			}
			
			fileOut = fileConnection.openOutputStream();
			
			// The whole resource is read in one call, sized by available().
			int bytesAvailable = resourceIn.available();
			data = null;
			if(bytesAvailable > 0)
			{
				data = new byte[bytesAvailable];
				resourceIn.read(data, 0, bytesAvailable);
			}
			fileOut.write(data);
			fileConnection.close();
			fileOut.close();
			resourceIn.close();
			
			return 0;
		}
		
		catch(Exception exc)
		{
			return -4;
		}
		
	}

	/**
	 * Once modified is true it stays true until startLevel() or a save resets it. The break leaves only the
	 * inner loop. Before the first save, any layout with a nonzero entry differs from the
	 * zero-filled snapshot.
	 */
	public boolean isModified() {
		
		try
		{
			// Each cell is compared with the snapshot saveSession() last took.
			for(int i = 0; i < tileCount; i++) {

				for(int j = 0; j < 2; j++)
				{
					if(savedTiles != null)
					{
						if(tiles[i][j] != savedTiles[i][j])
						{
							modified = true;
							break;
						}
					}
					else
					{
						modified = true;
						break;
					}
				}
			}
		}
		catch(Exception exc)
		{
			
		}
		
		return modified;
	}
}
