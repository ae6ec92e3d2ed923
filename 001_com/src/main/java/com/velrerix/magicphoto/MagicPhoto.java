package com.velrerix.magicphoto;

import javax.microedition.midlet.MIDlet;

public final class MagicPhoto extends MIDlet {

	private GameEngine screen;
	public static String version = null;

	public MagicPhoto() {
		try {
			version = getAppProperty("MIDlet-Version");
			// Keeps the version text before the first "LG", e.g. "1.0.2LG" becomes "1.0.2". A
			// missing property leaves version null.
			int dashIndex = version.indexOf("LG");
			if (dashIndex != -1)
				version = version.substring(0, dashIndex);
		} catch (Exception e) {

		}
	}

	public void startApp() {
		try {
			// startApp can be called again after a pause; the engine is created only once.
			if (screen == null) {
				screen = new GameEngine(this);
			}

		} catch (Exception e) {
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		try {
			// Waits for the game thread to finish after changeState. Any exception falls through
			// to quit().
			screen.changeState((short) -9999, GameEngine.state);

			if (screen.thread != null) {
				screen.thread.join();
			}
		} catch (Exception e) {
			quit();
		}
	}

	public void quit() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception e) {
		}
	}
}
