/*
 * Builds the application's screen objects and drives them from a polling state machine on its own
 * thread. The constructor moves the shared static currentState to 500, creates CameraScreen and
 * Settings, and starts the thread. initialize() then builds the strings, menus, forms, alerts,
 * puzzle model, score and nick stores, and the static images. On each pass, run() switches on
 * currentState and calls a handler on the canvas, menu screen, photo form, alert dialogs or
 * options list. Many cases show something and then step to a state that has no case, so the loop
 * idles until other code moves on. Every state move made here goes through the synchronized
 * compare-and-set changeState, which also restarts the static timer read by getElapsedTime, and
 * the music methods share one Player reference.
 */
package com.velrerix.magicphoto;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.velrerix.framework.Settings;
import com.velrerix.framework.utils.LanguageStrings;

/**
 * Central controller. It owns the screen objects and runs a numbered-state loop on its own thread.
 * Other classes request screens by calling changeState.
 */
public class GameController implements Runnable
{
    /**
     * -1000 in returnState and quitReturnState appears to be their "not set" value; returnState is
     * overwritten with 157, 425 or 461 by the recent-list cases.
     */
    public static short returnState = -1000;
    public static short quitReturnState = -1000;
    /**
     * Writing this into currentState ends the run loop.
     */
    public static short stopState = -9999;
    /**
     * In milliseconds; 30 ms gives about 33 loop passes per second. run() resets sleepMillis to
     * this value when it starts.
     */
    public static int defaultFrameDelay = 30;
    /**
     * run() reads this before each sleep, so a change made by another class takes effect on the
     * next pass. A value set before run() starts is overwritten by the reset to defaultFrameDelay.
     */
    public static int sleepMillis = defaultFrameDelay;

    /**
     * shortDelay and longDelay are both 1000 and are not read in this class. As shorts they cannot
     * exceed 32767, so a delay of more than about 32 seconds would not fit.
     */
    public static short shortDelay = 1000;

    public static short longDelay = 1000;

    /**
     * Static and null until initialize() runs. Cases such as 5, 242, 246 and 248 dereference it,
     * so reaching them earlier throws. The per-pass catch drops that exception, and the same case
     * is tried again on the next pass.
     */
    public static PuzzleBoard gameModel;

    /**
     * Written only by case 5, from gameModel.getLoadStatus(), just before that case branches. This
     * class never reads it back.
     */
    public byte loadStatus;

    /**
     * Static, so all controller instances share one score store. It is set in initialize() and
     * returned by getHighScores.
     */
    public static HighScoreStore highScores;

    /**
     * Built in initialize() with this controller as its argument, and returned by getNickServer.
     */
    public static NickServer nickServer;

    /**
     * This class only ever sets it to 0, in cases 9, 213 and 241, so any nonzero value comes from
     * code outside this class.
     */
    public int retryCount;

    /**
     * Created with no arguments in initialize() and handed out by getMmsSender. It is null until
     * then.
     */
    private MmsSender mmsSender;

    /**
     * Built in initialize(). The loop calls it for the main, continue, session, picture,
     * difficulty, in-game, after-game, high-score and screenshot menus.
     */
    public MenuScreen menuScreen;

    /**
     * Built in initialize(). Case 253 reaches its nicknameField through the class rather than
     * through this field.
     */
    public PhotoForm photoForm;

    /**
     * Shows every alert and confirm that the loop requests. Case 373 also reads its
     * strayFileIndex.
     */
    private MagicAlert alertDialogs;

    /**
     * Assigned from LanguageStrings.getInstance() in initialize(). The loop fetches its texts
     * through the static LanguageStrings.getString instead of this field.
     */
    private LanguageStrings strings;

    /**
     * Built in the constructor rather than in initialize(), so pauseMusic and case 246 can read it
     * before initialize() has run.
     */
    private Settings options;

    /**
     * Package-private. Cases 233 to 237 use it to show the options, save them and handle the save
     * result.
     */
    OptionsList optionsList;

    public PhotoScreen photoScreen;

    /**
     * Built first among the screen objects in initialize(). Case 373 reads its strayFiles vector
     * by index.
     */
    public ScreenshotFiles screenshotFiles;

    private int focusIndex = 0;

    /**
     * Initial value -999 is what the constructor's first changeState expects as its condition.
     */
    public static short currentState = -999;

    /**
     * Zero only until the constructor's first changeState succeeds. That call runs resetTimer
     * before the thread starts, so once a controller exists, getElapsedTime measures from a real
     * reset.
     */
    private static long lastTickMillis = 0L;

    public static List listWidget = null;

    public String fileName = null;

    public byte exitAfterSave;

    public static Image splashImage = null;

    public static int columnCount = 4;

    public static int rowCount = 5;

    /**
     * Null until initialize() reaches it. It is built after the stores, so a failure while
     * building any earlier object leaves it null.
     */
    public TextField inputField = null;

    /**
     * Most loop cases call into it, and startMusic plays only while it is the shown screen.
     */
    private CameraScreen canvas;

    /**
     * Created first in the constructor with this controller. This class only stores it and returns
     * it from getWorker; it does not start it.
     */
    private ActionThread worker;

    private static int selectedIndex = -1;

    /**
     * Holds the Player created by the latest startMusic call that got that far. stopMusic clears
     * it after a normal stop, while pauseMusic stops it but keeps it.
     */
    private Player player;

    public MagicPhoto midlet;

    public boolean loaded;

    private int retryTicks = 0;

    private int attemptCount = 0;

    /**
     * Loaded at the end of initialize() in source order. A failed load ends the block, so the
     * failing image and every image after it stay null, while earlier ones keep their values.
     */
    public static Image startImage,  quitImage,  aboutImage,  helpImage,  settingsImage,  highscoreImage,  appIconImage;

    public static Image fileSystemImage,  resumeImage,  saveImage,  previewImage;

    public static Image shareImage,  cameraImage,  sendPhotoImage,  continueImage,  restartImage;

    /**
     * triangleImage is loaded before anything else in initialize(), and ccIconImage is the last
     * load. A non-null ccIconImage therefore means every image in that block loaded.
     */
    public static Image ccIconImage,  triangleImage;

    private Image overlayImage = null;

    private Image cachedImage = null;

    public static Image backgroundImage = null;

    public int selectedCount = 0;

    public Vector itemList = new Vector();

    public String statusText = "";

    /**
     * One 10 by 10 Spacer, created when the class loads and shared by all instances through the
     * static field.
     */
    private static Spacer spacer = new Spacer(10, 10);

    /**
     * Static. It is false until initialize() gets past building inputField, and it stays false if
     * any earlier step throws. Nothing in this class sets it back to false.
     */
    public static boolean ready;

    public boolean paused = false;

    /**
     * Set once in the constructor from the MIDlet. Case 246 uses it for vibration.
     */
    public Display display = null;

    public static boolean fromHighScoreMenu = false;

    private boolean active = true;

    /**
     * Holds the thread that runs run(). It is assigned and started inside the constructor, so it
     * is non-null once construction returns.
     */
    public Thread mainThread = null;

    /**
     * If ActionThread creation fails, nothing else has happened. If CameraScreen or Settings
     * construction throws, the exception leaves the constructor before start(), so no loop runs
     * even though currentState is already 500.
     */
    public GameController(MagicPhoto midlet) throws Exception
    {
        this.midlet = midlet;
        // The ActionThread receives a controller whose later fields (display, canvas, options,
        // mainThread) are still null at this point.
        worker = new ActionThread(this);

        // Display.getDisplay returns the single Display of this MIDlet. Screens and the vibration
        // in case 246 go through it.
        display = Display.getDisplay(midlet);

        // Moves to 500 (splash) before the thread starts. currentState is still its initial -999
        // here, so the condition always matches.
        changeState((short) 500, currentState);

        // The thread is created here but started only at the end of the constructor. canvas
        // and options are used by the loop's handlers, so they are built first.
        mainThread = new Thread(this);

        // Built before start() because case 500, the first handler the loop runs, calls
        // canvas.showStartup.
        canvas = new CameraScreen(this);

        // Takes no arguments and is ready before the loop starts, ahead of initialize().
        options = new Settings();

        // Starting last ensures every field set above is visible to the loop. initialize() is not
        // called here, so handlers that use the screens it builds need it to have run before they
        // are reached.
        mainThread.start();
    }

    /**
     * Builds everything the menu, game, score and MMS cases need, and must be called from outside
     * after construction. Until it finishes, those cases throw and retry on each pass. The catch
     * drops any Exception, so the declared throws clause is never triggered by the body; a caller
     * can learn of a failure only through ready or through null fields.
     */
    public void initialize() throws Exception
    {
        // Any failed load leaves this block at that point. Every field assigned after the failure
        // stays null. triangleImage comes first, so a failure there skips all the screen objects
        // too.
        try {
            triangleImage = Image.createImage("/res/triangle.png");

            strings = LanguageStrings.getInstance();

            // Each screen object below receives this controller while the fields after it are
            // still null. A constructor that reached a later screen through the controller would
            // find null.
            screenshotFiles = new ScreenshotFiles(this);

            photoScreen = new PhotoScreen(this);

            optionsList = new OptionsList(this);
            
            menuScreen = new MenuScreen(this);

            photoForm = new PhotoForm(this);

            alertDialogs = new MagicAlert(this);

            // The model is built after the screens. Cases 5, 242, 246 and 248 depend on it.
            gameModel = new PuzzleBoard(this);

            // Resets the exit-after-save flag each time initialize() runs.
            exitAfterSave = 0;

            mmsSender = new MmsSender();

            highScores = new HighScoreStore();

            nickServer = new NickServer(this);

            // Input field with a 15-character limit and constraint 0 (TextField.ANY).
            inputField = new TextField(LanguageStrings.getString(46), null, 15, TextField.ANY);

            // Set before the images below load, so ready can be true while some images are still
            // null.
            ready = true;

            // One-shot flag read by state 332. The first visit after initialization goes to 334
            // and clears it; later visits go to 342.
            ScreenshotFiles.introPending = true;

            // From here on, a failure only leaves images null. The objects above and the ready
            // flag are already set.
            startImage = Image.createImage("/res/start.png");

            quitImage = Image.createImage("/res/quit.png");

            aboutImage = Image.createImage("/res/about.png");

            helpImage = Image.createImage("/res/help.png");

            settingsImage = Image.createImage("/res/settings.png");

            highscoreImage = Image.createImage("/res/highscore.png");

            appIconImage = Image.createImage("/res/appicon.png");

            fileSystemImage = Image.createImage("/res/filesystem.png");

            resumeImage = Image.createImage("/res/resume.png");

            saveImage = Image.createImage("/res/save.png");

            previewImage = Image.createImage("/res/preview.png");

            shareImage = Image.createImage("/res/showafriend.png");

            cameraImage = Image.createImage("/res/camera.png");

            sendPhotoImage = Image.createImage("/res/send-photo.png");

            continueImage = Image.createImage("/res/continue.png");

            restartImage = Image.createImage("/res/restart.png");

            // This is the final load; once it succeeds, the whole try block has completed.
            ccIconImage = Image.createImage("/res/CCicon.png");
        } catch (Exception ex)
        {
        }
    }

    /**
     * Non-null once the constructor has passed the Settings step.
     */
    public Settings getOptions()
    {
        return options;
    }

    /**
     * Non-null from the second line of the constructor on.
     */
    public ActionThread getWorker()
    {
        return worker;
    }

    /**
     * Set in the constructor before the loop starts.
     */
    public Display getDisplay()
    {
        return display;
    }

    /**
     * Null until initialize() reaches PhotoScreen.
     */
    public PhotoScreen getPhotoScreen()
    {
        return photoScreen;
    }

    /**
     * Null until initialize() reaches ScreenshotFiles, the first screen object it builds.
     */
    public ScreenshotFiles getScreenshotFiles()
    {
        return screenshotFiles;
    }

    /**
     * The player is made only while canvas is shown. While paused, it is created but neither
     * prefetched nor started. A new player is created on every call. Failures are ignored.
     */
    public void startMusic()
    {
        try {
            // When the canvas is not shown, nothing happens and player keeps its earlier value.
            if (canvas.isShown())
            {
                // A missing resource or unsupported content type makes createPlayer throw. The
                // catch then leaves player holding its previous value.
                player = Manager.createPlayer(getClass().getResourceAsStream("/res/techfoto.mid"), "audio/midi");

                if (!paused)
                {
                    // prefetch acquires the audio resources before start, so playback begins
                    // without that setup delay. If either call throws, the new player stays
                    // assigned but not playing.
                    player.prefetch();
                    player.start();
                }
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * player is set to null only if stop() returns normally. If stop() throws, the reference is
     * kept.
     */
    public void stopMusic()
    {
        try {
            if (player != null)
            {
                player.stop();
            }

            // Runs even when player was already null, so a second call in a row just leaves it
            // null.
            player = null;
        } catch (Exception ex)
        {
        }
    }

    /**
     * Stops playback only when framework setting 0 is disabled. The player is kept, unlike in
     * stopMusic.
     */
    public void pauseMusic()
    {
        try {
            // When setting 0 is enabled, this method does nothing and playback continues through
            // the pause.
            if (!options.isEnabled((byte) 0))
            {
                if (player != null)
                {
                    // A stopped Player can be resumed with start(), and keeping the reference is
                    // what allows that.
                    player.stop();
                }
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * Compare-and-set on the state. The move to state happens only while currentState still equals
     * condition, so a request made from a state that has since changed is dropped and returns
     * false. Handlers pass their own case number as condition, so a transition made meanwhile by
     * another thread is not overwritten.
     */
    synchronized boolean changeState(short state, short condition)
    {
        // Example: case 5 calls changeState(213, 5). If other code had already set 224, then 5
        // differs from 224, false comes back and 224 stands.
        if (condition == currentState)
        {
            // The timer restarts on every successful transition, so getElapsedTime measures time
            // spent in the new state.
            currentState = state;
            resetTimer();
            return true;
        }
        else
        {
            // A refused move leaves both currentState and the timer untouched.
            return false;
        }
    }

    /**
     * Returns the static model, which is null before initialize().
     */
    public PuzzleBoard getGameModel()
    {
        return gameModel;
    }

    /**
     * Static timer shared by all callers, also reset by each successful changeState.
     */
    public static void resetTimer()
    {
        lastTickMillis = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the last resetTimer call. It is the full epoch time until the first
     * reset.
     */
    public static long getElapsedTime()
    {
        // Example: a reset at 10000 ms followed by a read at 10450 ms returns 450.
        return System.currentTimeMillis() - lastTickMillis;
    }

    /**
     * Polling state machine. Each pass runs the handler for currentState, then sleeps sleepMillis.
     * A state nothing moves out of runs its handler again on every pass, so screen-showing cases
     * repeat until something else changes the state.
     */
    public void run()
    {
        // The outer try catches what the inner one does not cover. An InterruptedException from
        // Thread.sleep ends the loop and the thread, so interrupting mainThread while it sleeps
        // stops the state machine.
        try {
        	// Restores the default each time run() starts, discarding any value set beforehand.
        	sleepMillis=defaultFrameDelay;
            // Only stopState (-9999) or a lower value ends the loop, since -9999 > -9999 is false.
            while (currentState > stopState)
            {
                // Each state runs its screen action; many then move on to the next state. A handler
                // that throws is run again on the next pass.
                try {
                // State numbers without a case, such as 158, 160 or 256, match nothing, so such a
                // pass only sleeps. A screen shown before moving to one of them stays up until
                // other code calls changeState.
                switch (currentState)
                {
                case 5:
                    // Stores the model's load status before branching on the session records.
                    loadStatus = gameModel.getLoadStatus();

                    // Existing session records lead to the start menu (213). With none, the
                    // background list (220) is shown.
                    if (gameModel.sessionRecordIds.size() > 0)
                    {
                        changeState((short) 213, (short) 5);
                    }
                    else
                    {
                        changeState((short) 220, (short) 5);
                    }
                    break;
                // This case does not change state itself. Unless startLevelLoad or another thread
                // does, both lines run again on every pass; the same holds for other start and
                // handle pairs such as 152 and 153 or 240 and 241.
                case 9:
                    canvas.startLevelLoad();
                    retryCount = 0;
                    break;
                // Pairs with 9. This handler runs on each pass while the state stays 10.
                case 10:
                    canvas.handleLevelLoaded();
                    break;
                case 33:
                    photoForm.showWinScreen();
                    break;
                case 35:
                    menuScreen.showBonusMenu();
                    break;
                case 129:
                	canvas.dispatchKey();
                    break;
                case 152:
                    canvas.startFolderListing();
                    break;
                case 153:
                    canvas.handleFolderListed();
                    break;
                case 157:
                    // returnState records which entry (157, 425 or 461) opened the recent list, so
                    // the list's handling can tell them apart.
                    returnState = 157;

                    menuScreen.showPictureFiles();

                    changeState((short) 158, (short) 157);
                    break;
                // Show-then-advance pattern: the alert is shown once, and the move to 160, a state
                // with no case, stops it from being shown again on later passes.
                case 159:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(111),
                            LanguageStrings.getString(76));

                    changeState((short) 160, (short) 159);
                    break;
                // Title and body use the same string 98. Since 339 has a case, the preview load
                // starts on the next pass, about 30 ms after the alert is shown, without waiting
                // for the alert to be dismissed.
                case 162:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(98),
                            LanguageStrings.getString(98));

                    changeState((short) 339, (short)162);
                    break;
                // With no state change here, showTooLargeAlert is called again on each pass until
                // other code changes the state.
                case 163:
                    alertDialogs.showTooLargeAlert();
                    break;
                case 165:
                    photoForm.showWallpaperPreview();
                    break;
                // The image path is joined into the body text. A null path appears as the text
                // null, because string concatenation converts it.
                case 167:
                	alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106),
                            LanguageStrings.getString(150) + "! (" + gameModel.getImagePath() + ")");
                    changeState((short) 168, (short) 167);
                    break;
                case 202:
                	canvas.handleSplashResult();
                    break;
                case 203:
                    canvas.handleSplashKey();
                    break;
                // No state change here, so the exit confirm is requested again on each pass until
                // other code changes the state.
                case 205:
                    alertDialogs.showExitConfirm();
                    break;
                case 207:
                    menuScreen.showMainMenu();
                    break;
                case 209:
                    photoForm.showHelp();
                    break;
                case 211:
                    photoForm.showAbout();
                    break;
                // retryCount is zeroed each time this handler runs, before the continue menu is
                // shown.
                case 213:
                    retryCount = 0;
                    menuScreen.showContinueMenu();
                    break;
                case 218:
                	menuScreen.showSessionList();
                    break;
                case 220:
                	menuScreen.showPictureList();
                    break;
                case 222:
                	menuScreen.showDifficultyMenu();
                    break;
                // Entering the in-game menu clears the flag that 420 or 443 set.
                case 224:
                    exitAfterSave = 0;
                    menuScreen.showInGameMenu();
                    break;
                case 226:
                	canvas.showPicture();
                    break;
                case 227:
                	canvas.handlePictureKey();
                    break;
                case 228:
                    photoForm.showSaveNameInput();
                    break;
                case 230:
                	canvas.startGameSave();
                    break;
                case 231:
                    canvas.handleGameSaved();
                    break;
                // The true and false arguments select the two variants of the options screen used
                // by 233 and 234.
                case 233:
	                optionsList.showOptions(true);
                    break;
                case 234:
	                optionsList.showOptions(false);
                    break;
                // saveSettings is called again on each pass unless it moves the state on itself.
                case 235:
	                optionsList.saveSettings();
	                break;
                // Because 207 has a case, showMainMenu is called on the very next pass.
                case 236:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(42), LanguageStrings.getString(111));
                    changeState((short) 207, (short) 236);
                    break;
                case 237:
					optionsList.handleSaveResult();
                    break;
                case 239:
                	// The flag is set before the screen is cleared and the scroller shown.
                	getGameModel().firstFrame = true;

                	canvas.requestRepaint();

                	canvas.captureFrozenFrame();
                    break;
                case 240:
                	canvas.startGameLoad();
                    break;
                case 241:
                	canvas.handleGameLoaded();
                    retryCount = 0;
                    break;
                case 242:
                    // A session name already stored shows the help alert and leaves the state as
                    // is, so the alert is shown again on every pass.
                    if (gameModel.getRecordIds().containsKey(gameModel.getSessionName()))
                    {
                        alertDialogs.showOverwriteConfirm();
                    }
                    else
                    {
                        // With five or more records, the limit alert (441) is shown. Otherwise the
                        // size dialog (230) opens.
                        if (getGameModel().getRecordIds().size() >= 5)
                        {
                            // Example: with 5 stored records the confirm at 441 follows; with 4
                            // the save at 230 starts.
                            changeState((short) 441, (short) 242);
                        }
                        else
                        {
                            changeState((short) 230, (short) 242);
                        }
                    }
                    break;
                case 244:
                    alertDialogs.showConfirm(LanguageStrings.getString(6),
                            LanguageStrings.getString(151));

                    changeState((short) 245, (short) 244);
                    break;
                case 246:
                    // A zero or negative score gives an alert and state 445. The break inside the
                    // if skips the vibrate and lost-game screen below.
                    if (getGameModel().getScore() <= 0)
                    {
                        alertDialogs.showSingleButtonAlert(LanguageStrings.getString(0),
                                LanguageStrings.getString(118));

                        // 445 has no case here, so the loop waits after the alert.
                        changeState((short) 445, (short) 246);
                        break;
                    }
                    // Vibration only runs when framework setting 2 is enabled. Its length is
                    // GameConstants.vibrationMs.
                    if (options.isEnabled((byte) 2))
                    {
                        // vibrate takes a duration in milliseconds and returns false when the
                        // device cannot vibrate. That result is ignored here.
                        display.vibrate(GameConstants.vibrationMs);
                    }
                	// Reached only for a positive score, after the optional vibration. This case
                	// does not change state, so the call repeats each pass until other code does.
                	canvas.showSolvedScreen();
                    break;
                case 247:
                	canvas.handleSolvedKey();
                	break;
                case 248:
                    // A finished game goes to stats (33), an unfinished one to the confirm menu
                    // (249).
                    if (gameModel.hasFinished())
                    {
                        changeState((short) 33, (short) 248);
                    }
                    else
                    {
                        changeState((short) 249, (short) 248);
                    }
                    break;
                case 249:
                    menuScreen.showAfterGameMenu();
                    break;
                case 251:
                    alertDialogs.showConfirm(LanguageStrings.getString(6),
                            LanguageStrings.getString(151));

                    changeState((short) 252, (short) 251);
                    break;
                case 253:
                    // The static HighScoreStore.score is checked, not the model's getScore() used
                    // in state 246.
                    if (HighScoreStore.score <= 0)
                    {
                        alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106),
                                LanguageStrings.getString(112));

                        // 254 has no case, so the loop waits after the alert.
                        changeState((short) 254, (short) 253);
                    }
                    else
                    {
                        // Prefills the input with the stored player name before the size input is
                        // shown in 255.
                        PhotoForm.nicknameField.setString(HighScoreStore.playerName);
                        // Because 255 has a case, the high-score form is shown on the next pass,
                        // already holding the stored name.
                        changeState((short) 255, (short) 253);
                    }
                	break;
                // Shown once; the move to 256, which has no case, stops the repeat.
                case 255:
                    photoForm.showHighScore();

                    changeState((short) 256, (short) 255);
                    break;
                case 257:
                    menuScreen.showHighScoreMenu();

                    changeState((short) 258, (short) 257);
                    break;
                // 259 and 260, then 261 and 262, are start and handle pairs for nick registration
                // and score submission.
                case 259:
                	canvas.startNickRegistration();
                    break;
                case 260:
                    canvas.handleNickRegistered();
                    break;
                case 261:
                	canvas.startScoreSubmit();
                    break;
                case 262:
                    canvas.handleScoreSubmitted();
                    break;
                case 263:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(111),
                            LanguageStrings.getString(38));

                    changeState((short) 264, (short) 263);
                    break;
                case 265:
                    photoForm.showRanking();

                    changeState((short) 266, (short) 265);
                    break;
                // The body joins strings 52 and 54 with ". " between them.
                case 267:
                    alertDialogs.showConfirm(LanguageStrings.getString(4),
                            LanguageStrings.getString(52)
                            .concat(". ").concat(LanguageStrings.getString(54)));
                    changeState((short) 268, (short) 267);
                    break;
                case 269:
                    photoForm.showAlternativeNick();
                    changeState((short) 270, (short) 269);
                    break;
                case 271:
                    photoForm.showTooManyNicks();

                    changeState((short) 272, (short) 271);
                    break;
                case 273:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(4),
                            "Registration not successful");

                    changeState((short) 274, (short) 273);
                    break;
                // Same title and body as 277. Only the target differs, 276 against 278, so the
                // state that follows records which of the two paths showed the confirm.
                case 275:
                {
                    alertDialogs.showConfirm(LanguageStrings.getString(4),
                            LanguageStrings.getString(69));

                    changeState((short) 276, (short) 275);
                    break;
                }
                case 277:
                {
                    alertDialogs.showConfirm(LanguageStrings.getString(4),
                            LanguageStrings.getString(69));

                    changeState((short) 278, (short) 277);
                    break;
                }
                // 279 and 280 open the camera, and 281 handles keys while the viewfinder is up.
                case 279:
                	canvas.startCameraOpen();
                    break;
                case 280:
                	canvas.handleCameraOpened();
                    break;
                case 281:
                	canvas.handleViewfinderKey();
                    break;
                // Same MMS form as 289 and 385, filled here with the model's image path.
                case 282:
                    photoForm.showMmsMessageForm(gameModel.getImagePath());
                    changeState((short) 283, (short) 282);
                    break;
                case 284:
                    photoForm.showScoreMmsForm();

                    changeState((short) 285, (short) 284);
                    break;
                // Unlike 293, this case does not advance. It calls startSendingMms on each pass
                // until other code changes the state.
                case 286:
                	photoForm.startSendingMms();
                    break;
                case 287:
                	photoForm.handleMmsResult();
                    break;
                // 323 has no case, so the loop waits there after the alert.
                case 288:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(100));
                    changeState((short) 323, (short) 288);
                    break;
                case 289:
                    photoForm.showMmsMessageForm(gameModel.getImagePath());
                    changeState((short) 290, (short) 289);
                    break;
                case 291:
                    photoForm.showPhotoMmsForm();
                    changeState((short) 292, (short) 291);
                    break;
                // Unlike 286 and 389, this case advances to 294 itself, so handleMmsResult runs
                // from the next pass on.
                case 293:
                    photoForm.startSendingMms();
                    changeState((short) 294, (short) 293);
                    break;
                case 294:
                    photoForm.handleMmsResult();
                    break;
                case 295:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(100));
                    changeState((short) 324, (short) 295);
                    break;
                // 296, 298 and 321 show the same alert (110, 96) and go to 297, 299 and 322
                // respectively, all of them states without a case.
                case 296:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(96));
                    changeState((short) 297, (short) 296);
                    break;
                case 298:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(96));
                    changeState((short) 299, (short) 298);
                    break;
                case 300:
                    alertDialogs.showConfirm(LanguageStrings.getString(110),
                            LanguageStrings.getString(97));
                    changeState((short) 301, (short) 300);
                    break;
                case 302:
                    alertDialogs.showConfirm(LanguageStrings.getString(110),
                            LanguageStrings.getString(97));
                    changeState((short) 303, (short) 302);
                    break;
                // 304, 306 and 308 show string 101 and move to 305, 307 and 309. 310, 312 and 314
                // do the same with string 105.
                case 304:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(101));
                    changeState((short) 305, (short) 304);
                    break;
                case 306:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(101));
                    changeState((short) 307, (short) 306);
                    break;
                case 308:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(101));
                    changeState((short) 309, (short) 308);
                    break;
                case 310:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(105));
                    changeState((short) 311, (short) 310);
                    break;
                case 312:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(105));
                    changeState((short) 313, (short) 312);
                    break;
                case 314:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(105));
                    changeState((short) 315, (short) 314);
                    break;
                // Shown once, then 317 (no case) holds the form on screen. 318 and 319 are the
                // start and result sides of saving the score.
                case 316:
                    photoForm.showNewHighScore();
                    changeState((short) 317, (short) 316);
                    break;
                case 318:
                    photoForm.startSavingScore();
                    break;
                case 319:
                    photoForm.handleSaveScoreResult();
                    break;
                case 321:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(96));
                    changeState((short) 322, (short) 321);
                    break;
                // Shares text 100 with 288, 295 and 391, but goes to 339, which has a case and
                // starts the preview load on the next pass.
                case 325:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(100));
                    changeState((short) 339, (short) 325);
                    break;
                case 326:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(102));

                    changeState((short) 327, (short) 326);
                    break;
                case 328:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(102));

                    changeState((short) 329, (short) 328);
                    break;
                case 330:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106),
                            LanguageStrings.getString(113));

                    changeState((short) 331, (short) 330);
                    break;
                case 332:
                    // On the first pass after initialize(), show the actions viewport (334) and
                    // clear the flag, so later passes here use 342 instead.
                    if (ScreenshotFiles.introPending)
                    {
                        changeState((short) 334, (short) 332);
                        ScreenshotFiles.introPending = false;
                    }
                    else
                    {
                        changeState((short) 342, (short) 332);
                    }
                    // Runs after the state change in both branches, so the screen is cleared
                    // whichever target was chosen.
                    canvas.requestRepaint();
                    break;
                case 334:
                	canvas.handleScrollKey();
                    break;
                case 335:
                	canvas.startScreenshotCapture();
                    break;
                case 336:
                	canvas.handleScreenshotCaptured();
                    break;
                case 337:
                	canvas.startSessionOpen();
                    break;
                case 338:
                	canvas.handleSessionOpened();
                    break;
                // Start and result sides of the preview load. Cases 162 and 325 lead into 339.
                case 339:
                	canvas.startPreviewLoad();
                    break;
                case 340:
                	canvas.handlePreviewLoaded();
                    break;
                case 341:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(111), LanguageStrings.getString(124));

                    changeState((short) 224, (short) 341);
                    break;
                // Two state numbers share the scan. 342 is reached from 332, while no case here
                // moves to 367, so that entry comes from code outside this switch.
                case 342:
                case 367:
                	canvas.startPhotoScan();
                    break;
                case 343:
                case 368:
                	canvas.handlePhotoScanDone();
                    break;
                case 344:
                case 369:
                	canvas.checkPhotosFound();
                    break;
                case 345:
                    alertDialogs.showNoScreenshotsAlert();
                    break;
                case 349:
                	menuScreen.showScreenshotMenu();
                    break;
                case 354:
                    alertDialogs.showSaveScreenshotConfirm();
                    break;
                case 356:
                	canvas.goToScreenshotSave();
                    break;
                case 357:
                	canvas.startPhotoDelete();
                    break;
                case 358:
                	canvas.handlePhotoDeleted();
                    break;
                case 360:
                	canvas.startDeleteAll();
                    break;
                case 361:
                	canvas.handleDeleteAllDone();
                    break;
                case 362:
                	canvas.checkStrayFiles();
                    break;
                case 364:
                    alertDialogs.showDeleteConfirm();
                    break;
                // Same alert as 341 (title 111, body 124). Both go to 224, whose case shows the
                // in-game menu on the next pass.
                case 366:
                	alertDialogs.showSingleButtonAlert(LanguageStrings.getString(111), LanguageStrings.getString(124));
                    changeState((short) 224, (short) 366);
                    break;
                case 371:
                	alertDialogs.showDeleteAllConfirm();
                    break;
                case 373:
                    // With strayFiles empty, size() - 1 is -1, so no question is shown for any
                    // strayFileIndex of 0 or more. The state is left unchanged either way.
                    if (alertDialogs.strayFileIndex <= screenshotFiles.strayFiles.size() - 1)
                    {
                        // The element is cast to String, so strayFiles must hold strings. The
                        // question is requested again on each pass while the state stays 373.
                        alertDialogs.showQuestion((String) screenshotFiles.strayFiles.elementAt(alertDialogs.strayFileIndex));
                    }
                    break;
                case 375:
                	canvas.refresh();
                    break;
                case 376:
                	canvas.handleDetailsKey();
                    break;
                case 377:
                	alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(102));
                    changeState((short) 378, (short) 377);
                    break;
                case 379:
                	alertDialogs.showScreenshotSavedAlert();
                    break;
                case 383:
                	canvas.resetView();
                    break;
                case 384:
                    canvas.handleGalleryKey();
                    break;
                case 385:
                    // PhotoScreen.selected must be a valid index into photos. An out-of-range
                    // index throws, and the pass is run again.
                    String name = (String)PhotoScreen.photos.elementAt(PhotoScreen.selected);

                    // The selected photo name takes the place of the model path that 282 and 289
                    // use.
                    photoForm.showMmsMessageForm(name);

                    changeState((short) 386, (short) 385);
                    break;
                case 387:
                	photoForm.showScreenshotMmsForm();
                    changeState((short) 388, (short) 387);
                    break;
                case 389:
                	photoForm.startSendingMms();
                    break;
                case 390:
                    photoForm.handleMmsResult();
                    break;
                // Trace: 391 shows the alert and moves to 325. On the next pass, 325 shows the
                // same text again and moves to 339, and the pass after that starts the preview
                // load.
                case 391:
                	alertDialogs.showSingleButtonAlert(LanguageStrings.getString(110),
                            LanguageStrings.getString(100));
                    changeState((short) 325, (short) 391);
                    break;
                // 300, 302 and 392 show the same confirm (110, 97) and differ only in their
                // targets: 301, 303 and 393.
                case 392:
                    alertDialogs.showConfirm(LanguageStrings.getString(110),
                            LanguageStrings.getString(97));
                    changeState((short) 393, (short) 392);
                    break;
                // 161 has no case, so the enlarged preview stays up until other code changes the
                // state. 398 and 457 show the same preview but move to 399 and 458.
                case 394:
                    photoForm.showEnlargedPreview();
                    changeState((short) 161, (short) 394);
                    break;
                // 244, 251 and 396 show the same confirm (6, 151) and differ only in their
                // targets: 245, 252 and 397.
                case 396:
                    alertDialogs.showConfirm(LanguageStrings.getString(6),
                            LanguageStrings.getString(151));
                    changeState((short) 397, (short) 396);
                    break;
                case 398:
                    photoForm.showEnlargedPreview();
                    changeState((short) 399, (short) 398);
                    break;
                case 400:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106),
                            LanguageStrings.getString(113));
                    changeState((short) 401, (short) 400);
                    break;
                case 402:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106),
                            LanguageStrings.getString(103));
                    changeState((short) 403, (short) 402);
                    break;
                // Start and result sides of taking a snapshot. 427 and 428 form the matching pair
                // for saving one.
                case 404:
                	canvas.startSnapshot();
                    break;
                case 405:
                	canvas.handleSnapshotTaken();
                    break;
                case 407:
                    alertDialogs.showNoPreviewsAlert();
                    break;
                case 409:
                	canvas.startCamera();
                    // The viewfinder is shown once and then hands over to the spiral transition
                    // state 281.
                    changeState((short) 281, (short) 409);
                    break;
                // Shown once, then 411 (no case) keeps the menu up.
                case 410:
                    menuScreen.showPhotoSourceMenu();
                    changeState((short) 411, (short) 410);
                    break;
                // 414 and 459 call the same listing start, and 415 and 460 the same result
                // handler, so two flows share one image listing.
                case 414:
                	canvas.startImageListing();
                    break;
                case 415:
                	canvas.handleImagesListed();
                    break;
                case 417:
                	canvas.startScreenshotSave();
                    break;
                case 418:
                	canvas.handleScreenshotSaved();
                    break;
                case 419:
                    // Pure redirect: nothing is shown here and the next pass runs state 379.
                    changeState((short) 379, (short) 419);
                    break;
                case 420:
                    // exitAfterSave is set by states 420 and 443. It is cleared by state 224 and by
                    // initialize().
                    exitAfterSave = 1;

                    // No state change here, so the save confirm is requested again on each pass
                    // while the state stays 420.
                    alertDialogs.showSaveGameConfirm();
                    break;
                // Start and result sides of cancelling the running network task.
                case 423:
                	canvas.cancelNetworkTask();
                    break;
                case 424:
                	canvas.handleCancelResult();
                    break;
                // Second entry to the picture files list. It records 425 before showing the list.
                case 425:
                    returnState = 425;

                    menuScreen.showPictureFiles();

                    changeState((short) 426, (short) 425);
                    break;
                case 427:
                	canvas.startSnapshotSave();
                    break;
                case 428:
                	canvas.handleSnapshotSaved();
                    break;
                case 429:
                	menuScreen.showImageList();
                    break;
                case 431:
	                menuScreen.showMusicList();
	                break;
                case 433:
	                canvas.startImageExport();
	                break;
                case 434:
	                canvas.handleImageExported();
	                break;
                case 436:
                    canvas.startRingtoneInstall();
                    break;
                case 437:
                    canvas.handleRingtoneInstalled();
                    break;
                case 439:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(26),
                            LanguageStrings.getString(135));

                    changeState((short) 440, (short) 439);
                    break;
                // The body is string 24, then 83, a space, the newest session name and string 136.
                // An empty sessionNames makes lastElement throw NoSuchElementException; the catch
                // drops it and the case runs again on the next pass.
                case 441:
                    alertDialogs.showConfirm(LanguageStrings.getString(106),
                            LanguageStrings.getString(24) + LanguageStrings.getString(83) + " " +
                            (String) getGameModel().sessionNames.lastElement() +
                            LanguageStrings.getString(136));

                    changeState((short) 442, (short) 441);
                    break;
                // Sets exit-after-save before asking, so the code that handles the answer sees 1.
                case 443:
                    exitAfterSave = 1;
                    alertDialogs.showConfirm(LanguageStrings.getString(20),
                            LanguageStrings.getString(20) + LanguageStrings.getString(136));                    
                    changeState((short) 444, (short) 443);
                    break;
                case 446:
                	alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106), LanguageStrings.getString(119));
                    changeState((short) 447, (short) 446);
                    break;
                case 448:
                	alertDialogs.showConfirm(LanguageStrings.getString(73), LanguageStrings.getString(137));
                    changeState((short) 449, (short) 448);
                    break;
                case 450:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106), LanguageStrings.getString(104));
                    changeState((short) 451, (short) 450);
                    break;
                // Result side of the score deletion that 467 starts. It does not change state.
                case 452:
                    photoForm.handleDeleteScoreResult();
                    break;
                case 453:
                	alertDialogs.showConfirm(LanguageStrings.getString(4),
                                LanguageStrings.getString(149));
                    changeState((short) 454, (short) 453);
                    break;
                case 455:
                    photoForm.showHighScoreHelp();
                    changeState((short) 456, (short) 455);
                    break;
                case 457:
                    photoForm.showEnlargedPreview();
                    changeState((short) 458, (short) 457);
                    break;
                case 459:
                	canvas.startImageListing();
                    break;
                case 460:
                	canvas.handleImagesListed();
                    break;
                // Third entry to the list, recorded as 461.
                case 461:
                    returnState = 461;
                    
                    menuScreen.showPictureFiles();

                    changeState((short) 462, (short) 461);
                    break;
                case 463:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106),
                            LanguageStrings.getString(104));
                    changeState((short) 464, (short) 463);
                    break;
                case 465:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(111),
                            LanguageStrings.getString(125));

                    changeState((short) 466, (short) 465);
                    break;
                // Start side of the score deletion. It pairs with 452 and repeats each pass until
                // other code changes the state.
                case 467:
                	photoForm.startDeletingScore();
                    break;
                case 469:
                    alertDialogs.showSingleButtonAlert(LanguageStrings.getString(106),
                            LanguageStrings.getString(147));
                    changeState((short) 470, (short) 469);
                    break;
                // Repaints and nothing else, on every pass while the state is 490. At the default
                // 30 ms that is about 33 repaints per second.
                case 490:
                    canvas.requestRepaint();
                    break;

                // Set by the constructor before the thread starts, so this is the first handler
                // the loop runs.
                case 500:
                	canvas.showStartup();
                	break;
                // 501 to 504 handle results and keys for the startup screens that follow 500. None
                // of them changes state here.
                case 501:
                	canvas.handleStartupResult();
                	break;
                case 502:
                	canvas.handleSiemensLogoKey();
                	break;
                case 503:
                	canvas.handleVelrerixLogoResult();
                	break;
                case 504:
                	canvas.handleVelrerixLogoKey();
                	break;
                }
                } catch (Exception error)
                {
                }

                // The sleep follows every pass, including ones that just changed state. A chained
                // move such as 5 to 213 shows its target one frame later (30 ms by default).
                Thread.sleep(sleepMillis);
            }
        } catch (Exception error)
        {
        }
    }

    /**
     * Returns the MIDlet passed to the constructor.
     */
    public MagicPhoto getMagicPhoto()
    {
        return midlet;
    }

    /**
     * Created in the constructor, so non-null once construction has passed that step.
     */
    public CameraScreen getCanvas()
    {
        return canvas;
    }

	/**
	 * Returns the static store, which is null before initialize().
	 */
	public HighScoreStore getHighScores() {
		return highScores;
	}

	/**
	 * Returns the static nick server, which is null before initialize().
	 */
	public NickServer getNickServer() {
		return nickServer;
	}

	/**
	 * Null until initialize() reaches MmsSender.
	 */
	public MmsSender getMmsSender()
	{
		return mmsSender;
	}
}
