package com.velrerix.magicphoto;

import java.util.Hashtable;

import javax.microedition.lcdui.Item;

import com.velrerix.framework.StateThread;

/**
 * This class handles all the tasks performed by the application that might
 * consume a relatively larger amount of time.
 */
public class ActionThread extends StateThread {

    public static short[] slots = new short[5];

    /** A pointer to the main game controller class */
    private GameController game;
    public static int delay = GameController.defaultFrameDelay;
    boolean running = false;
    Hashtable table = new Hashtable();
    int selection = -1;
    byte pendingCommand = -1;
    private Hashtable registry = new Hashtable();

    /**
     * Constructor
     *
     * @param game
     *            Reference to game controller class
     */
    public ActionThread(GameController game) {
        this.game = game;
        // start() comes last, so game is set before run() reads it.
        start();
    }

    /**
     * Runs the start-up sequence.
     */
    private void connect() throws Exception {
        try {
            // lastResult is static and shared with every StateThread. If this block throws, it
            // keeps the previous task's value, and that value decides the checks below.
            lastResult = game.getFrameworkContext().getStatus();

            // now start music if allowed to
            if (game.getFrameworkContext().isEnabled((byte) 0)) {
                game.startMusic();
            }
        } catch (Exception e1) {
        }

        // Runs even when the status check failed.
        game.initialize();

        // Each load runs only if the step before returned 0. The first non-zero result ends in
        // state 5 and stays in lastResult.
        if (lastResult == 0) {
            lastResult = game.getGameModel().loadSessionList();
            if (lastResult == 0) {
                lastResult = game.getSettings().initStore();
                if (lastResult == 0) {
                    changeState((byte) 4);
                } else {
                    changeState((byte) 5);
                }
            } else {
                changeState((byte) 5);
            }
        } else {
            changeState((byte) 5);
        }
    }

    private void checkStatus() throws Exception {
        lastResult = game.getGameModel().prepareLevel();

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void commitChanges() {
        String profile = PhotoForm.inputField.getString();
        String message = PhotoForm.statusItem.getText();

        //save locally
        lastResult = game.getSettings().saveScore(message, HighScoreStore.score, profile);
        // The save result is overwritten, so only the commit result sets the outcome.
        lastResult = game.getConnection().registerNick(profile);

        if (lastResult == 0) {
            changeState((byte) 4);
        } else if (lastResult == 5 && isActive()) {
            changeState((byte) 3);
        } else {
            changeState((byte) 5);
        }
    }

    private void updateEntry() {
        int score = HighScoreStore.score;
        String profile = PhotoForm.inputField.getString();
        lastResult = game.getConnection().submitScore(profile, score);
        if (lastResult == 0) {
            changeState((byte) 4);
        } else if (lastResult == 5 && isActive()) {
            changeState((byte) 3);
        } else {
            changeState((byte) 5);
        }
    }

    private void sendMessage() {

        String subject = PhotoForm.titleField.getString();
        // The body has the inputField label and value, then the countItem label and text, then the
        // file path, each ending in '\n'.
        String message = ((Item) PhotoForm.inputField).getLabel() + " " + PhotoForm.inputField.getString() + '\n';
        message = message.concat(((Item) PhotoForm.countItem).getLabel() + " " + PhotoForm.countItem.getText());
        message = message + '\n';
        message = message.concat(PhotoForm.filePathField.getString());
        message = message + '\n';

        //add content source
        String templateDirPath = game.getGameModel().getImagePath();

        if (templateDirPath.startsWith("/res/")) {
            lastResult = game.getSession().saveSplash(templateDirPath);
            if (lastResult == 0) {
                lastResult = game.getSession().sendMms(subject, message, "file:///0:/Pictures/splash.jpg");
            } else {
                // After this, the check below asks for state 5 again, which is refused because the
                // state is already 5.
                changeState((byte) 5);
            }
        } else {
            lastResult = game.getSession().sendMms(subject, message, "file:///" + templateDirPath);
        }

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void sendMms() {
        String subject = PhotoForm.titleField.getString();
        String filePath = PhotoForm.filePathField.getString();
        com.siemens.ct.util.midp.logging.Log.log("sendMMSPhoto image path" + game.getGameModel().getImagePath());
        //now send message

        lastResult = game.getSession().sendMms(subject, filePath, "file:///" + game.getGameModel().getImagePath());

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void insertEntry() {
        int memo = game.getGameModel().getScore();
        String profile = PhotoForm.inputField.getString();
        String message = PhotoForm.statusItem.getText();
        lastResult = game.getSettings().saveScore(message, memo, profile);
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void clearForm() {
        lastResult = game.getSettings().saveScore("", 0, "");
        PhotoForm.inputField.setString("");
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void verifyConfig() {
        lastResult = game.getTransitions().openCamera();

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void syncState() {
        lastResult = game.getTransitions().takeSnapshot();

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void flushBuffer() {
        lastResult = game.getTransitions().saveSnapshot();

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void fetchInfo() throws Exception {
        lastResult = game.getGameModel().loadSession();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void sendFileUri() {
        String subject = PhotoForm.titleField.getString();
        String filePath = PhotoForm.filePathField.getString();
        String templateDir = game.photoEditor.selectedTitle;
        String filename = game.photoEditor.selectedEntry;
        String fileUri = "file://".concat(templateDir + filename);
        lastResult = game.getSession().sendMms(subject, filePath, fileUri);
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void prepareDevice() {
        lastResult = game.getGameModel().listDirectory();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void resetSession() {
        lastResult = game.getGameModel().listImages();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    /**
     * Thread run method that executes the required code based on the value
     * of the next state.
     */
    public void run() {
        delay = GameController.defaultFrameDelay;
        // A task that throws ends as failed (5) and the loop goes on; an interrupt ends the thread.
        try {
            while (GameController.currentState > -9999) {

                Thread.sleep(delay);

                // Blocks only while idle. After a task finishes (3, 4 or 5) this returns at once,
                // and changeState(1) is refused until abort() resets to idle. Until then passes
                // repeat every delay ms and do nothing.
                waitWhileIdle();

                // currentState picks the task. Each case runs only if the thread moves from
                // requested to running, so one begin() runs one task. An unknown state leaves the
                // request pending until a known state is set.
                try {
                switch (GameController.currentState) {
                    // 501, 503 and 202 all run connect, 368 and 343 run refreshPhotos, and 460 and
                    // 415 run resetSession.
                    case 501:
                    case 503:
                        if (changeState((byte) 1)) {
                            connect();
                        }
                        break;

                    case 262:
                        if (changeState((byte) 1)) {
                            updateEntry();
                        }
                        break;

                    case 260:
                        if (changeState((byte) 1)) {
                            commitChanges();
                        }
                        break;

                    case 287:
                        if (changeState((byte) 1)) {
                            sendMessage();
                        }
                        break;

                    case 294:
                        if (changeState((byte) 1)) {
                            sendMms();
                        }
                        break;

                    case 390:
                        if (changeState((byte) 1)) {
                            sendFileUri();
                        }
                        break;

                    case 10:
                        if (changeState((byte) 1)) {
                            checkStatus();
                        }
                        break;

                    case 338:
                        if (changeState((byte) 1)) {
                            startSession();
                        }
                        break;

                    case 237:
                        if (changeState((byte) 1)) {
                            pauseSession();
                            // Music pauses whatever pauseSession returned.
                            game.pauseMusic();
                        }
                        break;

                    case 340:
                        if (changeState((byte) 1)) {
                            stopMedia();
                        }
                        break;
                    case 368:
                        if (changeState((byte) 1)) {
                            refreshPhotos();
                        }
                        break;

                    case 153:
                        if (changeState((byte) 1)) {
                            prepareDevice();
                        }
                        break;

                    case 358:
                        if (changeState((byte) 1)) {
                            savePhoto();
                            // selected returns to 0 after the list changes, so it cannot point
                            // past a shorter list.
                            PhotoScreen.selected = 0;
                        }
                        break;

                    case 241:
                        if (changeState((byte) 1)) {
                            fetchInfo();
                        }
                        break;

                    case 280:
                        if (changeState((byte) 1)) {
                            verifyConfig();
                        }
                        break;

                    case 202:
                        if (changeState((byte) 1)) {
                            connect();
                        }
                        break;

                    case 452:
                        if (changeState((byte) 1)) {
                            clearForm();
                        }
                        break;

                    case 343:
                        if (changeState((byte) 1)) {
                            refreshPhotos();
                        }
                        break;

                    case 460:
                        if (changeState((byte) 1)) {
                            resetSession();
                        }
                        break;

                    case 361:
                        if (changeState((byte) 1)) {
                            deletePhoto();
                            PhotoScreen.selected = 0;
                        }
                        break;

                    case 405:
                        if (changeState((byte) 1)) {
                            syncState();
                        }
                        break;

                    case 415:
                        if (changeState((byte) 1)) {
                            resetSession();
                        }
                        break;

                    case 418:
                        if (changeState((byte) 1)) {
                            clearPhotos();
                        }
                        break;

                    case 428:
                        if (changeState((byte) 1)) {
                            flushBuffer();
                        }
                        break;

                    case 319:
                        if (changeState((byte) 1)) {
                            insertEntry();
                        }
                        break;

                    case 336:
                        if (changeState((byte) 1)) {
                            // The screenshot is captured only when ScreenshotFiles.ready is
                            // set, and always before the session closes.
                            if (ScreenshotFiles.ready) {
                                game.getResultStore().captureScreenshot();

                            }
                            closeSession();
                        }

                        break;

                    case 231:
                        if (changeState((byte) 1)) {
                            openStore();
                        }
                        break;

                    case 434:
                        if (changeState((byte) 1)) {
                            takePhoto();
                        }
                        break;

                    case 437:
                        if (changeState((byte) 1)) {
                            browseAlbum();
                        }
                        break;

                    default:
                        break;
                }
                } catch (Exception e) {
                    changeState((byte) 5);
                }
            }
        } catch (Exception e) {
        }
    }

    private void pauseSession() {
        lastResult = game.getFrameworkContext().pause();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    /**
     * Closes the session.
     */
    private void closeSession() {
        lastResult = game.getFrameworkContext().closeSession();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void openStore() throws Exception {
        lastResult = game.getGameModel().saveSession();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void startSession() {
        lastResult = game.getFrameworkContext().openSession();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void stopMedia() {
        lastResult = game.getSelection().loadPreview();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void refreshPhotos() {
        // The list is emptied before the scan, so entries from the last scan are not kept.
        PhotoScreen.photos.removeAllElements();
        lastResult = game.resultStore.scanPhotos();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void savePhoto() {
        // Reads the name at selected before resetting it. An empty list throws here, and run ends
        // the task as failed.
        lastResult = game.resultStore.deletePhoto((String) PhotoScreen.photos.elementAt(PhotoScreen.selected));
        PhotoScreen.selected = 0;
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void deletePhoto() {
        lastResult = game.resultStore.cleanupFiles();
        PhotoScreen.selected = 0;
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void clearPhotos() {
        lastResult = game.resultStore.saveNextPhoto();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void takePhoto() {
        lastResult = game.gameModel.exportImage();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void browseAlbum() {
        lastResult = game.gameModel.installRingtone();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }
}
