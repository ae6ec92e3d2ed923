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

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class PuzzleBoard {

	public Image picture;
	private Image tileImage;
	/**
	 * Must not exceed 20, the row count of tiles, savedTiles and the layout arrays that the loops
	 * index up to tileCount.
	 */
	private int tileCount = GameConstants.rowCount * GameConstants.columnCount;
	private GameController host;

	//Board layout
	private final int orientNormal = 0;
	private final int orientMirrored = 1;
	private final int difficultyEasy = 0;
	private final int difficultyMedium = 1;
	private final int difficultyHard = 2;
	private final int modeThree = 3;
	private final int flipNone = 0;
	private final int flipOne = 1;
	private final int orientFlipped = 2;
	private final int orientRotated = 3;
	private final int keyUp = -59;
	private final int keyDown = -60;
	private final int keyRight = -62;
	private final int keyLeft = -61;
	private final int keyFire = -26;
	private boolean rotateMode = false;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int tileWidth = 0;
	private int tileHeight = 0;
	private byte difficulty = 0;
	private int penaltyPerMove = 2;
	Vector pendingOrientations = new Vector();
	Vector scratchVector = new Vector();

	//We keep each one of tiles information in a canonical form, as follows:
	//tiles[i] is 2-byte row that represents the information for tile i
	//tiles[i][0] = tile's number, from 0 to (width*height-1), or -1 for the empty slot.
	//tiles[i][1] = tile's orientation (i.e. 0 for normal, 1 mirrored, 2 flipped
	//vertically, 3 rotated 180 degrees)

	
	//Sorted tiles.
	private int[][] solvedLayout = {{ 0, 0}, { 1, 0}, { 2, 0}, { 3, 0},
	                                { 4, 0}, { 5, 0}, { 6, 0}, { 7, 0},
	                                { 8, 0}, { 9, 0}, {10, 0}, {11, 0},
	                                {12, 0}, {13, 0}, {14, 0}, {15, 0},
	                                {16, 0}, {17, 0}, {18, 0}, {-1 ,0}};
	//Sorted tiles with empty slot at another position.
	private int[][] altLayout =   {{ 0, 0}, { 1, 0}, { 2, 0}, { 3, 0},
									{ 4, 0}, { 5, 0}, { 6, 0}, { 7, 0},
									{ 8, 0}, { 9, 0}, {10, 0}, {11, 0},
									{12, 0}, {13, 0}, {14, 0}, {15, 0},
									{-1 ,0}, {16, 0}, {17, 0}, {18, 0}};	
	private int[][] tiles = new int[20][2];
	private int[][] savedTiles = new int [20][2];
	private byte[] savedPositions = new byte[20];
	private byte[] savedOrientations = new byte[20];
	
	//Current score.
	private int score = 0;
	//Maximum score (i.e. score assuming no moves used.)
	private int maxScore = 0;
	private int spareCounter = 0;
	//Variables to allow tile sliding.
	public int emptyIndex = 0;
	public int targetIndex = 0;
	private int pendingCount = 0;
	
	/**
	 * Static, so shared by every board instance.
	 */
	public static int moveCount = 0;
	private int startMoves = 0;
	
	public String currentPath = null;
	public String parentPath = null;
	
	public String sessionName = null;
	private String imagePath = null;
	private byte hintCount = 0;
	private boolean isDirectory = false;
	private boolean changed = false;
	
	private static RecordStore store = null;
	public byte loadStatus = 0;
	public byte saveStatus = 0;
	
	/**
	 * Static buffers shared by all instances; saveSession resets them before each record.
	 */
	private final static ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
    private final static DataOutputStream dataOut = new DataOutputStream(bufferStream);
    private byte[] recordBytes = null;
    private RecordEnumeration recordEnum = null;
    public Vector sessionNames = new Vector();
    Vector fileEntries = new Vector();
    public Hashtable sessionRecordIds = new Hashtable();
    public int counter = 0;
    
    private byte[] scratchBytes = null;
    public boolean restoring = false;
    FileConnection fileConn;
    
    public byte expertMode;
    public boolean firstFrame = true;
    public boolean ready = true;
    private Random random;
    int versionTag = 11;

	/**
	 * Creates a new tile puzzle.
	 */
	public PuzzleBoard(GameController host) {

		this.host = host;
		scratchBytes = new byte[5];
		random = new Random();
		
	}

	/**
	 * Prepare tiles and start a new level.
	 */
	public byte prepareLevel() {
	
		try{
			//Init variables.
			for(int i=0;i<tileCount;i++) {
				tiles[i][0] = solvedLayout[i][0];
				tiles[i][1] = solvedLayout[i][1];
			}

			if (fileConn != null && fileConn.isOpen()) fileConn.close();
			
			currentPath = null;
			sessionName = null;
			rotateMode = false;
			startMoves = 0;
			hintCount = 0;
			moveCount = 0;
			
			shuffle();
			score = 0;
			changed = false;
			// When isEnabled(3) holds, the expertScoreColumn of presets is used; otherwise the
			// normalScoreColumn. loadSession repeats this choice from the stored mode byte.
			if (host.getOptions().isEnabled((byte) 3)) {				
				maxScore = GameConstants.presets[difficulty][GameConstants.expertScoreColumn] * GameConstants.scoreFactor;
			}
			else {
				maxScore = GameConstants.presets[difficulty][GameConstants.normalScoreColumn] * GameConstants.scoreFactor;
			}
			
			// picture must already be loaded. If it is null, the exception path returns -4 after
			// the board has been shuffled.
			imageWidth = picture.getWidth();
			imageHeight = picture.getHeight();
			
			//Set tile width and height according to the image dimensions
			//and the number of tiles in x and y.
			tileWidth = imageWidth / GameConstants.columnCount;
			tileHeight = imageHeight / GameConstants.rowCount;
			
			return 0;
		}
		catch (Exception e) {return -4;}
		
	}
	
	/**
	 * Paint the tiles in the indices in the input params only.
	 */
	public void paint(int firstIndex, int secondIndex, Graphics g) {
		
		if (firstFrame) {
			paintAll(g);
			firstFrame = false;
		}
		else {

        	//paint only the two tiles involved in the move.
        	//i.e. they are the empty one and the one contiguous to it.
        	paintTile(firstIndex, g);
        	paintTile(secondIndex, g);
        	
        	// Tile painting leaves the clip on the last tile, so it is widened again before the
        	// corner triangle, which the tiles may have covered, is redrawn.
        	g.setClip(0,0,imageWidth,imageHeight);
        	g.drawImage(GameController.triangleImage, imageWidth-10, imageHeight-10, Graphics.HCENTER | Graphics.VCENTER);
        	
		}
		
	}
	
	/**
	 * Paint the tile board.
	 */
	public void paintAll(Graphics g) {

        //paint the board on screen.
        g.setColor(0x00FFFFFF);
        g.fillRect(0,0, host.getCanvas().getWidth(), host.getCanvas().getHeight());
        
        for (int i = 0; i < tileCount; i++) {
        	paintTile(i,g);
        }
        
    	g.setClip(0,0,imageWidth,imageHeight);
    	g.drawImage(GameController.triangleImage, imageWidth-10, imageHeight-10, Graphics.HCENTER | Graphics.VCENTER);
		
	}
	
	/**
	 * Paint each tile on the board.
	 */
	public void paintTile(int i, Graphics g) {
		
        int rx = 0;
        int ry = 0;
        
        //tiles[i][0] is the tile shown at position i.
		int tileNumber = tiles[i][0];
		//x and y coords for current tile in i-th position.
		int x = i % GameConstants.columnCount;
		x = x * tileWidth;
		int y = (i - (i % GameConstants.columnCount)) / GameConstants.columnCount;
		y = y * tileHeight;
		//x and y coords for image for tileNumber tile.
		rx = tileNumber % GameConstants.columnCount * tileWidth;
		ry = tileNumber / GameConstants.columnCount * tileHeight;
		
		if (tileNumber == -1) {
			
        	//draw an empty square for the blank space.
        	g.setClip(x, y, tileWidth, tileHeight);
        	g.setColor(0x00FFFFFF);
        	g.fillRect(x, y, tileWidth, tileHeight);

        	// In rotation mode the empty cell shows a centred marker instead of an outline.
        	if (rotateMode) {
        		g.setColor(0x00000000);
        		try {
        			g.drawString("M", x + (tileWidth/2 - g.getFont().stringWidth("M")/2), y + (tileHeight/2 - g.getFont().getHeight()/2), g.LEFT | g.TOP);
				} catch (Exception e) {
					System.out.println("Exception " + e);
				}
        		g.setColor(0x00FFFFFF); 
        		
        	}
        	else {
        		g.setColor(0x00000000);
        		g.drawRect(x, y, tileWidth, tileHeight);
        		g.setColor(0x00FFFFFF);
        	}
        	
		}
		else {
			try{
				// Orientations outside 0 to 3 draw nothing, and an exception also leaves the cell
				// as it was.
				switch(tiles[i][1]){
				case orientNormal:
					drawTile(g, picture, x, y, rx, ry, tileWidth, tileHeight);
					break;
				case orientMirrored:
					// A full-size transformed copy is built for every draw. None of these
					// transforms swap width and height, so the source offsets stay within
					// imageWidth by imageHeight.
					tileImage = Image.createImage(picture, 0, 0, imageWidth, imageHeight, Sprite.TRANS_MIRROR);
					// The copy is mirrored left to right, so source column c sits at column
					// columnCount-1-c. With columnCount 4, column 0 is read at 3*tileWidth. The absolute
					// value equals that difference because c never exceeds columnCount-1. The pixels left
					// over right of the last column come first in the copy, so they are added.
					rx = ((Math.abs(tileNumber % GameConstants.columnCount - (GameConstants.columnCount-1))) * tileWidth) + imageWidth % GameConstants.columnCount;
					drawTile(g, tileImage, x, y, rx, ry, tileWidth, tileHeight);
					break;
				case orientFlipped:
					tileImage = Image.createImage(picture, 0, 0, imageWidth, imageHeight, Sprite.TRANS_MIRROR_ROT180);
					// TRANS_MIRROR_ROT180 flips the picture top to bottom, so row r is read from
					// row rowCount-1-r, after the pixels left over below the last row, and columns
					// are unchanged.
					ry = ((Math.abs(tileNumber / GameConstants.columnCount - (GameConstants.rowCount-1))) * tileHeight) + imageHeight % GameConstants.rowCount;
					drawTile(g, tileImage, x, y, rx, ry, tileWidth, tileHeight);
					break;
				case orientRotated:
					// A 180 degree turn reverses both axes, so both offsets are mirrored.
					tileImage = Image.createImage(picture, 0, 0, imageWidth, imageHeight, Sprite.TRANS_ROT180);
					ry = ((Math.abs(tileNumber / GameConstants.columnCount - (GameConstants.rowCount-1))) * tileHeight) + imageHeight % GameConstants.rowCount;
					rx = ((Math.abs(tileNumber % GameConstants.columnCount - (GameConstants.columnCount-1))) * tileWidth) + imageWidth % GameConstants.columnCount;
					drawTile(g, tileImage, x, y, rx, ry, tileWidth, tileHeight);
					break;
				}
			}
			catch (Exception e){}
		}
	}

	/**
	 * Handles key input. The arrow keys slide a neighbour tile into the empty
	 * spot or, while rotation mode is on, rotate the neighbour tile instead.
	 * The fire key toggles rotation mode.
	 * @param keyCode key pressed.
	 */
	public void handleKey(int keyCode){
		
	    // emptyIndex is the empty slot. The literal bounds 3 and 4 and the offsets of plus or
	    // minus 4 assume rows of four positions and five rows, matching the 20-entry arrays. They
	    // must change together with the board size.
	    emptyIndex = findEmptyTile();
		
		switch (keyCode){
		
			case(keyRight):
				
				if (rotateMode) {

					// In rotation mode each arrow turns the neighbour it points at. Right turns the
					// tile right of the empty slot (column < 3 keeps it in the same row), Left
					// the tile to its left, Down the tile below and Up the tile above. Rotations
					// are not counted as moves.
					if (emptyIndex % GameConstants.columnCount < 3) {
						rotateTile(emptyIndex, 1);
					}
					
				}
				else {
					
					// Right pushes the tile on the left into the empty slot; the column check stops
					// it from wrapping to the previous row.
					if (((emptyIndex % GameConstants.columnCount) > 0)) {
						
						try{
							slideTile(emptyIndex, -1);
							// Counted only after the slide returns; an out-of-range index skips
							// the increment.
							moveCount++;
						}
						catch (IndexOutOfBoundsException e){
						}
						
					}
					
				}
				
				break;
			
			case(keyLeft):
				
				if (rotateMode){
					
					if ((emptyIndex % GameConstants.columnCount) > 0) {
						rotateTile(emptyIndex, -1);
					}
					
				}
				else {
					
					if ((emptyIndex % GameConstants.columnCount) < 3) {
						
						try{
							slideTile(emptyIndex, 1);
							moveCount++;
						}
						catch (IndexOutOfBoundsException e){}
						
					}
					
				}
				
				break;
			
			case(keyDown):
				
				if (rotateMode) {
					
					if ((emptyIndex / GameConstants.columnCount) < 4) {
						rotateTile(emptyIndex, 4);
					}
					
				}
				else {
					
					if ((emptyIndex / GameConstants.columnCount) > 0) {
						
						try{
							slideTile(emptyIndex, -4);
							moveCount++;
						}
						catch (IndexOutOfBoundsException e){}
						
					}
					
				}
				
				break;
			
			case(keyUp):
				
				if (rotateMode){
					
					if ((emptyIndex / GameConstants.columnCount) > 0) {
						rotateTile(emptyIndex, -4);
					}
					
				}
				else {
					
					if ((emptyIndex / GameConstants.columnCount) < 4) {
						
						try{
							slideTile(emptyIndex, 4);
							moveCount++;
						}
						catch (IndexOutOfBoundsException e){}
						
					}
					
				}
				
				break;
	
			case(keyFire):
				
				rotateMode = !rotateMode;
				
				break;
					
		}
	
	}
	
	/**
	 * Return the index of the empty spot in the current layout.
	 * @return the index of the empty spot in the current layout.
	 */
	private int findEmptyTile(){

		int index = -1;
		
		for(int i=0;i<tileCount;i++){
			
			if(tiles[i][0] == -1){
				index = i;
				break;
			}
			
		}

		return index;		
		
	}
	
	/**
	 * Determine whether the puzzle has been solved or not.
	 * @return true or false depending if the puzzle is solved.
	 */
	public boolean isSolved(){

		try{
			//If any tile in the layout is in a wrong spot, then we
			//still need to play.
			for(int i=0;i<tileCount;i++){
				
				for (int j=0;j<2;j++){
					
					// Orientation is compared too, so a tile in the right place but turned still
					// counts as unsolved.
					if (tiles[i][j] != solvedLayout[i][j])
						return false;
					
				}
				
			}
			
			// The first startMoves moves are free. With maxScore 100, moveCount 30 and startMoves
			// 10 the score is 100 - 20*2 = 60. No floor is applied, so the score can fall below
			// zero.
			score = maxScore - (moveCount - startMoves) * penaltyPerMove;
			rotateMode = false;
			return true;
			
		}
		catch(Exception e){return false;}
		
	}
	
	/**
	 * Paints a tile starting from a specified position of the image and with a given height and width.
	 */
	public void drawTile(Graphics g, Image image, int dx, int dy, int sx, int sy, int sw, int sh){
		
        g.setClip(dx, dy, sw, sh);
        g.setColor(0x00FFFFFF);
        // The whole image is drawn shifted by (-sx, -sy) so the source cell lands at (dx, dy). The
        // clip set above hides everything outside the tile.
        g.drawImage(image, dx-sx, dy-sy, g.LEFT | g.TOP);
        g.setColor(0x00000000);
        g.drawRect(dx, dy, sw, sh);
        g.setColor(0x00FFFFFF);
        		
	}
	
	/**
	 * Rotate the tile next to the empty spot to its next orientation,
	 * according to the difficulty.
	 * @param index index of the empty spot.
	 * @param side offset from the empty spot to the tile to rotate.
	 */
	public void rotateTile(int index, int side) {
	
		targetIndex = index + side;

		switch (difficulty) {
		case difficultyEasy:

			break;
		case difficultyMedium:
			//Change image for this tile.
			switch (tiles[index+side][1]) {
				// Difficulty 1 toggles between orientations 0 and 1, and difficulty 2 below cycles
				// 0, 1, 2, 3, 0. Both reset the empty slot to orientation 0, which isSolved
				// requires. Difficulties 0 and 3 change nothing.
				case orientNormal:
					tiles[index+side][1] = orientMirrored;
					tiles[index+0][1] = orientNormal;
					break;
				case orientMirrored:
					tiles[index+side][1] = orientNormal;
					tiles[index+0][1] = orientNormal;
					break;
				//Can't happen
				default:
					break;
			}
			break;
		case difficultyHard:
			//Change image for this tile.
			switch (tiles[index+side][1]) {
				case orientNormal:
					tiles[index+side][1] = orientMirrored;
					tiles[index+0][1] = orientNormal;
					break;
				case orientMirrored:
					tiles[index+side][1] = orientFlipped;
					tiles[index+0][1] = orientNormal;
					break;
				case orientFlipped:
					tiles[index+side][1] = orientRotated;
					tiles[index+0][1] = orientNormal;
					break;
				case orientRotated:
					tiles[index+side][1] = orientNormal;
					tiles[index+0][1] = orientNormal;
					break;
			}
			break;
		case 3:
			break;
		}

	}
	
	/**
	 * Slide a tile into the empty spot.
	 * @param index
	 * @param side offset from the empty spot to the tile to move: <b>-1</b> or
	 * <b>1</b> for a column neighbour, -4 or +4 for a row neighbour.
	 */
	public void slideTile(int index, int side) {
		
		// The empty slot is looked up again instead of using index. The vacated cell gets -1 with
		// orientation 0, so it matches the solved layout's {-1, 0}.
		int emptySlot = findEmptyTile();
		targetIndex = emptySlot + side;
		tiles[emptySlot][0] = tiles[emptySlot+side][0];
		tiles[emptySlot][1] = tiles[emptySlot+side][1];
		tiles[emptySlot+side][0] = -1;
		tiles[emptySlot+side][1] = orientNormal;
		
	}
 
	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	public Hashtable getRecordIds() {
		return sessionRecordIds;
	}
	
	public byte getLoadStatus() {
		return loadStatus;
	}
	
	/**
	 * Shuffle the layout arrays, according to the selected difficulty.
	 */
	private void shuffle() {

		startMoves = 1;
		
		if (scratchVector.capacity() > 0) scratchVector.removeAllElements();
		
		int randomNumber = 0;
		//Pick one of the stored start layouts at random.		
		TileLoader loader = new TileLoader();
		randomNumber = random.nextInt(loader.readLayoutCount());
		// Replaced by the array loadLayout returns; that array's length decides how many positions
		// are filled.
		byte[] layout = new byte[21];
		//Load the bytes.
		layout = loader.loadLayout(randomNumber + 1);
		//The first byte holds the initial move count.
		startMoves = (int) layout[0];
		//Get the number of the tile and copy it at its position in the board.
		//The last tile number marks the empty slot.
		for(int k=1;k<layout.length;k++){
			// Stored layouts mark the empty slot with tileCount-1, while the board uses -1. Bytes
			// 1 onward fill positions 0 upward, so a stored layout must be at most 21 bytes to fit
			// the 20 rows of tiles.
			if (layout[k] == tileCount-1) {
				tiles[k-1][0] = -1;
			}
			else
				tiles[k-1][0] = (int) layout[k];
		}
		
    	//Pick a random orientation for each tile, according to the difficulty.
		
		
    	// pendingOrientations must be empty on entry. It is cleared at the end so the next shuffle draws a
    	// fresh set.
    	while(pendingOrientations.size() < (tileCount)){
    		
    		switch (difficulty){
	    	
		    	case difficultyEasy:
		    		// nextInt(1) always gives 0, so difficulty 0 leaves every tile upright.
		    		// Difficulty 1 draws 0 or 1 and difficulty 2 draws 0 to 3, the same ranges
		    		// rotateTile cycles through.
		    		randomNumber = random.nextInt(1);
		    		break;
		    	
		    	case difficultyMedium:
		    		randomNumber = random.nextInt(2);
		    		break;
		    		
		    	case difficultyHard:
		    		randomNumber = random.nextInt(4);
		    		break;
		    		
	    	}
		    
		    pendingOrientations.addElement(new Integer(randomNumber));		    	   		
  		    
    	}
    		
		for(int i=0; i<tileCount; i++){
			
			tiles[i][1] = (((Integer)pendingOrientations.elementAt(i)).intValue());
			
		}

    	pendingOrientations.removeAllElements();
    	
    	
	}
	
	public void loadImage(String path) {
		
		try {
			imagePath = path;
			if (imagePath.startsWith("/res")) {
				picture = com.siemens.mp.ui.Image.createImageWithScaling(imagePath);
			}
			else {
				picture = com.siemens.mp.lcdui.Image.createImageFromFile(imagePath, host.getCanvas().getWidth(), host.getCanvas().getHeight());
			}
		} catch (IOException e) {}
		
	}
	
	public void setImagePath(String path) {
		imagePath = path;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public void setDifficulty(byte newDifficulty) {
		difficulty = newDifficulty;
	}
	
	public void appendPath(String name){
		
		if (currentPath != null) 
			currentPath = currentPath + name;
		else 
			currentPath = name;
		
	}
	
	public String getCurrentPath(){
		return currentPath;
	}
	
	/**
	 * Return to the parent directory.
	 */
	public void goToParent(){
		currentPath = parentPath;
	}
	
	public byte getDifficulty() {
		return difficulty;
	}
	
	public void paintSolvedPicture(Graphics g){
		
		// In these three controller states the directory is listed first, which can load a new
		// picture, so the sizes are recomputed below.
		if (GameController.returnState == 157 || GameController.returnState == 425 || GameController.returnState == 461)
			listDirectory();
		
		g.setColor(0x00FFFFFF);  
		g.fillRect(0, 0, host.getCanvas().getWidth(), host.getCanvas().getHeight());   
		
    	imageWidth = picture.getWidth();
		imageHeight = picture.getHeight();
		tileWidth = imageWidth / GameConstants.columnCount;
		tileHeight = imageHeight / GameConstants.rowCount;

		int x = 0;
		int y = 0;
		int rx=0;
		int ry=0;
		//paint the board on screen.
	    for (int i = 0; i < tileCount; i++) {
	    	
	    	x = i % GameConstants.columnCount;
	    	x = x * tileWidth;
	    	y = (i - (i % GameConstants.columnCount)) / GameConstants.columnCount;
	    	y = y * tileHeight;
			// Draws the solved layout and leaves the empty cell white.
			int tileNumber = solvedLayout[i][0];
			
	    	if (tileNumber != -1) {
	
		    	rx = tileNumber % GameConstants.columnCount * tileWidth;
		    	ry = tileNumber / GameConstants.columnCount * tileHeight;
		    	
		    	try{
		        	drawTile(g, picture, x, y, rx, ry, tileWidth, tileHeight);
		    	}
		    	catch (Exception e) {}
	
	    	}
	    	
	    }	
 
    	g.setClip(0,0,imageWidth,imageHeight);
    	g.drawImage(GameController.triangleImage, imageWidth-10, imageHeight-10, Graphics.HCENTER | Graphics.VCENTER);

    	
	}
	
	public void setSessionName(String name) {
		sessionName = name;
	}
	
	public String getSessionName() {
		return sessionName;
	}
	
	public void incrementHints() {
		hintCount++;
	}
	
	public byte getHintCount() {
		return hintCount;
	}
	
	public byte saveSession() throws Exception {

		try{

			// The buffer is static and shared, so it is cleared first; otherwise the previous
			// record's bytes would prefix this one.
			bufferStream.reset();    
			// Opened without create, so the store must already exist (loadSessionList creates it);
			// otherwise the exception path returns -4.
			store = RecordStore.openRecordStore("MpGameSession_DB", false);
			
			//Save to the board.
			for(int i=0;i<tileCount;i++) {
				// Casting to byte keeps -1 for the empty slot because Java bytes are signed, and
				// loadSession widens it back to -1.
				savedPositions[i] = (byte) tiles[i][0];
				savedOrientations[i] = (byte) tiles[i][1];
			}

			//Save to our board layout.
			for(int i=0;i<tileCount;i++) {
				// Snapshot used by hasChanged; it is taken before the record is written, so it
				// updates even when the write then fails.
				savedTiles[i][0] = tiles[i][0];
				savedTiles[i][1] = tiles[i][1];
			}
			
			// Record layout, read back in the same order by loadSession: name, tileCount position
			// bytes, tileCount orientation bytes, image path, move count, hint byte, difficulty
			// byte, mode byte, start move count. Change both methods together. A null sessionName
			// or imagePath makes writeUTF throw, and the method returns -4.
			dataOut.writeUTF(sessionName);
			
			//Tile's board.
			dataOut.write(savedPositions);
			dataOut.write(savedOrientations);
			//Path to file we loaded in the session.
			dataOut.writeUTF(imagePath);
			//Move count.
			
			dataOut.writeInt(moveCount);

			//hint count.
			dataOut.write(hintCount);
			//Difficulty.
			dataOut.write(difficulty);
			
			Integer recordId = (Integer) sessionRecordIds.get(sessionName);
			
			if (recordId == null) {
				// While restoring, the mode read from the record is written back, so a resumed
				// game keeps its maxScore basis. Otherwise the live mode is written and
				// remembered.
				if (restoring) {
					if (expertMode == 1)
						dataOut.write(1);
					else
						dataOut.write(0);
				}
				else {
					//If we're in auto mode,
					//save that info.
					if (host.getOptions().isEnabled((byte) 3)) {
						dataOut.write(1);
						expertMode = 1;
					}
					else {
						dataOut.write(0);
						expertMode = 0;
					}
				}
				dataOut.writeInt(startMoves);				
				int newId = 0;
				recordBytes = bufferStream.toByteArray();
				newId = store.addRecord(recordBytes, 0, recordBytes.length);
				
				//Keep at most five sessions: when full, delete the one
				//with the lowest record id.
				if (sessionRecordIds.size() >= 5){
					// Record ids grow with each addRecord, so seeding with the new id and keeping
					// the smallest id at or below it picks the earliest stored session. The new
					// session is not in the table yet, so it cannot be chosen.
					int lowestId = newId;
					String lowestKey = null;
					Object storedId = null;
					Enumeration enumeration = sessionRecordIds.keys();
					String key = null;
					while (enumeration.hasMoreElements()) {
						
						key = (String) enumeration.nextElement();
						storedId = sessionRecordIds.get(key);
						if (((Integer) storedId).intValue() <= lowestId) {
							lowestId = ((Integer) storedId).intValue();
							lowestKey = key;
						}
						
					}
					
					storedId = null;
					sessionRecordIds.remove(lowestKey);
					sessionNames.removeElement(lowestKey);
					store.deleteRecord(lowestId);
				}
				sessionRecordIds.put(sessionName, new Integer(newId));
				sessionNames.insertElementAt(sessionName, 0);
			}
			else{
				if (restoring) {
					if (expertMode == 1)
						dataOut.write(1);
					else
						dataOut.write(0);
				}
				else {
					//If we're in auto mode,
					//save that info.
					if (host.getOptions().isEnabled((byte) 3)) {
						dataOut.write(1);
						expertMode = 1;
					}
					else {
						dataOut.write(0);
						expertMode = 0;
					}
				}
				dataOut.writeInt(startMoves);	
				// An existing name overwrites its own record in place, so no eviction is needed.
				recordBytes = bufferStream.toByteArray();
				//Record corresponds to session recordId.
				store.setRecord(recordId.intValue(), recordBytes, 0, recordBytes.length);
			}
			
			changed = false;
			return 0;

		}
		catch(Exception e){
			
			return -4;
			
		}
		finally{
			try{store.closeRecordStore();}catch(Exception ee){}
		}		
		
	}
	
	public byte loadSessionList(){
		
		try{			
			
			store = RecordStore.openRecordStore("MpGameSession_DB", true);
			
        	if(store.getNumRecords() > 0){
        		
        		recordEnum = store.enumerateRecords(null, null, true);
        		
            	int recordId = 0;
            	String name = null;

            	// The table and list are rebuilt from the store. A name stored twice keeps the id
            	// enumerated last in the table but appears twice in the list.
            	if (!sessionRecordIds.isEmpty())
            		sessionRecordIds.clear();
        		
            	if (!sessionNames.isEmpty())
            		sessionNames.removeAllElements();
            	
            	while (recordEnum.hasNextElement()){

                	recordId = recordEnum.nextRecordId();
            		recordBytes = store.getRecord(recordId);
                	ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
                	DataInputStream dis = new DataInputStream(bais);
                	name = dis.readUTF();

            		sessionRecordIds.put(name, new Integer(recordId));
            		sessionNames.addElement(name);
            		
            	}
            	
        		loadStatus = 1;
        		
        	}
        	else{
        		loadStatus = 0;
        	}
			
		}
		catch(RecordStoreFullException ex){return -3;}
		catch(RecordStoreNotFoundException ex){return -2;}
		catch(RecordStoreException ex){return -1;}				
		catch(IOException ex){return -4;}
		finally{
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {}
			catch (RecordStoreException e) {}
		}
		
		return 0;
		
	}
	
	public byte loadSession(){
		
		// Marks the game as resumed, so saveSession writes back the stored mode instead of the
		// live one.
		restoring = true;

		try{
			
			// sessionName must be a key of sessionRecordIds, filled by loadSessionList; a missing
			// key ends in -4.
			store = RecordStore.openRecordStore("MpGameSession_DB", true);

        	//Load record from store
        	if (store != null && store.getNumRecords() > 0) {
        		
        		//Use the sessionName as index to our hashtable to retrieve the corresponding
        		//record id, then use that id to select the corresponding record.
        		recordBytes = store.getRecord(((Integer) sessionRecordIds.get(sessionName)).intValue());
        		ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
            	DataInputStream dis = new DataInputStream(bais);
            	//Session's name.
            	sessionName = dis.readUTF();
            	//Board layout.
            	dis.read(savedPositions,0,tileCount);
            	dis.read(savedOrientations,0,tileCount);
            	//Load board layout from saved bytes.
            	for(int j=0;j<tileCount;j++){
            		tiles[j][0] = savedPositions[j];
                	tiles[j][1] = savedOrientations[j];
            		savedTiles[j][0] = savedPositions[j];
                	savedTiles[j][1] = savedOrientations[j];
            	}
            	changed = false;

	        	//Restore image path.
            	//Image path.
            	imagePath = dis.readUTF();
            	if (imagePath.startsWith("/res")) {
    				picture = com.siemens.mp.ui.Image.createImageWithScaling(imagePath);
    			}
    			else {
    				//Load the image from the file.
    				try {
						picture = com.siemens.mp.lcdui.Image.createImageFromFile(imagePath, host.getCanvas().getWidth(), host.getCanvas().getHeight());
					} catch (Exception e) {
						// The board has already been replaced from the record when -5 is returned.
						return -5;
					}
    			}

    			moveCount = dis.readInt();
    			
    			hintCount = dis.readByte();
            	//Restore difficulty level.
            	difficulty = dis.readByte();
            	expertMode = dis.readByte();
            	if (expertMode == 1)
	            	maxScore = GameConstants.presets[difficulty][GameConstants.expertScoreColumn] * GameConstants.scoreFactor;
            	else
            		maxScore = GameConstants.presets[difficulty][GameConstants.normalScoreColumn] * GameConstants.scoreFactor;
            	
            	startMoves = dis.readInt();
            	
            	imageWidth = picture.getWidth();
            	imageHeight = picture.getHeight();
            	tileWidth = imageWidth / GameConstants.columnCount;
            	tileHeight = imageHeight / GameConstants.rowCount;

            	loadStatus = 0;
        	}
        	else{
        		loadStatus = -4;
        	}
			
		}catch(Exception e){loadStatus = -4;} finally{
			try{store.closeRecordStore();}catch(Exception ee){}
		}
		
		return loadStatus;
		
	}
	
	public byte listDirectory() {
		
		try {
			
			// currentPath is relative to root 0:/; a missing directory is created rather than
			// reported.
			fileConn = (FileConnection) Connector.open("file:///0:/"+currentPath);
			if (!fileConn.exists()) fileConn.mkdir();
			if (fileConn.isDirectory()) {
				isDirectory = true;
				Enumeration entries = fileConn.list();
				if (fileEntries.size() > 0) fileEntries.removeAllElements();
				while (entries.hasMoreElements()) {
					String entry = (String) entries.nextElement();
					if (entry.endsWith("/")) {
						fileEntries.addElement(entry.substring(0,entry.indexOf("/")+1));
					}
					if (entry.endsWith(".jpg") || entry.endsWith(".png")) {
						fileEntries.addElement(entry);
					}
				}
				// A directory's getName ends with '/', so removing that many characters leaves the
				// parent path. For example, "Pics/Holiday/" becomes "Pics/".
				parentPath = new StringBuffer(currentPath).delete(currentPath.length()-fileConn.getName().length(), currentPath.length()).toString();
			}
			else {
				isDirectory = false;
				// getPath starts with '/', which is dropped so the path begins at the root.
				// currentPath is then cut back to the folder holding the file.
				String folderPath = fileConn.getPath();
				loadImage(folderPath.substring(1) + fileConn.getName());
				currentPath = new StringBuffer(currentPath).delete(currentPath.length()-fileConn.getName().length(), currentPath.length()).toString();
			}
			
			fileConn.close();
			fileConn = null;
			return 0;
			
		} catch (Exception e) {
			try {
				fileConn.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return -4;
		}
		
	}
	
	public byte listImages() {
		
		try {
			
			fileConn = (FileConnection) Connector.open("file:///0:/"+currentPath);
			if (!fileConn.exists()) fileConn.mkdir();
			if (fileConn.isDirectory()) {
				isDirectory = true;
				Enumeration entries = fileConn.list();
				if (fileEntries.size() > 0) fileEntries.removeAllElements();
				while (entries.hasMoreElements()) {
					String entry = (String) entries.nextElement();
					if (entry.endsWith("/")) {
						fileEntries.addElement(entry.substring(0,entry.indexOf("/")+1));
					}
					if (entry.endsWith(".jpg")) {
						fileEntries.addElement(entry);
					}
				}
				parentPath = new StringBuffer(currentPath).delete(currentPath.length()-fileConn.getName().length(), currentPath.length()).toString();
			}
			else {
				isDirectory = false;
				String folderPath = fileConn.getPath();
				loadImage(folderPath.substring(1) + fileConn.getName());
				currentPath = new StringBuffer(currentPath).delete(currentPath.length()-fileConn.getName().length(), currentPath.length()).toString();
			}
			fileConn.close();
			fileConn = null;
			return 0;
			
		} catch (Exception e) {
			try {
				fileConn.close();
			} catch (Exception e1) {}
			return -4;
		}
		
	}
	
	public boolean isDirectory() {
		return isDirectory;
	}
	
	public Vector getFileEntries() {
		return fileEntries;
	}

	public boolean hasFinished(){
		
    	// Finished when the score is within finishMargin*finishMarginFactor of maxScore. For example, with
    	// maxScore 100 and a product of 20, any score of 80 or more counts.
    	if (score >= (maxScore - (GameConstants.finishMargin * GameConstants.finishMarginFactor))) return true;
		else return false;
		
	}

	public byte exportImage() {
		
		String folderPath = System.getProperty("com.siemens.mp.systemfolder.pictures") + "/";
		
		try {
			fileConn = (FileConnection) Connector.open("file:///" + System.getProperty("com.siemens.mp.systemfolder.pictures") + "/");
			if (!fileConn.exists()) {
				folderPath = "0:/";
			}
			fileConn.close();
			
			Image image = Image.createImage("/res/" + currentPath);
			// currentPath is rewritten in place: everything from the first '.' is replaced with
			// ".jpg". A name without '.' throws, and the method returns -4.
			currentPath = currentPath.substring(0, currentPath.indexOf("."));
			currentPath = currentPath.concat(".jpg");
	
			com.siemens.mp.lcdui.Image.writeImageToFile(image, folderPath + currentPath, 2);
			
			return 0;
		}
		catch (Exception e) {return -4;}
		
	}
	
	public byte installRingtone() {

		String ringtonePath = System.getProperty("com.siemens.mp.systemfolder.ringingtone") + "/";

		try {
			
			InputStream ringtone = null;
			
			String resourcePath = "/res/" + currentPath;
			ringtone = getClass().getResourceAsStream(resourcePath);
			byte[] data = null;
			fileConn = (FileConnection) Connector.open("file:///" + ringtonePath);
			// If the ringtone system folder exists, it is used; otherwise the root 0:/.
			if (!fileConn.exists()) {
				ringtonePath = "0:/";
			}
			fileConn.close();
			
			fileConn = (FileConnection) Connector.open("file:///" + ringtonePath + currentPath, Connector.READ_WRITE);
			if (!fileConn.exists()) {
				fileConn.create();
			}
			
			OutputStream os = fileConn.openOutputStream();
			
			// available() bytes are read in a single read. When it reports 0, data stays null,
			// write throws and -4 is returned; a missing resource also ends in -4.
			int length = ringtone.available();
			data = null;
			if (length > 0) {

				data = new byte[length];
				ringtone.read(data, 0, length);
			      
			}

			os.write(data);
			fileConn.close();
			os.close();
			ringtone.close();
			return 0;
			
		}  catch (Exception e) {return -4;}

	}
	
	public boolean hasChanged() {
		
		try {
			
			for(int i=0;i<tileCount;i++) {
				for (int j=0;j<2;j++) {
					// changed is sticky: once a difference is seen it stays true until
					// prepareLevel, a save or a load resets it. The break leaves only the inner loop.
					if (savedTiles == null || tiles[i][j] != savedTiles[i][j]) {
						changed = true;
						break;
					}
				}
			}
			
		} catch (Exception e) {}
		
		return changed;
		
	}
	
}
