package com.velrerix.magicphoto;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Owns the screens, dialogs and shared game objects, and drives them from a single background
 * thread that polls the static state. Other code moves the state through changeState.
 */
public final class GameEngine implements Runnable {

	public MagicPhoto midlet;
	public Thread thread = null;
	public Display display = null;
	public static short savedState = -1000;
	private CameraScreen screens;
	public static SlidingPuzzle gameData;
	public static ScoreStore userData;
	public static NickServer resources;
	private CancelToken ui;
	private Player player;
	private com.velrerix.framework.Settings config;
	private MmsSender mmsSender;
	/**
	 * Shared by all code through the static field. Only changeState and direct writes change it.
	 */
	public static short state = -999;
	private static long startTime;
	public static short lastScreen = -1000;
	public static boolean ready = false;
	public int counter;
	public MenuScreen menuScreen;
	public static int frameDelay = 30;
	public static int sleepInterval = frameDelay;
	public static boolean initialized = false;
	public PhotoForm imageScreen;
	private DialogManager dialogs;
	public PhotoFileManager itemList;
	public FrameList gallery;
	public TextField textField;
	private com.velrerix.framework.utils.Strings utils;
	public byte mode;
	Camera camera;
	public static Image startIcon;
	public boolean muted = false;
	public boolean active;
	public static Image quitIcon;
	public static Image aboutIcon;
	public static Image helpIcon;
	public static Image settingsIcon;
	public static Image highscoreIcon;
	public static Image appIcon;
	public static Image filesystemIcon;
	public static Image resumeIcon;
	public static Image saveIcon;
	public static Image previewIcon;
	public static Image showAFriendIcon;
	public static Image cameraIcon;
	public static Image sendPhotoIcon;
	public static Image continueIcon;
	public static Image restartIcon;
	public static Image ccIcon;
	public static Image triangleImage;

	public GameEngine(MagicPhoto midlet) throws Exception {
		textField = null;
		this.midlet = midlet;
		ui = new CancelToken(this);
		display = Display.getDisplay(midlet);
		// Passing the current state as old_state makes this first move to 500 succeed. It must
		// happen before the thread starts so the loop's first tick sees 500, not the initial -999.
		changeState((short) 500, state);
		thread = new Thread(this);
		screens = new CameraScreen(this);
		config = new com.velrerix.framework.Settings();
		// Started last because run() uses screens and config from its first tick.
		thread.start();
	}

	/**
	 * Order matters for failure. Any exception stops loading at that point and is swallowed. If a
	 * constructor above fails, initialized stays false. If an icon fails, initialized and
	 * PhotoFileManager.enabled are already true, but that icon and all icons after it stay null.
	 */
	public void loadResources() {
		try {
			triangleImage = Image.createImage("/res/triangle.png");
			utils = com.velrerix.framework.utils.Strings.getInstance();
			itemList = new PhotoFileManager(this);
			gallery = new FrameList(this);
			camera = new Camera(this);
			menuScreen = new MenuScreen(this);
			imageScreen = new PhotoForm(this);
			dialogs = new DialogManager(this);
			gameData = new SlidingPuzzle(this);
			mode = 0;
			mmsSender = new MmsSender();
			userData = new ScoreStore();
			resources = new NickServer(this);
			// Field limited to 15 characters. Constraint 0 is TextField.ANY.
			textField = new TextField(com.velrerix.framework.utils.Strings.get(37), null, 15, 0);
			initialized = true;
			// Arms the one-shot branch in state 332.
			PhotoFileManager.enabled = true;
			startIcon = Image.createImage("/res/start.png");
			quitIcon = Image.createImage("/res/quit.png");
			aboutIcon = Image.createImage("/res/about.png");
			helpIcon = Image.createImage("/res/help.png");
			settingsIcon = Image.createImage("/res/settings.png");
			highscoreIcon = Image.createImage("/res/highscore.png");
			appIcon = Image.createImage("/res/appicon.png");
			filesystemIcon = Image.createImage("/res/filesystem.png");
			resumeIcon = Image.createImage("/res/resume.png");
			saveIcon = Image.createImage("/res/save.png");
			previewIcon = Image.createImage("/res/preview.png");
			showAFriendIcon = Image.createImage("/res/showafriend.png");
			cameraIcon = Image.createImage("/res/camera.png");
			sendPhotoIcon = Image.createImage("/res/send-photo.png");
			continueIcon = Image.createImage("/res/continue.png");
			restartIcon = Image.createImage("/res/restart.png");
			ccIcon = Image.createImage("/res/CCicon.png");
		} catch (Exception e) {
		}
	}

	public com.velrerix.framework.Settings getConfig() {
		return config;
	}

	public CancelToken getUi() {
		return ui;
	}

	public Display getDisplay() {
		return display;
	}

	public FrameList getGallery() {
		return gallery;
	}

	public PhotoFileManager getItemList() {
		return itemList;
	}

	/**
	 * Plays only while the camera screen is shown. A new Player replaces the field on every call.
	 * When muted it is created but never prefetched or started.
	 */
	public void playMusic() {
		try {
			if (((Displayable) screens).isShown()) {
				player = Manager.createPlayer("/res/techfoto.mid");
				if (!muted) {
					player.prefetch();
					player.start();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The field is cleared only if stop() succeeds or there was no player. If stop() throws, the
	 * old reference is kept.
	 */
	public void stopMusic() {
		try {
			if (player != null)
				player.stop();
			player = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Stops only when setting 0 is disabled. Unlike stopMusic, the player reference is kept.
	 */
	public void pauseMusic() {
		// lastScreen is recorded before the shared select prompt opens, so later states can tell
		// which of 157, 425 or 461 led there.
		try {
			if (!config.isEnabled((byte) 0) && player != null)
				player.stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Compare-and-set on the shared state: the move happens only if the state still equals
	 * old_state. Callers pass the state they are handling, so if another thread has already moved
	 * the machine on, the stale transition is dropped and returns false. The timer restarts only
	 * on a successful move.
	 */
	synchronized boolean changeState(short new_state, short old_state) {
		if (old_state == state) {
			state = new_state;
			resetTimer();
			return true;
		} else {
			return false;
		}
	}

	public static SlidingPuzzle getGameData() {
		return gameData;
	}

	/**
	 * Restarted by every successful changeState, so elapsedTime measures time spent in the current
	 * state.
	 */
	public static void resetTimer() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Milliseconds since the last resetTimer, for example 1500 when the state changed 1.5 s ago.
	 */
	public static long elapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	public void run() {
		try {
			// The per-tick sleep is reset to frameDelay each time the loop starts.
			GameEngine.sleepInterval = GameEngine.frameDelay;
			// state machine: each state runs its handler and usually moves on to the next state
			while (state > -9999) {
				// A case that does not call changeState runs its handler again on every tick until
				// something else moves the state. Unlisted states fall to default and just idle.
				switch (state) {
				case 5:
					if (gameData.sessions.size() > 0)
						changeState((short) 213, (short) 5);
					else
						changeState((short) 220, (short) 5);
					break;

				case 9:
					screens.handleState9();
					counter = 0;
					break;

				case 10:
					screens.handleDisplayTick();
					break;

				case 33:
					imageScreen.handleState33();
					break;

				case 35:
					menuScreen.handleState35();
					break;

				case 129:
					screens.handleState129();
					break;

				case 152:
					screens.handleState152();
					break;

				// mode is reset to 0 before the handler runs. States 420 and 443 set it to 1.
				case 153:
					screens.onSendOpen();
					break;

				case 157:
					lastScreen = 157;
					menuScreen.showSelectPrompt2();
					changeState((short) 158, (short) 157);
					break;

				case 159:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(88), com.velrerix.framework.utils.Strings.get(60));
					changeState((short) 160, (short) 159);
					break;

				// The game data is marked before the repaint is requested, so the repaint already
				// sees the mark.
				case 162:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(79), com.velrerix.framework.utils.Strings.get(79));
					changeState((short) 339, (short) 162);
					// A name already in the session table shows the no-items dialog and leaves the
					// state unchanged. Otherwise at most 5 sessions are allowed: with 0 to 4
					// stored it goes on to 230, and with 5 or more to the confirm at 441.
					break;

				case 163:
					dialogs.handleState163();
					// A score of zero or less shows an alert and jumps to 445. The early break
					// also skips the vibration and handleState246.
					break;

				// A complete puzzle goes to 33, otherwise to 249.
				case 165:
					imageScreen.handleState165();
					break;

				case 167:
					// With no positive score this alerts and goes to 254. Otherwise the input is
					// prefilled with the stored nick before the count input opens at 255.
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86),
							com.velrerix.framework.utils.Strings.get(114) + "! (" + gameData.getImagePath() + ")");
					changeState((short) 168, (short) 167);
					break;

				case 202:
					screens.handleState202();
					break;

				case 203:
					screens.handleState203();
					break;

				case 205:
					dialogs.handleState205();
					break;

				case 207:
					menuScreen.handleState207();
					break;

				case 209:
					imageScreen.handleState209();
					break;

				case 211:
					imageScreen.handleState211();
					break;

				case 213:
					counter = 0;
					menuScreen.showSettingsMenu();
					break;

				case 218:
					menuScreen.handleState218();
					break;

				case 220:
					menuScreen.handleState220();
					break;

				case 222:
					menuScreen.handleState222();
					break;

				case 224:
					mode = 0;
					menuScreen.handleState224();
					break;

				case 226:
					screens.onSizeOpen();
					break;

				case 227:
					screens.handleState227();
					break;

				case 228:
					imageScreen.showDefaultInput();
					break;

				case 230:
					screens.handleState230();
					break;

				case 231:
					screens.handleState231();
					break;

				case 233:
					camera.setCapturing(true);
					break;

				case 234:
					camera.setCapturing(false);
					break;

				// One-shot branch: the first pass after loadResources goes to 334 and clears the
				// flag. Every later pass goes to 342. The flag is cleared even if the changeState
				// call loses the race.
				case 235:
					camera.releaseCamera();
					break;

				case 236:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(33), com.velrerix.framework.utils.Strings.get(88));
					changeState((short) 207, (short) 236);
					break;

				case 237:
					// Each pair of states shares one handler.
					camera.handleState237();
					break;

				case 239:
					getGameData().marked = true;
					screens.requestRepaint();
					screens.handleState239();
					break;

				case 240:
					screens.checkDisplay();
					break;

				case 241:
					screens.handleState241();
					counter = 0;
					break;

				case 242:
					if (gameData.getSessionIds().containsKey(gameData.getSessionName()) == true) {
						dialogs.showNoItems();
					} else {
						if (getGameData().getSessionIds().size() < 5) {
							changeState((short) 230, (short) 242);
						} else {
							changeState((short) 441, (short) 242);
						}
					}
					break;

				case 244:
					// An index past the last stray file shows nothing, and the state does not
					// change.
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(6), com.velrerix.framework.utils.Strings.get(115));
					changeState((short) 245, (short) 244);
					break;

				case 246:
					if (getGameData().getScore() <= 0) {
						dialogs.showAlert(com.velrerix.framework.utils.Strings.get(0), com.velrerix.framework.utils.Strings.get(94));
						changeState((short) 445, (short) 246);
						break;
					}
					// Vibrates for 500 ms, only when setting 2 is enabled.
					if (config.isEnabled((byte) 2))
						display.vibrate(500);
					// FrameList.selectedIndex must be within FrameList.items here. An out-of-range
					// index throws and ends the run loop.
					screens.handleState246();
					break;

				case 247:
					screens.handleShotChoice();
					break;

				case 248:
					if (gameData.isComplete())
						changeState((short) 33, (short) 248);
					else
						changeState((short) 249, (short) 248);
					break;

				case 249:
					menuScreen.handleState249();
					break;

				case 251:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(6), com.velrerix.framework.utils.Strings.get(115));
					changeState((short) 252, (short) 251);
					break;

				case 253:
					if (ScoreStore.score <= 0) {
						dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86), com.velrerix.framework.utils.Strings.get(89));
						changeState((short) 254, (short) 253);
					} else {
						PhotoForm.input.setString(ScoreStore.nick);
						changeState((short) 255, (short) 253);
					}
					break;

				case 255:
					// Pure forward to 379, with no handler of its own.
					imageScreen.showCountInput();
					changeState((short) 256, (short) 255);
					break;

				case 257:
					menuScreen.showMainMenu();
					changeState((short) 258, (short) 257);
					break;

				case 259:
					screens.showCapture();
					break;

				case 260:
					screens.handleModeChoice();
					break;

				case 261:
					screens.handleState261();
					break;

				case 262:
					// sessionNames must be non-empty here. Vector.lastElement throws on an empty
					// vector, which would end the run loop.
					screens.onCameraSetup();
					break;

				case 263:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(88), com.velrerix.framework.utils.Strings.get(30));
					changeState((short) 264, (short) 263);
					break;

				case 265:
					imageScreen.handleState265();
					changeState((short) 266, (short) 265);
					break;

				case 267:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(4),
							com.velrerix.framework.utils.Strings.get(43).concat(". ")
									.concat(com.velrerix.framework.utils.Strings.get(45)));
					changeState((short) 268, (short) 267);
					break;

				case 269:
					imageScreen.handleState269();
					changeState((short) 270, (short) 269);
					break;

				case 271:
					imageScreen.handleState271();
					changeState((short) 272, (short) 271);
					break;

				case 273:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(4), "Registration not successful");
					changeState((short) 274, (short) 273);
					break;

				case 275:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(4), com.velrerix.framework.utils.Strings.get(54));
					changeState((short) 276, (short) 275);
					break;

				case 277:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(4), com.velrerix.framework.utils.Strings.get(54));
					changeState((short) 278, (short) 277);
					break;

				case 279:
					screens.handleState279();
					break;

				case 280:
					screens.onPreviewOpen();
					break;

				case 281:
					screens.onListOpen();
					break;

				case 282:
					imageScreen.handleSelectState(gameData.getImagePath());
					changeState((short) 283, (short) 282);
					break;

				case 284:
					imageScreen.handleState284();
					changeState((short) 285, (short) 284);
					break;

				case 286:
					imageScreen.returnToPrevious();
					break;

				case 287:
					imageScreen.handleCancelState();
					break;

				case 288:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(80));
					changeState((short) 323, (short) 288);
					break;

				case 289:
					imageScreen.handleSelectState(gameData.getImagePath());
					changeState((short) 290, (short) 289);
					break;

				case 291:
					imageScreen.handleState291();
					changeState((short) 292, (short) 291);
					break;

				case 293:
					imageScreen.returnToPrevious();
					changeState((short) 294, (short) 293);
					break;

				case 294:
					imageScreen.handleCancelState();
					break;

				case 295:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(80));
					changeState((short) 324, (short) 295);
					break;

				case 296:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(77));
					changeState((short) 297, (short) 296);
					break;

				case 298:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(77));
					changeState((short) 299, (short) 298);
					break;

				case 300:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(78));
					changeState((short) 301, (short) 300);
					break;

				case 302:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(78));
					changeState((short) 303, (short) 302);
					break;

				case 304:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(81));
					changeState((short) 305, (short) 304);
					break;

				case 306:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(81));
					changeState((short) 307, (short) 306);
					break;

				case 308:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(81));
					changeState((short) 309, (short) 308);
					break;

				case 310:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(85));
					changeState((short) 311, (short) 310);
					break;

				case 312:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(85));
					changeState((short) 313, (short) 312);
					break;

				case 314:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(85));
					changeState((short) 315, (short) 314);
					break;

				case 316:
					imageScreen.handleQualityState();
					changeState((short) 317, (short) 316);
					break;

				case 318:
					imageScreen.handleOkState();
					break;

				case 319:
					imageScreen.handleState319();
					break;

				case 321:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(77));
					changeState((short) 322, (short) 321);
					break;

				case 325:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(80));
					changeState((short) 339, (short) 325);
					break;

				case 326:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(82));
					changeState((short) 327, (short) 326);
					break;

				case 328:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(82));
					changeState((short) 329, (short) 328);
					break;

				case 330:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86), com.velrerix.framework.utils.Strings.get(90));
					changeState((short) 331, (short) 330);
					break;

				case 332:
					if (PhotoFileManager.enabled) {
						changeState((short) 334, (short) 332);
						PhotoFileManager.enabled = false;
					} else {
						changeState((short) 342, (short) 332);
					}
					screens.requestRepaint();
					break;

				case 334:
					screens.handleState334();
					break;

				case 335:
					screens.handleState335();
					break;

				case 336:
					screens.handlePreviewChoice();
					break;

				case 337:
					screens.handleState337();
					break;

				case 338:
					screens.handleState338();
					break;

				case 339:
					screens.onFilterOpen();
					break;

				case 340:
					screens.handleFilterChoice();
					break;

				case 341:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(88), com.velrerix.framework.utils.Strings.get(96));
					changeState((short) 224, (short) 341);
					break;

				case 342:
				case 367:
					screens.handleEffectChoice();
					break;

				case 343:
				case 368:
					screens.handleSizeChoice();
					break;

				case 344:
				case 369:
					screens.handleListChoice();
					break;

				case 345:
					dialogs.handleState345();
					break;

				case 349:
					menuScreen.handleState349();
					break;

				case 354:
					dialogs.showProgress();
					break;

				case 356:
					screens.handleState356();
					break;

				case 357:
					screens.onTimerOpen();
					break;

				case 358:
					screens.handleTimerChoice();
					break;

				case 360:
					screens.onCountdownOpen();
					break;

				case 361:
					screens.handleCountdownChoice();
					break;

				case 362:
					screens.handleState362();
					break;

				case 364:
					dialogs.handleState364();
					break;

				case 366:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(88), com.velrerix.framework.utils.Strings.get(96));
					changeState((short) 224, (short) 366);
					break;

				case 371:
					dialogs.showList();
					break;

				case 373:
					if (dialogs.selectedIndex <= itemList.strayFiles.size() - 1)
						dialogs.showItem((String) itemList.strayFiles.elementAt(
										dialogs.selectedIndex));
					break;

				case 375:
					screens.refresh();
					break;

				case 376:
					screens.handleBackKey();
					break;

				case 377:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(82));
					changeState((short) 378, (short) 377);
					break;

				case 379:
					dialogs.closeDialog();
					break;

				case 383:
					screens.handleState383();
					break;

				case 384:
					screens.handleListKey();
					break;

				case 385: {
					String item = (String) FrameList.items.elementAt(FrameList.selectedIndex);
					imageScreen.handleSelectState(item);
					changeState((short) 386, (short) 385);
					break;
				}

				case 387:
					imageScreen.handleState387();
					changeState((short) 388, (short) 387);
					break;

				case 389:
					imageScreen.returnToPrevious();
					break;

				case 390:
					imageScreen.handleCancelState();
					break;

				case 391:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(80));
					changeState((short) 325, (short) 391);
					break;

				case 392:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(87), com.velrerix.framework.utils.Strings.get(78));
					changeState((short) 393, (short) 392);
					break;

				case 394:
					imageScreen.showResult();
					changeState((short) 161, (short) 394);
					break;

				case 396:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(6), com.velrerix.framework.utils.Strings.get(115));
					changeState((short) 397, (short) 396);
					break;

				case 398:
					imageScreen.showResult();
					changeState((short) 399, (short) 398);
					break;

				case 400:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86), com.velrerix.framework.utils.Strings.get(90));
					changeState((short) 401, (short) 400);
					break;

				case 402:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86), com.velrerix.framework.utils.Strings.get(83));
					changeState((short) 403, (short) 402);
					break;

				case 404:
					screens.handleState404();
					break;

				case 405:
					screens.handleNameChoice();
					break;

				case 407:
					dialogs.showPrompt();
					break;

				case 409:
					screens.startCamera();
					changeState((short) 281, (short) 409);
					break;

				case 410:
					menuScreen.handleState410();
					changeState((short) 411, (short) 410);
					break;

				case 414:
					screens.onExitChoice();
					break;

				case 415:
					screens.handleExitChoice();
					break;

				case 417:
					screens.handleState417();
					break;

				case 418:
					screens.handleState418();
					break;

				case 419:
					changeState((short) 379, (short) 419);
					break;

				case 420:
					mode = 1;
					dialogs.handleState420();
					break;

				case 423:
					screens.handleState423();
					break;

				case 424:
					screens.handleFlashChoice();
					break;

				case 425:
					lastScreen = 425;
					menuScreen.showSelectPrompt2();
					changeState((short) 426, (short) 425);
					break;

				case 427:
					screens.handleState427();
					break;

				case 428:
					screens.handleState428();
					break;

				case 429:
					menuScreen.handleState429();
					break;

				case 431:
					menuScreen.handleState431();
					break;

				case 433:
					screens.handleState433();
					break;

				case 434:
					screens.onCaptureOpen();
					break;

				case 436:
					screens.handleState436();
					break;

				case 437:
					screens.onAboutOpen();
					break;

				case 439:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(24), com.velrerix.framework.utils.Strings.get(102));
					changeState((short) 440, (short) 439);
					break;

				case 441:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(86),
							com.velrerix.framework.utils.Strings.get(23)
									+ com.velrerix.framework.utils.Strings.get(67) + " "
									+ (String) getGameData().sessionNames.lastElement()
									+ com.velrerix.framework.utils.Strings.get(103));
					changeState((short) 442, (short) 441);
					break;

				case 443:
					mode = 1;
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(19),
							com.velrerix.framework.utils.Strings.get(19)
									+ com.velrerix.framework.utils.Strings.get(103));
					changeState((short) 444, (short) 443);
					break;

				case 446:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86), com.velrerix.framework.utils.Strings.get(95));
					changeState((short) 447, (short) 446);
					break;

				case 448:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(58), com.velrerix.framework.utils.Strings.get(104));
					changeState((short) 449, (short) 448);
					break;

				case 450:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86), com.velrerix.framework.utils.Strings.get(84));
					changeState((short) 451, (short) 450);
					break;

				case 452:
					imageScreen.handleMenuState();
					break;

				case 453:
					dialogs.showConfirm(com.velrerix.framework.utils.Strings.get(4), com.velrerix.framework.utils.Strings.get(113));
					changeState((short) 454, (short) 453);
					break;

				case 455:
					imageScreen.handleState455();
					changeState((short) 456, (short) 455);
					break;

				case 457:
					imageScreen.showResult();
					changeState((short) 458, (short) 457);
					break;

				case 459:
					screens.onExitChoice();
					break;

				case 460:
					screens.handleExitChoice();
					break;

				case 461:
					lastScreen = 461;
					menuScreen.showSelectPrompt2();
					changeState((short) 462, (short) 461);
					break;

				case 463:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86), com.velrerix.framework.utils.Strings.get(84));
					changeState((short) 464, (short) 463);
					break;

				case 465:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(88), com.velrerix.framework.utils.Strings.get(97));
					changeState((short) 466, (short) 465);
					break;

				case 467:
					imageScreen.handleBackState();
					break;

				case 469:
					dialogs.showAlert(com.velrerix.framework.utils.Strings.get(86), com.velrerix.framework.utils.Strings.get(111));
					changeState((short) 470, (short) 469);
					break;

				case 490:
					screens.requestRepaint();
					break;

				case 500:
					screens.showScreen();
					break;

				case 501:
					screens.checkStatus();
					break;

				case 502:
					screens.handlePendingLoad();
					break;

				case 503:
					screens.handleSplashLoad();
					break;

				case 504:
					screens.handleState504();
					break;

				default:
					break;
				}
				// Every tick sleeps, including unmatched states. With frameDelay 30 the loop wakes
				// about 33 times a second.
				Thread.sleep(GameEngine.sleepInterval);
			}
		} catch (Exception e) {
		}
	}

	public CameraScreen getScreens() {
		return screens;
	}

	public static ScoreStore getUserData() {
		return userData;
	}

	public NickServer getResources() {
		return resources;
	}

	public MmsSender getPrefs() {
		return mmsSender;
	}

	public MagicPhoto getMidlet() {
		return midlet;
	}

}
