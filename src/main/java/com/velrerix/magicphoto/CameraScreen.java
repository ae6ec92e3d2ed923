/*
 * Runs a full-screen canvas that is both the display and the key input of a state machine held in
 * GameController. paint draws whatever the current state number calls for, and the many start and
 * handle methods request moves between numbered states through controller.changeState(next,
 * current). Background work follows one pattern: a start method calls worker.begin() and, when it
 * returns true, moves to a waiting state; the matching handle method then reads
 * worker.takeResult() and branches on the code, mostly 4 or 5, to the next state. Key callbacks
 * only push events into a 15-slot ring buffer, and the key handlers and some paint cases pull one
 * event at a time with dequeueKey and act on presses through pendingKey. The camera path opens a
 * capture player, shows it as direct video with an OK command, takes a JPEG snapshot, names it
 * with buildTimestamp and writes it to the pictures folder.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.lcdui.Canvas;
import com.siemens.mp.resource.Resource;
import com.velrerix.framework.utils.LanguageStrings;

import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen
    extends Canvas
    implements CommandListener
{
    /**
     * Starts true so the first requestRepaint goes through; paint and showNotify set it back to
     * true, and hideNotify clears it.
     */
    private boolean repaintAllowed = true;
    /**
     * Set once in the constructor from the canvas size and shared statically; drawing code reads
     * these instead of calling getWidth and getHeight, except drawSolvedScreen and startCamera.
     */
    public static int screenWidth;
    public static int screenHeight;
    private int pendingAction;
    /**
     * Key code of the event last taken by dequeueKey, or -9999 for none. Handlers reset it to
     * -9999 after acting so the same key is not handled twice by the next state.
     */
    private int pendingKey;
    /**
     * Row of the next text line in drawProgress; starts at an eighth of the screen height and
     * advances 16 per line.
     */
    private int lineY;
    /**
     * Right end of the moving progress squares; drawProgress advances it by 10 on each call and
     * puts it back to 22 once it reaches 112.
     */
    int progressX;
    /**
     * Top of the progress squares: 130 when drawProgress is given lines, 80 otherwise.
     */
    int progressY;
    /**
     * Fill color for the whole screen behind the progress display.
     */
    int backgroundColor;
    int tick;
    /**
     * Fill color of the progress bar behind the black squares.
     */
    int barColor;
    int fontHeight;

    /**
     * Read once when the class loads; startCamera sets it as the center key icon while the
     * viewfinder is shown.
     */
    private static final char centerKeyIcon = Resource.getCenterKeyIcon(2);
    /**
     * Created by openCamera. Every path that ends the camera (takeSnapshot, handleViewfinderKey
     * and the failure branches) closes it and sets both it and videoControl to null.
     */
    Player player = null;
    VideoControl videoControl = null;
    /**
     * JPEG bytes from takeSnapshot; saveSnapshot decodes them and sets this back to null in its
     * finally block, so each snapshot can be saved once.
     */
    byte[] snapshot = null;
    /**
     * Set by handleSnapshotTaken from buildTimestamp; getImageName returns it and saveSnapshot
     * appends it to the target folder.
     */
    public static String fileName;
    public Command okCommand = null;
    private Font font;
    private Font smallFont;
    public Display display;
    Graphics offscreenGraphics;
    public static long elapsedBefore;
    /**
     * Direction or action code that dispatchKey passes to the game model; -9999 means nothing to
     * pass and is restored after each pass.
     */
    public int queuedKey = -9999;
    /**
     * Compared with GameController.getElapsedTime(); changing one timeout shifts only the states that
     * read it.
     */
    static short siemensLogoTimeout = 3000;
    static short velrerixLogoTimeout = 3000;
    static short splashTimeout = 3000;
    private ScreenshotFiles screenshotFiles;
    private GameController controller;
    public ActionThread worker;
    /**
     * Image drawn in the logo and splash states; a new one is loaded each time the next logo or
     * splash state is entered.
     */
    Image logoImage;
    /**
     * Off-screen copy of the game board made by captureFrozenFrame and drawn once in state 490.
     */
    public Image frozenFrame;

    /**
     * Parallel slots of the key ring buffer: the code and the event type (0 press, 1 release, 2
     * repeat) of each stored event.
     */
    int[] keyCodes = new int[15];
    byte[] keyTypes = new byte[15];
    /**
     * Buffer positions in the range 0 to 14; the buffer is empty when they are equal.
     */
    byte readIndex;
    byte writeIndex;

    /**
     * While true, enqueueKey and dequeueKey leave the buffer alone; the two busy flags below let
     * clearInput wait until neither of them is partway through.
     */
    boolean queueLocked = false;
    boolean enqueuing = false;
    boolean dequeuing = false;
    /**
     * Type returned by the last dequeueKey call; 3 means no event was taken.
     */
    int eventType;
    
    /**
     * The controller must already have its worker, display and screenshot files, since they are
     * read once here and kept for the life of the canvas.
     */
    public CameraScreen(GameController controller)
        throws Exception
    {
        setFullScreenMode(true);
        this.controller = controller;
        this.worker = controller.getWorker();
        this.display = controller.getDisplay();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.screenshotFiles = controller.getScreenshotFiles();
        screenWidth = getWidth();
        screenHeight = getHeight();
        pendingKey = -9999;
        pendingAction = -9999;

        // A load failure is ignored so construction still succeeds; logoImage then stays null.
        try
        {
            logoImage = Image.createImage("/res/siemens.png");
        }
        catch(Exception e)
        {
            
        }        	

        // progressX must start at 22 for the wrap in drawProgress to trigger.
        progressX = 22;
        progressY = 130;
        backgroundColor = 10053375;
        tick = 0;
        // With a 176-pixel-tall screen this gives 22, the first text row of drawProgress.
        lineY = screenHeight / 8;
        barColor = 10079487;
    }
    
    public void keyPressed(int key) 
    {
        // A false return, when the buffer is full or being cleared, means the press is dropped
        // without notice.
        if(!enqueueKey(key, (byte)0))
        {
            
        }
    }
    
    public void keyRepeated(int key) 
    {
        // Repeats are stored as type 2; no handler in this class acts on them, since all test for
        // type 0.
        if(!enqueueKey(key, (byte)2))
        {
            
        }
    }
    
    public void keyReleased(int key) 
    {
        // Releases are stored as type 1 and, like repeats, are taken from the queue but ignored by
        // the handlers.
        if(!enqueueKey(key, (byte)1))
        {
            
        }
    }

    public void clearInput()
    {
        // Sets the lock first and then yields until neither callback nor reader is inside its
        // buffer code, so the indices below are not reset under a running enqueue or dequeue.
        do 
        {
            queueLocked = true;
            Thread.yield();
        }
        while(dequeuing || enqueuing);
        
        // Equal indices mean an empty buffer: every stored event is discarded, while pendingKey
        // keeps whatever it held.
        writeIndex = 0;
        readIndex = 0;
        queueLocked = false;        
    }
    
    /**
     * okCommand is added by startCamera, which also registers this canvas as its listener.
     */
    public void commandAction(Command c, Displayable d) 
    {
        // Same transition as '5' or -26 in handleViewfinderKey.
        if(c == okCommand)
            controller.changeState((short)404, (short)281);
    }

    /**
     * repaintAllowed gates repainting. It is cleared here and set again only by paint or
     * showNotify. So a second request before the first paint completes is dropped, and so is any
     * request while the canvas is hidden. serviceRepaints blocks until paint has run.
     */
    void requestRepaint()
    {
        if(repaintAllowed)
        {
            repaintAllowed = false;
        
            try
            {
                repaint();
                serviceRepaints();
            }
            catch(Exception ex)
            {
                
            }
        }
    }

    /**
     * Makes this canvas current if it is not, then starts the first background task only when the
     * canvas is already shown, so a call made before the display switch completes only repaints.
     */
    void showStartup()
    {
        if(display.getCurrent() != this)
            display.setCurrent(this);

        // The start-up task plays music only if this canvas is already shown.
        if(isShown() && worker.begin())
            controller.changeState((short)501, (short)500);
        requestRepaint();
    }

    /**
     * elapsedBefore is overwritten with the current elapsed time on every call. The next image is
     * loaded only when changeState returns true. A failed load keeps the previous image.
     */
    void handleStartupResult()
    {
        // Branches on the worker result: 4 leads to 502, where keys are read, 5 leads to 204, and
        // any other result moves on to 503 only after siemensLogoTimeout. Any exception is
        // swallowed and the repaint still runs.
        try
        {
            byte result = worker.takeResult();
            // Stored even when no transition happens, so it always holds the reading from the most
            // recent call.
            elapsedBefore = GameController.getElapsedTime();
            
            if(result == 4)
            {
                pendingKey = -9999;
                controller.changeState((short)502, (short)501);
            }
            else
                if(result == 5)
                    controller.changeState((short)204, (short)501);
                else
                    if(elapsedBefore > siemensLogoTimeout)
                    {
                        pendingKey = -9999;
                        if(controller.changeState((short)503, (short)501))
                            try
                            {
                                logoImage = Image.createImage("/res/velrerix.png");
                            }
                            catch(Exception e)
                            {
                                
                            }                	
                    }
        }
        catch(Exception e)
        {
        }
        requestRepaint();
    }

    /**
     * Within siemensLogoTimeout, -4 leads to 207 and -12 to 205, each after emptying the queue.
     * pendingKey is reset at the end on every path, so an unmatched key never reaches the next
     * state.
     */
    void handleSiemensLogoKey()
    {
        // The stored reading is added to the current one; for example 1200 stored and 1900 now
        // give 3100, above the 3000 timeout, so the next logo is entered.
        if(GameController.getElapsedTime() + elapsedBefore > siemensLogoTimeout)
        {
            pendingKey = -9999;
            if(controller.changeState((short)503, (short)502))
                try
                {
                    logoImage = Image.createImage("/res/velrerix.png");
                }
                catch(Exception e)
                {
                    
                }                	
        }
        else
        {
            // Only presses (type 0) of -4 or -12 lead away from 502; past the timeout no event is
            // taken from the queue at all.
            eventType = dequeueKey();
            if(eventType == 0)
                if(pendingKey == -4)
                {
                    pendingKey = -9999;
                    clearInput();
                    controller.changeState((short)207, (short)502);
                }
                else
                    if(pendingKey == -12)
                    {
                        pendingKey = -9999;
                        clearInput();
                        controller.changeState((short)205, (short)502);
                    }                    
        }
        
        pendingKey = -9999;
        requestRepaint();
    }

    /**
     * Same shape as handleStartupResult for the second logo, except that worker.isIdle() also
     * leads to 504 and there is no exception guard.
     */
    void handleVelrerixLogoResult()
    {
        byte result = worker.takeResult();
        elapsedBefore = GameController.getElapsedTime();
        
        // isIdle counts the same as result 4.
        if(result == 4 || worker.isIdle())
        {
            pendingKey = -9999;
            controller.changeState((short)504, (short)503);
        }
        else
            if(result == 5)
                controller.changeState((short)204, (short)503);
            else
                if(elapsedBefore > velrerixLogoTimeout)
                {
                    pendingKey = -9999;
                    // The splash image is loaded only if the move from 503 to 202 was accepted, so
                    // logoImage keeps the second logo otherwise.
                    if(controller.changeState((short)202, (short)503))
                        try
                        {
                            logoImage = Image.createImage("/res/splash.png");
                        }
                        catch(Exception e)
                        {
                            
                        }                	
                        
                }
        requestRepaint();
    }

    void handleVelrerixLogoKey()
    {
        // Uses the same sum of stored and current elapsed time as the first logo, here against
        // velrerixLogoTimeout; on timeout pendingKey is not reset.
        if(GameController.getElapsedTime() + elapsedBefore > velrerixLogoTimeout)
        {
            if(controller.changeState((short)202, (short)504))
                try
                {
                    logoImage = Image.createImage("/res/splash.png");
                }
                catch(Exception e)
                {
                    
                }                	
        }
        else
        {
            // Unlike handleSiemensLogoKey, a key other than -4 or -12 stays in pendingKey, because
            // there is no reset after this block.
            eventType = dequeueKey();
            if(eventType == 0)
                if(pendingKey == -4)
                {
                    pendingKey = -9999;
                    clearInput();
                    controller.changeState((short)207, (short)504);
                }
                else
                    if(pendingKey == -12)
                    {
                        pendingKey = -9999;
                        clearInput();
                        controller.changeState((short)205, (short)504);
                    }

        }
        requestRepaint();
        
    }
    /**
     * Results below -1 do nothing. elapsedBefore is stored here for the timeout check in
     * handleSplashKey.
     */
    void handleSplashResult()
    {
        // A result of -1 is not excluded by the first test, so it reaches the checks below and can
        // still lead on when worker.isIdle() is true.
        byte result = worker.takeResult();
        
        if(result < -1);
        else
            if(result == 4 || worker.isIdle())
            {
                elapsedBefore = GameController.getElapsedTime();
        		controller.changeState((short)203, (short)202);
            }
            else
                if(result == 5)
                    controller.changeState((short)204, (short)202);
        requestRepaint();
    }
    void handleSplashKey()
    {
    	// Only the timeout path calls clearInput here; the -4 and -12 paths move on without
    	// emptying the queue.
    	if (GameController.getElapsedTime() + elapsedBefore > splashTimeout)
        {
            pendingKey = -9999;
            clearInput();
            controller.changeState((short)207, (short)203);
        }
    	else 
		{
            eventType = dequeueKey();
            if(eventType == 0)
            {
                if(pendingKey == -4)
                {
                    pendingKey = -9999;
                    controller.changeState((short)207, (short)203);
                }
                else if(pendingKey == -12)
                {
                    pendingKey = -9999;
                    controller.changeState((short)205, (short)203);
                }                    
            }

		}

        requestRepaint();
    }


    /**
     * Shows the canvas and paints once in 259 before starting the task, so the progress display is
     * up before the worker runs; a false begin leaves the state at 259.
     */
    public void startNickRegistration()
    {
        display.setCurrent(this);
        requestRepaint();
        if(worker.begin())
            controller.changeState((short)260, (short)259);
    }


    /**
     * Result 5 picks the next state from NickServer.status; values outside 1 to 4 leave the state
     * unchanged.
     */
    public void handleNickRegistered()
    {
        byte result = worker.takeResult();
        
        // Negative results do nothing, and this handler requests no repaint; results 4, 5 and 3
        // lead to 261, a status-dependent state and 207.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)261, (short)260);
            else 
                if(result == 5)
                    switch(NickServer.status)
                    {
                        default:
                            break;
                        case 1:
	                    	controller.changeState((short)267, (short)260);
                        	break;
                        case 2:
	                    	controller.changeState((short)271, (short)260);
                        	break;
                        case 3:
	                    	controller.changeState((short)273, (short)260);
                        	break;
                        case 4:
	                        controller.changeState((short)263, (short)260);
                            break;                                
                    }
                else 
                    if(result == 3)
                        controller.changeState((short)207, (short)260);

    }

    /**
     * Moves from 261 to 262 only when the worker accepts the task; no display switch or repaint
     * happens here.
     */
    public void startScoreSubmit()
    {
        if(worker.begin())
            controller.changeState((short)262, (short)261);

    }

    public void handleScoreSubmitted()
    {
    	byte result = worker.takeResult();

        // Result 4 leads to 265, 5 to 263 and 3 to 207; negative and other results leave the state
        // at 262.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)265, (short)262);
            else 
                if(result == 5)
                	controller.changeState((short)263, (short)262);
                else 
                    if(result == 3)
                        controller.changeState((short)207, (short)262);

    }

    /**
     * Moves from 423 to 424 only when worker.requestCancel() returns true; handleCancelResult then
     * reads the outcome.
     */
    public void cancelNetworkTask()
    {
        if(worker.requestCancel())
            controller.changeState((short)424, (short)423);
    }

    /**
     * Results 3, 4 and 5 all lead to 257 when GameController.fromHighScoreMenu is set and to 207 otherwise. Other
     * results do nothing.
     */
    public void handleCancelResult()
    {
    	byte result = worker.takeResult();

        if(result > -1)
        {
            if(result == 3)
            	if(GameController.fromHighScoreMenu == true)
                    controller.changeState((short)257, (short)424);
            	else
                    controller.changeState((short)207, (short)424);
            else 
                if(result == 5)
                	if(GameController.fromHighScoreMenu == true)
                        controller.changeState((short)257, (short)424);
                	else
                        controller.changeState((short)207, (short)424);
                else 
                    if(result == 4)
                    	if(GameController.fromHighScoreMenu == true)
                            controller.changeState((short)257, (short)424);
                    	else
                            controller.changeState((short)207, (short)424);
        }
    }

    /**
     * Repaints after the attempt, so the first frame already shows state 338 when begin succeeded.
     */
    public void startSessionOpen()
    {
        if(worker.begin())
            controller.changeState((short)338, (short)337);
        requestRepaint();
    }

    public void handleSessionOpened()
    {
    	byte result = worker.takeResult();
        
        // Result 4 leads to the list in 334, 5 to 236; anything else waits in 338 with the
        // progress display.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)334, (short)338);
            else 
                if(result == 5)
                    controller.changeState((short)236, (short)338);
        requestRepaint();
    }

    /**
     * begin is tried before the canvas is made current, so the state may already be 336 when it
     * first appears.
     */
    public void startScreenshotCapture()
    {
        if(worker.begin())
            controller.changeState((short)336, (short)335);
        display.setCurrent(this);
        requestRepaint();
    }

    public void handleScreenshotCaptured()
    {
    	byte result = worker.takeResult();
        
        // Result 4 leads to 332 and 5 to 236; the other results repaint the progress display and
        // wait.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)332, (short)336);
            else 
                if(result == 5)
                    controller.changeState((short)236, (short)336);
        requestRepaint();
    }

    /**
     * Synchronized on the same monitor as openCamera and takeSnapshot, so painting waits while the
     * camera is opened or a snapshot is taken. The early returns still pass through finally, so
     * repaintAllowed is restored on every path.
     */
    public synchronized void paint(Graphics g)
    {
        try
        {
            // States at or below GameController.stopState draw nothing; the finally block still
            // restores repaintAllowed.
            if(GameController.currentState <= GameController.stopState) 
                return;
            // A hidden canvas draws nothing, matching hideNotify, which blocks repaint requests
            // while hidden.
            if(!isShown()) 
                return;
            // The clip is reset to the full screen so an earlier clip from the game model or photo
            // screen does not limit this frame.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setFont(font);
            switch(GameController.currentState)
            {
                default: 
                    break; 
                // All of these waiting states share one progress display without lines or cancel
                // label; the bar advances one step per paint.
                case 9:
                case 10:
                case 152:
                case 153:
                case 215:
                case 216:
                case 230:
                case 231:
                case 240:
                case 241:
                case 332:
                case 335:
                case 336:
                case 337:
                case 338:
                case 342:
                case 343:
                case 414:
                case 415:
                case 417:
                case 418:
                case 459:
                case 460:
                	drawProgress(g, null, false);
                    break; 
                case 129:
                	// Draws the current board directly; the game model supplies both indices from
                	// its own fields.
                	controller.getGameModel().paint(controller.getGameModel().targetIndex, 
                            controller.getGameModel().emptyIndex, g);
                    break; 
                case 202:
                case 500:
                case 501:
                case 503:
                    // logoImage is null when its load failed; these states then draw nothing.
                    if(logoImage != null)
                    	g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break; 
                case 203:
                case 502:
                case 504:
                	// Unlike the states above, these draw logoImage without a null check, plus the
                	// triangle at a fixed point 122, 170.
                	g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                	g.drawImage(GameController.triangleImage, 122, 170, Graphics.HCENTER | Graphics.VCENTER);
                    break; 
                case 227:
                	controller.getGameModel().paintSolvedPicture(g);
                	break; 
                case 239:
                	drawProgress(g, null, false);
                    break; 
                case 246:
                case 247:
                    drawSolvedScreen(g);
                	break;
                case 259:
                case 260:
                case 261:
                case 262:
                	// In these four states paint itself reads one key event, so a press of -4 or
                	// -12 in 260 or 262 moves to 423; in 259 and 261 the key is taken but left in
                	// pendingKey.
                	eventType = dequeueKey();
                    if(eventType == 0)
                    {
                        switch(pendingKey)
                        {
                            default:
                            	break; 
                        	case -12:
                        	case -4:
                                switch(GameController.currentState)
                                {
                                    default: 
                                    	break; 
                                	case 260:
		                                controller.changeState((short)423, (short)260);
		                                pendingKey = -9999;
                                    	break; 
                                	case 262:
		                                controller.changeState((short)423, (short)262);
		                                pendingKey = -9999;
                                    	break; 
                                }
                                break;
        	            }
        	        }    

                    // Drawn after the key check, so the cancel label is shown even on the frame
                    // where the state has just moved to 423.
                    drawProgress(g, null, true);
                	break;
                case 279:
                case 280:
                case 427:
                case 428:
                case 433:
                case 434:
                case 436:
                case 437:
                	drawProgress(g, null, false);
                	break;
                case 286:
                case 287:
                case 293:
                case 294:
                case 389:
                case 390:
                	drawProgress(g, null, false);
                	break;
                case 334:
                	// In 334 the photo screen draws its own list; handleScrollKey changes its
                	// scroll and cursor fields between paints.
                	controller.getPhotoScreen().drawList(g);
                	break;
                case 375:
    				// Draws the details once, clears both pending values and moves to 376, so the
    				// next paint finds 376, which has no case and draws nothing over it.
    				controller.getPhotoScreen().drawDetails(g);
		            pendingKey = -9999;
		            pendingAction = -9999;
                	controller.changeState((short)376, (short)375);
                	break;
                case 383:
                	controller.getPhotoScreen().drawPreview(g);
                	// Draws the preview and moves on to 384, which keeps drawing the same preview
                	// on later paints.
                	controller.changeState((short)384, (short)383);
                	break;
                case 384:
                	controller.getPhotoScreen().drawPreview(g);
                    break;
                case 395:
                    // 395 clears to black before the details are drawn, unlike 375, which draws
                    // the details over the previous frame.
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                	controller.getPhotoScreen().drawDetails(g);
                    break;
                case 409:
                	fillWhite(g);
                	break;
                case 423:
                	// 423 draws nothing of its own; it only reads one event, and -4 or -12 empty
                	// the queue and lead to 257.
                	eventType = dequeueKey();
                    if(eventType == 0)
                    {
                        switch(pendingKey)
                        {
                            case -4:
                            case -12:
                                clearInput();
                                controller.changeState((short)257, (short)423);
                                pendingKey = -9999;
                            	break;
                            
                            default:
                            break;
                        }
                    }
                	break;
                case 490:
                	// Draws the frozen copy once and moves straight to 129, where the live board
                	// is drawn.
                	g.drawImage(frozenFrame, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                	controller.changeState((short)129, (short)490);
                	break;
            }
        }
        catch(Exception e)
        {
            // Any exception ends the frame early; the frame is left partly drawn, and both this
            // block and finally let the next repaint request through.
            repaintAllowed = true;
            return;
        }
        finally
        {
        	repaintAllowed = true;
        }
    }

    /**
     * Clears the whole screen to white, as shown in state 409 before the viewfinder starts.
     */
    public void fillWhite(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);	                    
    }

    public void handleDetailsKey()
    {
        eventType = dequeueKey();
        
        // Any of the six key codes, pressed, leads from 376 back to 339 after emptying the queue;
        // other keys and non-press events are ignored.
        if(eventType == 0)
            switch(pendingKey)
            {
                default:
                    break;
                case -62:
                case -61:
                case -26:
                case -12:
                case -4:
                case -1:
                    clearInput();
                    controller.changeState((short)339, (short)376);
                    pendingKey = -9999;
                    pendingAction = -9999;
                    break;
                
            }
    }

    public void handleScrollKey()
    {
        eventType = dequeueKey();
            
        // Only presses act. Both scroll directions first return when the limit is reached;
        // otherwise cursorY moves by the rounded step and scroll changes by one.
        if(eventType == 0)
            switch(pendingKey)
            {
        		case -60:
        		case '8':
        			{
                        pendingKey = -9999;
                        pendingAction = -9999;
	                    // Scrolling down stops once scroll is within 6 of lineCount.
	                    // Returning here also skips the repaint at the end.
	                    if(PhotoScreen.scroll >= PhotoScreen.lineCount - 6)
	                    {
	                    	return;
	                    }
                		// The step is 110 / maxScrollOffset, rounded, with exact halves rounded down.
                		// maxScrollOffset 40 gives 2.75, so 3; 50 gives 2.2, so 2; 20 gives exactly 5.5,
                		// so 5. maxScrollOffset must be nonzero, or the integer division throws
                		// ArithmeticException, which is not caught here.
                		double exactStep = 110.0 / PhotoScreen.maxScrollOffset;
                		int step = 110 / PhotoScreen.maxScrollOffset;
            			if (exactStep > step + .5)
            			{
	                		PhotoScreen.cursorY += step + 1;
            			}
            			else
            			{
                    		PhotoScreen.cursorY += step;
            			}
                    	PhotoScreen.scroll++;
        			}
                    break;
        		case -59:
                case '2':
                	{
                		// Scrolling up stops at cursorY 37 or below. It uses the same step as
                		// scrolling down, so offsets retrace each other while maxScrollOffset is
                		// unchanged.
                		if(PhotoScreen.cursorY <= 37)
                		{
                			// This early return leaves the key in pendingKey, unlike the downward
                			// case, which clears it before its limit check.
                			return;
                		}
                		double exactStep = 110.0 / PhotoScreen.maxScrollOffset;
                		int step = 110 / PhotoScreen.maxScrollOffset;
            			if (exactStep > step + .5)
            			{
	                		PhotoScreen.cursorY -= step + 1;
            			}
            			else
            			{
                    		PhotoScreen.cursorY -= step;
            			}
                    	// scroll is lowered together with cursorY, keeping the two in step for the
                    	// lower limit check in the downward case.
                    	PhotoScreen.scroll--;
	                    pendingKey = -9999;
	                    pendingAction = -9999;
                	}
                    break;
                // -12 leaves the list for 224; -4 resets the selection to the first photo and
                // opens it through 339.
                case -12:
    	            pendingKey = -9999;
    	            pendingAction = -9999;
                    clearInput();
                    controller.changeState((short)224, (short)334);
                    break;
                case -4:
    	            pendingKey = -9999;
    	            pendingAction = -9999;
                    PhotoScreen.selected = 0;
		            
                    clearInput();
                    controller.changeState((short)339, (short)334);
                    break;
            }
        requestRepaint();
    }

    /**
     * Makes this canvas current and moves from 246 to 247, where handleSolvedKey reads keys and
     * paint keeps drawing the solved screen.
     */
    public void showSolvedScreen()
    {
        display.setCurrent(this);
        controller.changeState((short)247, (short)246);
        requestRepaint();
    }

    public void handleSolvedKey()
    {
        eventType = dequeueKey();
        
        if(eventType == 0)
            switch(pendingKey)
            {
                default:
                    break;
                
                // -26 or -4 lead on to 248; -12 leads to 244 with the return point stored first.
                case -26:
                case -4:
                    clearInput();
                    controller.changeState((short)248, (short)247);
                    pendingKey = -9999;
                    break;

                // The return point is stored in GameController.quitReturnState before leaving for 244.
                case -12:
                    clearInput();
                    GameController.quitReturnState = 247;
                    controller.changeState((short)244, (short)247);
                    pendingKey = -9999;
                    break;
                
            }
        requestRepaint();
    }

    /**
     * Draws three text lines at x 15 (a heading with "!" appended, a second string, then the score
     * and a unit string) and the triangle 10 pixels in from the bottom right corner. Exceptions
     * are swallowed so paint continues.
     */
    private void drawSolvedScreen(Graphics g)
    {
        try
        {
            // Called on every paint of 246 and 247, so full-screen mode is forced again even if it
            // was turned off earlier.
            setFullScreenMode(true);
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xf77744ff);
            g.drawString(new StringBuffer().append(LanguageStrings.getString(28)).append("!").toString(), 
            		15, 40, 0);
            g.drawString(LanguageStrings.getString(64), 15, 55, 0);
            g.drawString(new StringBuffer().append(controller.getGameModel().getScore())
                    .append(" ").
                    append(LanguageStrings.getString(70)).toString(), 
                    15, 70, 0);
            g.drawImage(GameController.triangleImage, screenWidth - 10, 
                    screenHeight - 10, Graphics.HCENTER | Graphics.VCENTER);
        }
        catch(Exception e)
        {
            
        }
    }



    /**
     * Moves from 226 to 227 without requesting a repaint; paint then draws the solved picture in
     * 227.
     */
    public void showPicture()
    {
        display.setCurrent(this);
        controller.changeState((short)227, (short)226);
    }

    public void handlePictureKey()
    {
        eventType = dequeueKey();
        
        // Only a press counts. -12, -4 and -26 leave 227; any other pressed key requests a
        // repaint, while releases, repeats and an empty queue do nothing.
        if(eventType == 0)
        {
            if(pendingKey == -12 || pendingKey == -4 || 
               pendingKey == -26)
            {
                clearInput();
                // Returns to whatever GameController.returnState holds.
                controller.changeState(GameController.returnState, (short)227);
                pendingKey = -9999;
            }
            else
                requestRepaint();
        }
    }

    /**
     * The display is switched after begin, so a failed begin still shows this canvas in state 9.
     */
    public void startLevelLoad()
    {
        if(worker.begin())
            controller.changeState((short)10, (short)9);
        if(display.getCurrent() != this)
            display.setCurrent(this);
    }

    void handleLevelLoaded()
    {
        byte result = worker.takeResult();
        
        // Result 4 leads from 10 to 129; firstFrame is set below on every result so the game model
        // treats its next paint as the first one.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)129, (short)10);
            
        controller.getGameModel().firstFrame = true;
        requestRepaint();
    }


    /**
     * A new full-screen image is created on every call and the current board is painted into it,
     * so 490 shows the board as it stood at the last call.
     */
    public void captureFrozenFrame()
    {
    	frozenFrame = Image.createImage(screenWidth, screenHeight);
    	offscreenGraphics = frozenFrame.getGraphics();
        controller.getGameModel().paint(controller.getGameModel().targetIndex, 
                controller.getGameModel().emptyIndex, offscreenGraphics);

        // Only after the elapsed time reaches 2000 does the state leave 239; earlier calls just
        // refresh the copy.
        if(GameController.getElapsedTime() >= 2000L)
        {
            clearInput();
            controller.changeState((short)490, (short)239);
        }
    }

    public void dispatchKey()
    {
        try
        {
            // Maps pressed digits and key codes to one of four direction codes or the -26 action;
            // for example '6' or -62 both put -62 into queuedKey.
            eventType = dequeueKey();
            
            if(eventType == 0)
                switch(pendingKey)
                {
                    default:
                    	break;
                
                    case '6':
                    case -62:
                        queuedKey = -62;
                        pendingKey = -9999;
                        break;

                    case '4':
                    case -61:
                        queuedKey = -61;
                        pendingKey = -9999;
                        break;

                    case '8':
                    case -60:
                        queuedKey = -60;
                        pendingKey = -9999;
                        break;

                    case '2':
                    case -59:
                        queuedKey = -59;
                        pendingKey = -9999;
                        break;

                    // The action key reaches the game model only when its difficulty is not 0; at
                    // difficulty 0 it is dropped.
                    case '5':
                    case -26:
                        if(controller.getGameModel().getDifficulty() != 0)
                            queuedKey = -26;
                        else
                            queuedKey = -9999;
                        pendingKey = -9999;
                        break;

                    // -12 and -4 leave the board; -4 also sets the two screenshot flags before
                    // moving to 224.
                    case -12:
                        controller.changeState((short)396, (short)129);
                        pendingKey = -9999;
                        break;

                    case -4:
                        ScreenshotFiles.photoSaved = false;
                        ScreenshotFiles.canCapture = true;
                        controller.changeState((short)224, (short)129);
                        pendingKey = -9999;
                        break;
                }
            // The translated key is passed once and then cleared, so a later call without a new
            // key passes nothing.
            if(queuedKey != -9999)
            {
                controller.getGameModel().handleKey(queuedKey);
                queuedKey = -9999;
            }
            requestRepaint();
            // Solving is checked after every call, even with no key, and leads to 246 after
            // emptying the queue; any exception in this method is swallowed.
            if(controller.getGameModel().isSolved())
            {
                clearInput();
                controller.changeState((short)246, (short)129);
            }
        }
        catch(Exception e)
        {    
            
        }
    }

	/**
	 * Same start pattern as the other tasks: a move from 230 to 231 only on a successful begin,
	 * then this canvas is made current.
	 */
	public void startGameSave()
	{
		if(worker.begin())
			controller.changeState((short)231, (short)230);
        display.setCurrent(this);
	}
	
    public void handleGameSaved()
    {
        byte result = worker.takeResult();
        
        // Result 4 leads to 207 when exitAfterSave is 1 and to 224 otherwise; other results leave
        // the state at 231.
        if(result > -1)
            if(result == 4)
            {
            	if(controller.exitAfterSave == 1)
	                controller.changeState((short)207, (short)231);
            	else
                    controller.changeState((short)224, (short)231);
            }
        requestRepaint();
    }


	/**
	 * Starts the task for 433 and waits in 434, where paint shows the progress display.
	 */
	public void startImageExport()
	{
		if(worker.begin())
			controller.changeState((short)434, (short)433);
        display.setCurrent(this);
	}
	
    public void handleImageExported()
    {
        byte result = worker.takeResult();
        
        // Only result 4 leads on, to 439; other results stay in 434.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)439, (short)434);
        requestRepaint();
    }


	/**
	 * Starts the task for 436 and waits in 437; handleRingtoneInstalled then leads to 439 on
	 * result 4.
	 */
	public void startRingtoneInstall()
	{
		if(worker.begin())
			controller.changeState((short)437, (short)436);
        display.setCurrent(this);
	}
	
    public void handleRingtoneInstalled()
    {
        byte result = worker.takeResult();
        
        if(result > -1)
            if(result == 4)
                controller.changeState((short)439, (short)437);
        requestRepaint();
    }

	/**
	 * Starts the task for 240 and waits in 241; handleGameLoaded reads the result.
	 */
	public void startGameLoad()
	{
		if(worker.begin())
			controller.changeState((short)241, (short)240);
        display.setCurrent(this);
	}
	
	/**
	 * Starts the task for 417 and waits in 418; handleScreenshotSaved reads the result.
	 */
	public void startScreenshotSave()
	{
		if(worker.begin())
			controller.changeState((short)418, (short)417);
        display.setCurrent(this);
	}
	
    void handleScreenshotSaved()
    {
        
        byte result = worker.takeResult();
        
        if(result > -1)
        {
            // Result 4 leads to 339 and 5 to 162; the two tests are separate but cannot both hold.
            if(result == 4)
                controller.changeState((short)339, (short)418);
            if(result == 5)
                controller.changeState((short)162, (short)418);
        }

        requestRepaint();
    }

	/**
	 * Moves from 356 to 417 without starting the task; startScreenshotSave does that from 417.
	 */
	public void goToScreenshotSave()
	{
		controller.changeState((short)417, (short)356);
	}

	/**
	 * Goes through requestRepaint, so it is dropped while a repaint is pending or the canvas is
	 * hidden.
	 */
	public void refresh()
	{
		requestRepaint();
	}
	
	/**
	 * Moves from 357 to 358 only when the worker accepts the task; no repaint is requested.
	 */
	public void startPhotoDelete()
	{
		if(worker.begin())
			controller.changeState((short)358, (short)357);
	}
	
    public void handlePhotoDeleted()
    {
        byte result = worker.takeResult();
        
        // Result 4 leads to 367 and 5 to 366; negative and other results leave the state at 358.
        if(result > -1)
            if(result == 4)
            {
                controller.changeState((short)367, (short)358);
                // elapsedBefore is taken after the transition to 367, so the timing begins with that
                // state.
                elapsedBefore = GameController.getElapsedTime();
            }
            else 
                if(result == 5)
                    controller.changeState((short)366, (short)358);
    }

	/**
	 * Moves from 360 to 361 only when the worker accepts the task.
	 */
	public void startDeleteAll()
	{
		if(worker.begin())
			controller.changeState((short)361, (short)360);
	}

    public void handleDeleteAllDone()
    {
        byte result = worker.takeResult();
        
        // Result 4 leads to 362, where checkStrayFiles chooses the next state; 5 leads to 366.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)362, (short)361);
            else 
                if(result == 5)
                    controller.changeState((short)366, (short)361);
    }

	/**
	 * Reads the hasStrayFiles flag of the screenshot files: set leads to 373, clear to 224.
	 */
	public void checkStrayFiles()
	{
		if (controller.getScreenshotFiles().hasStrayFiles)
		{
			controller.changeState((short)373, (short)362);
		}
		else
		{
			controller.changeState((short)224, (short)362);
		}
	}
	
	/**
	 * The branch after a successful move from 339 to 340 is empty, so only the state change
	 * happens.
	 */
	public void startPreviewLoad()
	{
		if(worker.begin())
            if(controller.changeState((short)340, (short)339))
            {

            
            }
	}
	
    public void handlePreviewLoaded()
    {
        byte result = worker.takeResult();
        
        // Result 4 leads to the preview in 383, 5 to 341.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)383, (short)340);
            else 
                if(result == 5)
                    controller.changeState((short)341, (short)340);
    }

    public void startPhotoScan()
    {
		// The scan can start from 342 or 367; the move from 367 to 368 is tried only when the move
		// from 342 was refused.
		if(worker.begin())
            if(!controller.changeState((short)343, (short)342))
                controller.changeState((short)368, (short)367);
        requestRepaint();
    }

    public void handlePhotoScanDone()
    {
        byte result = worker.takeResult();
        
        // Result 4 leads to 344 or, failing that, from 368 to 369, mirroring the two entry paths
        // of startPhotoScan.
        if(result > -1)
            if(result == 4)
                if(!controller.changeState((short)344, (short)343))
                    controller.changeState((short)369, (short)368);
        requestRepaint();
    }

    /**
     * selected is reset first. With no photos the target is 345, otherwise 339. Each
     * transition is tried from 344 first, and from 369 only when changeState returns false.
     */
    public void checkPhotosFound()
    {
        PhotoScreen.selected = 0;
        if(PhotoScreen.photos.size() == 0)
        {
            if(!controller.changeState((short)345, (short)344))
            {
                // From 369 with no photos the move is to 224, not 345.
                controller.changeState((short)224, (short)369);
            }
        }
        else
        {
            if(!controller.changeState((short)339, (short)344))
            {
                controller.changeState((short)339, (short)369);
            }
        }
    }

    /**
     * Clears pending input; making the canvas current leaves drawing to the platform, while an
     * already current canvas is repainted here.
     */
    public void resetView()
    {
    	pendingKey = -9999;
    	pendingAction = -9999;
        if(display.getCurrent() != this)
            display.setCurrent(this);
        else
        {
            requestRepaint();
		}
    }

    public void handleGalleryKey()
    {
        eventType = dequeueKey();
        
        // Only presses act. -60 and -59 step the selection within 0 to photos.size() - 1 and
        // reload the preview through 339; for example with 5 photos and selected at 4, -60 changes
        // nothing but pendingKey.
        if(eventType == 0)
            switch(pendingKey)
            {
        		case -9999:
        			requestRepaint();
        			break;
        			
        		case -60:
                	if(PhotoScreen.selected < PhotoScreen.photos.size() - 1)
                	{
                		PhotoScreen.selected++;
                        clearInput();
                        controller.changeState((short)339, (short)384);
                	}
                	pendingKey = -9999;
                	break;
                case -59:
                	if(PhotoScreen.selected > 0)
                	{
                		PhotoScreen.selected--;
                        clearInput();
                        controller.changeState((short)339, (short)384);
                	}
                	pendingKey = -9999;
                	break;
                // -26 opens details in 375, -12 goes to 224, -4 to 349 and -1 to 385, each after
                // emptying the queue.
                case -26:
                    clearInput();
                    controller.changeState((short)375, (short)384);
		            pendingKey = -9999;
                	break;

                case -12:
                    clearInput();
                    controller.changeState((short)224, (short)384);
		            pendingKey = -9999;
                	break;

                case -4:
                    clearInput();
                    controller.changeState((short)349, (short)384);
		            pendingKey = -9999;
        			break;

                case -1:
                    clearInput();
                    controller.changeState((short)385, (short)384);
		            pendingKey = -9999;
        			break;

            }
    }

    public void handleGameLoaded()
    {
        try
        {
            byte result = worker.takeResult();
            
            // Result 4 leads from 241 to 129; firstFrame is set and the repaint requested on every
            // result.
            if(result > -1)
                if(result == 4)
                    controller.changeState((short)129, (short)241);
                else 
                    if(result == 5)
                    {
                        // Result 5 leads on only when the task's own result code is -5.
                        if(worker.getLastResult() == -5)
                            controller.changeState((short)167, (short)241);
                    }
            controller.getGameModel().firstFrame = true;
            requestRepaint();
        }
        catch(Exception e)
        {
            
        }
    }

	public void startFolderListing()
	{
		if(worker.begin())
			controller.changeState((short)153, (short)152);
        display.setCurrent(this);
	}

    void handleFolderListed()
    {
        byte result = worker.takeResult();
        
        // Only result 4 leads on: to 157 when the game model reports a directory, otherwise to
        // 222.
        if(result > -1)
        {
            if(result == 4)
            {
                if(controller.getGameModel().isDirectory())
                {   
                    // retryCount is reset before entering 157; the other branch leaves it unchanged.
                    controller.retryCount = 0;
                    controller.changeState((short)157, (short)153);
                }
                else
                    controller.changeState((short)222, (short)153);
            }
        }
        requestRepaint();
    }

    /**
     * Draws the whole progress screen: background, the string at index 34, an optional cancel
     * label, the bar and a growing row of black squares. Every call in this class passes null
     * lines.
     */
    public void drawProgress(Graphics g, Vector lines, boolean showCancel) 
    {
        // Wrapping before drawing keeps the row between 1 and 9 squares: progressX 22 draws one
        // square at x 22, 102 draws nine at 22 through 102, then 112 restarts at 22.
        if(progressX == 112)
           progressX = 22;
        
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0, 0, 0);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        
        if(lines != null)
        {    
            progressY = 130;
            int size = lines.size();
            lineY = screenHeight / 8;
        		for(int i = 0; i < size; i++) 
            {
                // Rows are 16 apart and restart at screenHeight / 8 once past 96; with a 176-pixel
                // screen they are 22, 38, 54, 70 and 86, and a sixth line would overwrite the
                // first.
                if(lineY > 96)
                    lineY = screenHeight / 8;    
        	    g.drawString( (String) lines.elementAt(i), 20, lineY, Graphics.LEFT | Graphics.TOP);
        	    lineY += 16;
    		}    
    		
    		g.drawString(LanguageStrings.getString(34), 30, screenHeight / 2 + 20, Graphics.LEFT |
                    Graphics.TOP);
        }    
        else
        {
            // Without lines the text sits 30 pixels above the middle; progressY 80 lines the
            // squares up with the bar at screenHeight / 2 - 9 when that is 79, as on a
            // 176-pixel-tall screen.
            g.drawString(LanguageStrings.getString(34), 30, screenHeight / 2 - 30, Graphics.LEFT |
                    Graphics.TOP);
            progressY = 80;
        }
        
        if(showCancel)
        {
            fontHeight = smallFont.getSize();
            g.setFont(smallFont);
            // The cancel label starts two thirds across and sits fontHeight + 5 above the bottom
            // edge.
            g.drawString(LanguageStrings.getString(39), screenWidth - screenWidth / 3, screenHeight - (fontHeight + 5), 0);
        }    

        g.setColor(barColor);
        
        // The bar spans x 20 to 112, so the last square at 102 to 110 stays inside it.
        if(lines != null)
            g.fillRect(20, 129, 92, 10);
        else
            g.fillRect(20, screenHeight / 2 - 9, 92, 10);    
        
        g.setColor(0, 0, 0);          
        	
        for(int i = 22; i < progressX + 10; i += 10)
            g.fillRect(i, progressY, 8, 8);
        
        // Advanced after drawing, so the next call shows one more square until the wrap above.
        progressX += 10;

    }
    
	/**
	 * Forces full-screen mode before the task runs, then waits in 280 while the canvas shows the
	 * progress display.
	 */
	public void startCameraOpen()
	{
        setFullScreenMode(true);
        if(worker.begin())
            controller.changeState((short)280, (short)279);
        display.setCurrent(this);
	}
	
    public void handleCameraOpened()
    {
        byte result = worker.takeResult();
        
        // Result 4 leads to 409, where paint clears to white; 5 releases the player and the OK
        // command and leads to 159.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)409, (short)280);
            else 
                if(result == 5)
                {
                	try
                	{
                		player.stop();
                		player.close();
                		videoControl = null;
                		player = null;
                	}
                	catch (Exception e)
                	{
                		
                	}

                    removeCommand(okCommand);
                    setFullScreenMode(true);
                    
                    controller.changeState((short)159, (short)280);
                }
        requestRepaint();
    }

    /**
     * Leaves full-screen mode so the title, headline icon and OK command can be shown, then puts
     * the video on this canvas and starts the player. Needs openCamera to have set player and
     * videoControl.
     */
    public void startCamera()
    {
        try
        {
        	setFullScreenMode(false);
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            // Centers the video: with a 132-pixel-wide canvas and 100-pixel-wide video, x is 66 -
            // 50 = 16; y is worked out the same way from the heights.
            videoControl.setDisplayLocation((getWidth() / 2) - (videoControl.getDisplayWidth() / 2), (getHeight() / 2) - videoControl.getDisplayHeight() / 2);
            videoControl.setDisplaySize(videoControl.getDisplayWidth(), videoControl.getDisplayHeight());
            player.start();
            videoControl.setVisible(true);
            com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.cameraImage);
        	setTitle(LanguageStrings.getString(75));
            setCenterKeyIcon(centerKeyIcon);
            // The command is created on every call; removeCommand in the release paths takes off
            // the latest one.
            okCommand = new Command(LanguageStrings.getString(73), Command.SCREEN, 4);
            this.addCommand(okCommand);
            this.setCommandListener(this);

        }
        catch(Exception e)
        {
            // stop has its own guard so close, the reset of both references and the return to 159
            // still run when stop fails.
            try
            {
        		player.stop();
            }
            catch(Exception e2)
            {
                
            }
		
    		player.close();
    		videoControl = null;
    		player = null;
            removeCommand(okCommand);
            setFullScreenMode(true);
            controller.changeState((short)159, (short)409);
            e.printStackTrace(); 
        }
    }

    public void handleViewfinderKey()
    {
        eventType = dequeueKey();
        
        // '5' or -26 go to 404 to take the snapshot; -12 hides the video and releases the camera
        // before leaving for 410.
        if(eventType == 0)
            switch(pendingKey)
            {
                default:
                	break;
            	
                case '5':
                case -26:
                    clearInput();
                    controller.changeState((short)404, (short)281);
                    pendingKey = -9999;
                    break;

                case -12:
                	// The video is hidden before the player is closed, and the command is removed
                	// before full-screen mode returns.
                	videoControl.setVisible(false);
                	try
                	{
                		player.stop();
                	}
                	catch(Exception e)
                	{
                		
                	}
            		player.close();
            		videoControl = null;
            		player = null;
                    removeCommand(okCommand);
                    setFullScreenMode(true);

                    clearInput();
                    controller.changeState((short)410, (short)281);
                    pendingKey = -9999;
                    System.gc();
                    break;

            }
    }

    /**
     * Shares the canvas monitor with paint and takeSnapshot. Reuses an existing player, prefetches
     * it and keeps the video control; returns 0, or 7 if any step throws.
     */
    public synchronized byte openCamera()
    {
    	byte result = 0;
        try 
        {
            if (player == null) 
            	player = Manager.createPlayer("capture://video");
            player.prefetch();
            // Polls every 20 ms until the player reports PREFETCHED; an interrupt ends only the
            // current sleep.
            while(player.getState() != Player.PREFETCHED) 
            {
                try 
                {
                    Thread.sleep(20);
                } 
                catch(InterruptedException e) 
                {
                    // do nothing
                } 
            }

            videoControl = 
                    (VideoControl) player.getControl("VideoControl");
        }
        catch(Exception ex)
        {
        	result = 7;
        }
		return result;
    }

	/**
	 * Moves from 404 to 405 only when the worker accepts the task; handleSnapshotTaken reads the
	 * result.
	 */
	public void startSnapshot()
	{
		if(worker.begin())
			controller.changeState((short)405, (short)404);
	}
	
	/**
	 * Builds ddMMyy_HHmmss from Date.toString, whose fixed form is "EEE MMM dd HH:mm:ss zzz yyyy"
	 * in the device's default time zone.
	 */
	public String buildTimestamp()
	{
    	Date date = new Date(System.currentTimeMillis());
        StringBuffer timestamp = new StringBuffer();
    	String dateString = date.toString();
        // Characters 4 to 6 are the three-letter month name, turned into two digits below; a name
        // matching none of the twelve adds no month digits.
        String month = dateString.substring(4, 7);
        timestamp.append(dateString.substring(8, 10));
        if(month.toLowerCase().indexOf("jan") != -1)
            timestamp.append("01");
        else
            if(month.toLowerCase().indexOf("feb") != -1)
                timestamp.append("02");
            else
                if(month.toLowerCase().indexOf("mar") != -1)
                    timestamp.append("03");
                else
                    if(month.toLowerCase().indexOf("apr") != -1)
                        timestamp.append("04");
                    else
                        if(month.toLowerCase().indexOf("may") != -1)
                            timestamp.append("05");
                        else
                            if(month.toLowerCase().indexOf("jun") != -1)
                                timestamp.append("06");
                            else
                                if(month.toLowerCase().indexOf("jul") != -1)
                                    timestamp.append("07");
                                else
                                    if(month.toLowerCase().indexOf("aug") != -1)
                                        timestamp.append("08");
                                    else
                                        if(month.toLowerCase().indexOf("sep") != -1)
                                            timestamp.append("09");
                                        else
                                            if(month.toLowerCase().indexOf("oct") != -1)
                                                timestamp.append("10");
                                            else
                                                if(month.toLowerCase().indexOf("nov") != -1)
                                                    timestamp.append("11");
                                                else
                                                    if(month.toLowerCase().indexOf("dec") != -1)
                                                        timestamp.append("12");
        // The last two characters are the last two digits of the year.
        timestamp.append(dateString.substring(dateString.length() - 2, dateString.length()));
        // Characters 11 to 12, 14 to 15 and 17 to 18 are hours, minutes and seconds, joined
        // without separators after an underscore.
        timestamp.append("_").append(dateString.substring(11, 13)).append(dateString.substring(14, 16)).append(dateString.substring(17, 19));
        return timestamp.toString();
	}

	/**
	 * Returns the ddMMyy_HHmmss name that handleSnapshotTaken stored in fileName at 405. It does not
	 * call buildTimestamp again, which would give a later time.
	 */
	public String getImageName()
	{
		return fileName;
	}
	
    public void handleSnapshotTaken()
    {
        byte result = worker.takeResult();
        
        if(result > -1)
        {
	        if(result == 4)
	        {
				// The name is fixed here, when the snapshot result arrives, and kept in fileName
				// for the later save.
				fileName = buildTimestamp();
	            controller.changeState((short)448, (short)405);
	        }
	        else if(result == 5)
            {
            	try
            	{
            		player.stop();
            		player.close();
            		videoControl = null;
            		player = null;
            	}
            	catch(Exception e)
            	{
            		
            	}
                removeCommand(okCommand);
                setFullScreenMode(true);
            
                controller.changeState((short)159, (short)405);
        	}
        }
    	requestRepaint();
    }

    /**
     * Shares the monitor with paint and openCamera. Without a player it returns 0 and takes
     * nothing. The finally block always closes the player, clears both references and removes the
     * command, so openCamera must run again before another snapshot.
     */
    public synchronized byte takeSnapshot()
    {
    	byte result = 0;
    	if (player != null)
    	{
    		try
    		{
    			// Collects garbage first so the JPEG buffer has as much free memory as possible.
    			System.gc();
                // Requests JPEG encoding at 130 by 130 pixels; failure sets result 7 and leaves
                // snapshot as it was.
                snapshot = videoControl.getSnapshot("encoding=jpeg&width=130&height=130");
                player.close();
    		}
    		catch(Exception e)
    		{
    			result = 7;
    		}
            finally
            {
	            // The player was closed once in the try block; this second close has its own guard
	            // so the cleanup still completes.
	            try
	            {
            		player.close();
	            }
	            catch(Exception e)
	            {
	                
	            }
	    		videoControl = null;
	            player = null;
	            removeCommand(okCommand);
	    		System.gc();
	    	}
    	}
		return result;
    }

	public void startSnapshotSave()
	{
        setFullScreenMode(true);
        display.setCurrent(this);
        requestRepaint();
        // The canvas is shown and painted before begin, so the progress display is up while the
        // save runs.
        if(worker.begin())
            controller.changeState((short)428, (short)427);
	}

    public void handleSnapshotSaved()
    {
        byte result = worker.takeResult();
        
        // Result 4 leads to 289; 5 releases any remaining player and command and leads to 159.
        if(result > -1)
            if(result == 4)
                controller.changeState((short)289, (short)428);
            else 
                if(result == 5)
                {
                	try
                	{
                		player.stop();
                		player.close();
                		videoControl = null;
                		player = null;
                	}
                	catch (Exception e)
                	{
                		
                	}
                    removeCommand(okCommand);
                    setFullScreenMode(true);
                    
                    controller.changeState((short)159, (short)428);
                }
        requestRepaint();
    }
	
	/**
	 * Writes the JPEG bytes from snapshot as an image file named by fileName and returns 0, or 7
	 * if any step fails.
	 */
	protected byte saveSnapshot()
    {
	    int result = 0;
		Image snapshotImage = null;
    	// fileName is the name chosen at 449 (getImageName or Myphoto), already ending in ".jpg".
    	String path = new StringBuffer().append("0:/Pictures/").append(fileName).toString();
        try
        {
	        setFullScreenMode(true);
	        // Opens the folder named by the system property com.siemens.mp.systemfolder.pictures
	        // only to test that it exists; the write itself uses the 0:/ path built above.
	        FileConnection fc = 
	            (FileConnection)Connector.open(
	                new 
	                    StringBuffer()
	                .append("file:///")
	                .append(System.getProperty("com.siemens.mp.systemfolder.pictures"))
	                .append("/").toString());
	        // fall back to the root folder when there is no pictures folder
	        if(!fc.exists())
	            path = new StringBuffer().append("0:/").append(fileName).toString();
	        fc.close();
	        // Decodes the JPEG bytes into an Image; a null snapshot makes this throw, which
	        // returns 7.
	        snapshotImage = Image.createImage(snapshot, 0, snapshot.length);
	        com.siemens.mp.lcdui.Image.writeImageToFile(snapshotImage, path, 2);
        }
        catch (Exception e)
        {
        	result = 7;
        }
        finally
        {
            // Cleared on every path, so a second call without a new snapshot fails.
            snapshot = null;
            System.gc();
        }
        return (byte)result;
   }

    public void startImageListing()
    {
    	// Starts the listing from 414 or, when that move is refused, from 459; the display switch
    	// happens either way.
    	if(worker.begin())
    		if(!controller.changeState((short)415, (short)414))
	    		controller.changeState((short)460, (short)459);
        display.setCurrent(this);
    }

    void handleImagesListed()
    {
        byte result = worker.takeResult();
        
        // On result 4 the target depends on isDirectory and on which path is active: 425 or 461
        // for a directory, 289 or 282 otherwise.
        if(result > -1)
            if(result == 4)
            {
                if(controller.getGameModel().isDirectory())
                {
                	if(!controller.changeState((short)425, (short)415))
	                	controller.changeState((short)461, (short)460);
                }
                else
                	if(!controller.changeState((short)289, (short)415))
	                	controller.changeState((short)282, (short)460);
            }
        requestRepaint();
    }

    /**
     * Clearing repaintAllowed makes requestRepaint a no-op while hidden. Music is stopped only in
     * the listed states; in all others only paused is set.
     */
    protected void hideNotify()
    {
        repaintAllowed = false;
        controller.paused = true;
        if(GameController.currentState == 501 || 
           GameController.currentState == 502 || 
           GameController.currentState == 503 || 
           GameController.currentState == 504 || 
           GameController.currentState == 202)
            controller.stopMusic();
    }

    /**
     * Lets repaint requests through again and clears the paused flag; paint does not reset the
     * music stopped in hideNotify.
     */
    protected void showNotify()
    {
        repaintAllowed = true;
        controller.paused = false;
    }

    // ring buffer of key events filled by the key callbacks
    private boolean enqueueKey(int keyCode, byte type)
    {
        enqueuing = true;
        boolean success = false;
        if(!queueLocked)
        {
            // One slot always stays empty so full and empty can be told apart: with readIndex 0
            // and writeIndex 14, nextIndex is 0 and the event is dropped, so at most 14 events are
            // held.
            byte nextIndex = (byte)((writeIndex + 1) % 15);
            if(nextIndex != readIndex)
            {
                keyCodes[writeIndex] = keyCode;
                keyTypes[writeIndex] = type;
                writeIndex = nextIndex;
                success = true;
            }
        }
        enqueuing = false;
        return success;
    }
    
    public byte dequeueKey()
    {
        dequeuing = true;
        // Returns 3 when the buffer is empty or locked, leaving pendingKey as it was; callers
        // therefore test the returned type before reading pendingKey.
        byte type = 3;
        if(!queueLocked && readIndex != writeIndex)
        {
            pendingKey = keyCodes[readIndex];
            type = keyTypes[readIndex];
            // Advances past the taken slot, wrapping from 14 to 0.
            readIndex = (byte)((readIndex + 1) % 15);
        }
        dequeuing = false;
        return type;
    }
}
