package com.velrerix.magicphoto;

import javax.microedition.midlet.MIDlet;

public class MagicPhoto extends MIDlet {
    private GameController game;
    public static String version = null;
    private boolean active = false;

    public MagicPhoto() {
        try {
            version = getAppProperty("MIDlet-Version");
            // Cuts the version at the first "LG", so "1.2.0LG" becomes "1.2.0". Without a
            // MIDlet-Version property the call throws and version stays null.
            int suffixIndex = version.indexOf("LG");
            if (suffixIndex != -1) {
                version = version.substring(0, suffixIndex);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called when the MIDLet is started.
     */
    public void startApp() {
        try {
            if (game == null) {
                game = new GameController(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called when the MIDLet is paused.
     */
    public void pauseApp() {
    }

    /**
     * Called when the MIDLet is destroyed.
     */
    public void destroyApp(boolean unconditional) {
        try {
            // -9999 ends ActionThread's loop, which runs while the state is above it. join then
            // waits for mainThread to finish.
            game.changeState(GameController.stopState, GameController.currentState);
            if (game.mainThread != null) {
                game.mainThread.join();
            }
        } catch (Exception e) {
            notifyDestroyed();
        }
    }

    /**
     * Called when the Application wants to quit.
     */
    public void quit() {
        try {
            destroyApp(false);
            // inform app management system that MIDlet has exited
            notifyDestroyed();
        } catch (Exception ex) {
        }
    }
}
