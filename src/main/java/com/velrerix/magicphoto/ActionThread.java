/*
 * Runs the application's slow jobs on a background thread, one at a time, using the StateThread
 * handshake. Another thread calls begin() to move the state from idle (6) to requested (0). run()
 * then wakes, reads GameController.currentState and, if changeState(1) succeeds, runs the task
 * mapped to that screen state. Each task stores its code in the shared static lastResult and
 * finishes in 4 on a zero code or 5 otherwise; the two score-upload tasks can also end in 3 when a
 * cancel was requested. The caller collects the outcome with takeResult(), which puts the thread
 * back to idle.
 */
package com.velrerix.magicphoto;

import java.util.Hashtable;

import com.velrerix.framework.StateThread;

/**
 * This class handles all the tasks performed by the application that might
 * consume a relatively larger amount of time.
 */
public class ActionThread extends StateThread {

    public static short[] slots = new short[5];

    /** A pointer to the main game controller class */
    private GameController game;
    /**
     * Pause in milliseconds before each pass of run(); it is static, so every instance shares it.
     */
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
        // game is assigned before start() so that run() never sees it unset. The new thread sleeps
        // and then blocks in waitWhileIdle(), because the state starts at idle.
        this.game = game;
        start();
    }

    /**
     * Runs the start-up sequence.
     */
    private void startUp() throws Exception {
        // An exception while loading options or starting music is swallowed and start-up goes on.
        // In that case lastResult keeps whatever value it held before, and the checks below act on
        // that value.
        try {
            lastResult = game.getOptions().load();

            // now start music if allowed to
            if (game.getOptions().isEnabled((byte) 0)) {
                game.startMusic();
            }
        } catch (Exception e1) {
        }

        // initialize() runs whatever the options load returned, before any result is checked.
        game.initialize();

        // Each later step runs only if the step before returned 0. For example, if loadSessionList
        // returns a non-zero code, initStore is skipped, lastResult keeps that code and the task
        // ends as failed (5).
        if (lastResult == 0) {
            lastResult = game.getGameModel().loadSessionList();
            if (lastResult == 0) {
                lastResult = game.getHighScores().initStore();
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

    /**
     * Follows the pattern of most tasks here: the model's code goes into lastResult, 0 ends in 4
     * and anything else ends in 5.
     */
    private void prepareLevel() throws Exception {
        lastResult = game.getGameModel().prepareLevel();

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void saveScoreAndRegisterNick() {
        String nick = PhotoForm.nicknameField.getString();
        String message = PhotoForm.levelItem.getText();

        //save locally
        lastResult = game.getHighScores().saveScore(message, HighScoreStore.score, nick);
        // Only the registerNick code decides the outcome and stays in lastResult; the local save
        // is still attempted first.
        lastResult = game.getNickServer().registerNick(nick);

        if (lastResult == 0) {
            changeState((byte) 4);
        } else if (lastResult == 5 && isCancelRequested()) {
            changeState((byte) 3);
        } else {
            changeState((byte) 5);
        }
    }

    private void submitScore() {
        // The score is read from HighScoreStore.score, whereas saveLocalScore reads it from the
        // game model.
        int score = HighScoreStore.score;
        String nick = PhotoForm.nicknameField.getString();
        lastResult = game.getNickServer().submitScore(nick, score);
        if (lastResult == 0) {
            changeState((byte) 4);
        } else if (lastResult == 5 && isCancelRequested()) {
            changeState((byte) 3);
        } else {
            changeState((byte) 5);
        }
    }

    private void sendRecommendMms() {

        String subject = PhotoForm.subjectField.getString();
        // The body has the nicknameField label and value, then the scoreItem label and text, then the
        // file path, each ending in '\n'.
        String message = PhotoForm.nicknameField.getLabel() + " " + PhotoForm.nicknameField.getString() + '\n';
        message = message.concat(PhotoForm.scoreItem.getLabel() + " " + PhotoForm.scoreItem.getText());
        message = message + '\n';
        message = message.concat(PhotoForm.messageField.getString());
        message = message + '\n';

        //add content source
        String imagePath = game.getGameModel().getImagePath();

        // A path under "/res/" names a bundled resource rather than a file, so saveSplash is
        // called on it first.
        if (imagePath.startsWith("/res/")) {
            lastResult = game.getMmsSender().saveSplash(imagePath);
            if (lastResult == 0) {
                // After saveSplash succeeds, the attachment is sent from this fixed file URI. If
                // the save fails, nothing is sent and the task ends as failed.
                lastResult = game.getMmsSender().sendMms(subject, message, "file:///0:/Pictures/splash.jpg");
            } else {
                changeState((byte) 5);
            }
        } else {
            lastResult = game.getMmsSender().sendMms(subject, message, "file:///" + imagePath);
        }

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void sendPhotoMms() {
        String subject = PhotoForm.subjectField.getString();
        // The messageField text goes in as sendMms's second argument, the slot that carries the
        // body in sendRecommendMms.
        String filePath = PhotoForm.messageField.getString();
        com.siemens.ct.util.midp.logging.Log.log("sendMMSPhoto image path" + game.getGameModel().getImagePath());
        //now send message

        lastResult = game.getMmsSender().sendMms(subject, filePath, "file:///" + game.getGameModel().getImagePath());

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void saveLocalScore() {
        int score = game.getGameModel().getScore();
        String nick = PhotoForm.nicknameField.getString();
        String message = PhotoForm.levelItem.getText();
        lastResult = game.getHighScores().saveScore(message, score, nick);
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void clearHighScore() {
        lastResult = game.getHighScores().saveScore("", 0, "");
        PhotoForm.nicknameField.setString("");
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void openCamera() {
        lastResult = game.getCanvas().openCamera();

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void takeSnapshot() {
        lastResult = game.getCanvas().takeSnapshot();

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void saveSnapshot() {
        lastResult = game.getCanvas().saveSnapshot();

        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void loadSession() throws Exception {
        lastResult = game.getGameModel().loadSession();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void sendScreenshotMms() {
        String subject = PhotoForm.subjectField.getString();
        String filePath = PhotoForm.messageField.getString();
        String folderPath = game.photoForm.selectedFolder;
        String filename = game.photoForm.selectedFileName;
        String fileUri = "file://".concat(folderPath + filename);
        lastResult = game.getMmsSender().sendMms(subject, filePath, fileUri);
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void listDirectory() {
        lastResult = game.getGameModel().listDirectory();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void listImages() {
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
        // Reset on entry, so the first pass uses the default pause whatever delay held before.
        delay = GameController.defaultFrameDelay;
        // A task that throws ends as failed (5) and the loop goes on; an interrupt ends the thread.
        try {
            // The loop runs as long as the controller's state stays above stopState; it is checked
            // once per pass.
            while (GameController.currentState > GameController.stopState) {

                // An InterruptedException from sleep, or from the wait inside waitWhileIdle, goes
                // to the outer catch and ends the thread.
                Thread.sleep(delay);

                // Blocks only while idle. After a task finishes (3, 4 or 5) this returns at once,
                // and changeState(1) is refused until takeResult() resets to idle. Until then passes
                // repeat every delay ms and do nothing.
                waitWhileIdle();

                try {
                // The screen state, not this thread's own state, picks the task. changeState(1)
                // succeeds only from 0, so each begin() runs at most one task.
                switch (GameController.currentState) {
                    // 501, 503 and 202 all run startUp, 368 and 343 run refreshPhotos, and 460 and
                    // 415 run listImages.
                    case 501:
                    case 503:
                        if (changeState((byte) 1)) {
                            startUp();
                        }
                        break;

                    case 262:
                        if (changeState((byte) 1)) {
                            submitScore();
                        }
                        break;

                    case 260:
                        if (changeState((byte) 1)) {
                            saveScoreAndRegisterNick();
                        }
                        break;

                    case 287:
                        if (changeState((byte) 1)) {
                            sendRecommendMms();
                        }
                        break;

                    case 294:
                        if (changeState((byte) 1)) {
                            sendPhotoMms();
                        }
                        break;

                    case 390:
                        if (changeState((byte) 1)) {
                            sendScreenshotMms();
                        }
                        break;

                    case 10:
                        if (changeState((byte) 1)) {
                            prepareLevel();
                        }
                        break;

                    case 338:
                        if (changeState((byte) 1)) {
                            openOptionsStore();
                        }
                        break;

                    case 237:
                        if (changeState((byte) 1)) {
                            saveOptions();
                            // Music pauses whatever saveOptions returned.
                            game.pauseMusic();
                        }
                        break;

                    case 340:
                        if (changeState((byte) 1)) {
                            loadPreview();
                        }
                        break;
                    case 368:
                        if (changeState((byte) 1)) {
                            refreshPhotos();
                        }
                        break;

                    case 153:
                        if (changeState((byte) 1)) {
                            listDirectory();
                        }
                        break;

                    case 358:
                        if (changeState((byte) 1)) {
                            deleteSelectedPhoto();
                            // Resetting selected here keeps the index inside a list that shrank by
                            // one; it is skipped if deleteSelectedPhoto throws.
                            PhotoScreen.selected = 0;
                        }
                        break;

                    case 241:
                        if (changeState((byte) 1)) {
                            loadSession();
                        }
                        break;

                    case 280:
                        if (changeState((byte) 1)) {
                            openCamera();
                        }
                        break;

                    case 202:
                        if (changeState((byte) 1)) {
                            startUp();
                        }
                        break;

                    case 452:
                        if (changeState((byte) 1)) {
                            clearHighScore();
                        }
                        break;

                    case 343:
                        if (changeState((byte) 1)) {
                            refreshPhotos();
                        }
                        break;

                    case 460:
                        if (changeState((byte) 1)) {
                            listImages();
                        }
                        break;

                    case 361:
                        if (changeState((byte) 1)) {
                            deleteAllPhotos();
                            PhotoScreen.selected = 0;
                        }
                        break;

                    case 405:
                        if (changeState((byte) 1)) {
                            takeSnapshot();
                        }
                        break;

                    case 415:
                        if (changeState((byte) 1)) {
                            listImages();
                        }
                        break;

                    case 418:
                        if (changeState((byte) 1)) {
                            savePhotoToGallery();
                        }
                        break;

                    case 428:
                        if (changeState((byte) 1)) {
                            saveSnapshot();
                        }
                        break;

                    case 319:
                        if (changeState((byte) 1)) {
                            saveLocalScore();
                        }
                        break;

                    case 336:
                        if (changeState((byte) 1)) {
                            // The screenshot is captured only when ScreenshotFiles.canCapture is
                            // set, and always before the session closes.
                            if (ScreenshotFiles.canCapture) {
                                game.getScreenshotFiles().captureScreenshot();

                            }
                            // closeOptionsStore alone decides the outcome. captureScreenshot's
                            // return value is not checked, but an exception from it skips the
                            // close and ends the task as failed.
                            closeOptionsStore();
                        }

                        break;

                    case 231:
                        if (changeState((byte) 1)) {
                            saveSession();
                        }
                        break;

                    case 434:
                        if (changeState((byte) 1)) {
                            exportWallpaper();
                        }
                        break;

                    case 437:
                        if (changeState((byte) 1)) {
                            installRingtone();
                        }
                        break;

                    // For screen states without a task, a begin() request stays at 0 until
                    // currentState changes to one that has a case.
                    default:
                        break;
                }
                } catch (Exception e) {
                    // The change to 5 is accepted only from state 1 or 2. If the task already
                    // reached 4 or 5 before throwing, the call is refused and the earlier outcome
                    // stands.
                    changeState((byte) 5);
                }
            }
        } catch (Exception e) {
        }
    }

    private void saveOptions() {
        lastResult = game.getOptions().save();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    /**
     * Closes the options store.
     */
    private void closeOptionsStore() {
        lastResult = game.getOptions().closeSession();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void saveSession() throws Exception {
        lastResult = game.getGameModel().saveSession();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void openOptionsStore() {
        lastResult = game.getOptions().openSession();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    private void loadPreview() {
        lastResult = game.getPhotoScreen().loadPreview();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void refreshPhotos() {
        // The shared photo list is cleared before the scan, the same order loadPreview uses.
        PhotoScreen.photos.removeAllElements();
        lastResult = game.screenshotFiles.scanPhotos();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void deleteSelectedPhoto() {
        // Reads the name at selected before resetting it. An empty list throws here, and run ends
        // the task as failed.
        lastResult = game.screenshotFiles.deletePhoto((String) PhotoScreen.photos.elementAt(PhotoScreen.selected));
        PhotoScreen.selected = 0;
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void deleteAllPhotos() {
        // selected returns to 0 whatever the cleanup returned.
        lastResult = game.screenshotFiles.cleanupFiles();
        PhotoScreen.selected = 0;
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void savePhotoToGallery() {
        // Like the other tasks, the store's code is kept in lastResult for getLastResult() and
        // mapped to 4 or 5.
        lastResult = game.screenshotFiles.saveNextPhoto();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void exportWallpaper() {
        lastResult = game.gameModel.exportImage();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    /**
     * This method and the public ones above are public, but their changeState(4 or 5) calls
     * succeed only while the state is 1 or 2. Called outside run(), they store lastResult but
     * leave the state unchanged.
     */
    public void installRingtone() {
        lastResult = game.gameModel.installRingtone();
        if (lastResult == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }
}
