/*
 * A single implicit List serves as every menu of the game. A show method rebuilds the title,
 * headline icon, rows and commands, usually makes the list current, and asks GameController to
 * move to the state that commandAction later switches on. commandAction reads
 * GameController.currentState to learn which menu is on screen. It maps the picked row or command
 * to a game-model call plus a further changeState, whose first argument is the target state and
 * whose second is the state being left. The per-menu selection bytes carry the highlighted row
 * between visits, and the mode string links the continue menu, the picture list and its back
 * handling.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.resource.Resource;

import java.util.Vector;

import com.velrerix.framework.utils.LanguageStrings;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MenuScreen extends List implements CommandListener {

	private GameController app = null;
	private Display display;

	/**
	 * Each byte remembers the row last picked in one menu so its show method can restore the
	 * highlight with setSelectedIndex. Most handlers store the row on every command and reset it
	 * to 0 on back, and choosing from the main menu clears them all.
	 */
	private byte mainSelection = 0;
	private byte gameMenuSelection = 0;
	private byte pictureSelection = 0;
	private byte difficultySelection = 0;
	private byte fileSelection = 0;
	private byte highScoreSelection = 0;
	private byte photoSourceSelection = 0;
	private byte startSelection = 0;
	private byte savedGameSelection = 0;

	private Command backCommand;
	private Command noCommand;
	private Command okCommand;
	private Command otherPictureCommand;
	private Command previewCommand;
	private com.siemens.mp.lcdui.Command yesCommand;

	/**
	 * Either "default" or "restart". It becomes "restart" when the continue menu's second row is
	 * chosen, which switches the picture list's headline icon and sends its back command to 213
	 * instead of 207. Picking string 1 in the main menu, or going back from the picture list in
	 * restart mode, returns it to "default".
	 */
	private String mode = "default";

	/**
	 * Resolved once when the class loads and attached to yesCommand as its icon.
	 */
	private static final char centerKeyIcon = Resource.getCenterKeyIcon(1);

	public MenuScreen(GameController app) {
		// No title is given here because every show method sets its own; IMPLICIT makes selecting
		// a row deliver SELECT_COMMAND to commandAction.
		super(null, Choice.IMPLICIT);
		// Any exception here is swallowed, leaving every command created after the failing step
		// null.
		try {
			this.app = app;
			display = app.getDisplay();

			setCommandListener(this);

			okCommand = new Command(LanguageStrings.getString(9),
					Command.OK, 2);

			yesCommand = new com.siemens.mp.lcdui.Command(LanguageStrings
					.getString(59), Command.OK, 2, centerKeyIcon);

			noCommand = new Command(LanguageStrings.getString(60),
					Command.OK, 2);

			// The back command has an empty label and is added once. removeMenuCommands never
			// removes it, so it is present on every menu and each case in commandAction decides
			// what back means.
			backCommand = new Command("", Command.BACK, 2);
			otherPictureCommand = new Command(LanguageStrings.getString(45),
					Command.SCREEN, 1);
			previewCommand = new Command(LanguageStrings.getString(18),
					Command.SCREEN, 1);

			addCommand(backCommand);

		} catch (Exception e) {
		}
	}

	/**
	 * Rows are appended as string ids 1, 3, 4, 2, 5, 6, so ids and row positions differ. Case 208
	 * matches the picked text and records the row position; for example, id 2 sits at row 3, hence
	 * mainSelection = 3.
	 */
	public void showMainMenu() {
		deleteAll();
		removeMenuCommands();

		setTitle(LanguageStrings.getString(0));
		setHeadlineIcon(GameController.appIconImage);

		append(LanguageStrings.getString(1), GameController.startImage);
		append(LanguageStrings.getString(3), GameController.settingsImage);
		append(LanguageStrings.getString(4), GameController.highscoreImage);
		append(LanguageStrings.getString(2), GameController.helpImage);
		append(LanguageStrings.getString(5), GameController.aboutImage);
		append(LanguageStrings.getString(6), GameController.quitImage);

		setSelectedIndex(mainSelection, true);

		app.getDisplay().setCurrent(this);
		// Enters 208, the state whose case in commandAction handles this menu.
		app.changeState((short) 208, (short) 207);
	}

	/**
	 * Sets the headline icon through the Siemens static helper, as the standard List offers no
	 * such method.
	 */
	private void setHeadlineIcon(Image image) {
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, image);

	}

	public void showScreenshotMenu() {
		deleteAll();

		setHeadlineIcon(GameController.shareImage);
		setTitle(LanguageStrings.getString(57));

		append(LanguageStrings.getString(32), null);
		// The row for string 82 appears only for this exact screenshot name, so row positions
		// shift and case 350 compares the picked text rather than the index.
		if (ScreenshotFiles.currentName.equals("Screenshot.jpg")) {
			append(LanguageStrings.getString(82), null);
		}
		append(LanguageStrings.getString(83), null);
		append(LanguageStrings.getString(84), null);

		// Commands are stripped after the rows are added, so only back remains; no earlier
		// selection is restored here.
		removeMenuCommands();

		app.getDisplay().setCurrent(this);
		app.changeState((short) 350, (short) 349);
	}

	/**
	 * String ids 132 and 131 are what case 36 compares against, leading to 429 or 431, from which
	 * the image and music lists move on to 430 and 432.
	 */
	public void showBonusMenu() {
		deleteAll();
		removeMenuCommands();

		setTitle(LanguageStrings.getString(26));
		setHeadlineIcon(GameController.appIconImage);

		append(LanguageStrings.getString(132), null);

		append(LanguageStrings.getString(131), null);

		app.getDisplay().setCurrent(this);
		app.changeState((short) 36, (short) 35);
	}

	/**
	 * Lists .jpg names, but case 430 builds a .png name from the picked row, so only the part
	 * before the first dot matters.
	 */
	public void showImageList() {
		deleteAll();
		removeMenuCommands();
		setTitle(LanguageStrings.getString(132));
		setHeadlineIcon(GameController.appIconImage);

		append("abc.jpg", null);

		append("cards.jpg", null);

		append("clock.jpg", null);

		append("keyboard.jpg", null);

		append("splash.jpg", null);

		addCommand(previewCommand);

		app.getDisplay().setCurrent(this);
		app.changeState((short) 430, (short) 429);
	}

	public void showMusicList() {
		deleteAll();
		removeMenuCommands();
		setHeadlineIcon(GameController.appIconImage);

		setTitle(LanguageStrings.getString(131));

		append("harptone.mid", null);

		append("techfoto.mid", null);
		app.getDisplay().setCurrent(this);
		app.changeState((short) 432, (short) 431);
	}

	private void removeMenuCommands() {
		removeCommand(okCommand);
		removeCommand(otherPictureCommand);
		removeCommand(previewCommand);
	}

	/**
	 * Row 0 opens file browsing and rows 1 to 4 are bundled pictures loaded from "/res/" by case
	 * 221, so this row order must match that switch.
	 */
	public void showPictureList() {
		deleteAll();
		setTitle(LanguageStrings.getString(17));
		if (mode.equals("restart")) {
			setHeadlineIcon(GameController.restartImage);
		} else {
			setHeadlineIcon(GameController.startImage);
		}

		// Clearing currentPath lets row 0 build the browse path from scratch with appendPath.
		app.getGameModel().currentPath = null;
		append(LanguageStrings.getString(12), null);
		append("abc.png", null);
		append("cards.png", null);
		append("clock.png", null);
		append("keyboard.png", null);

		setSelectedIndex(pictureSelection, true);
		// removeMenuCommands is not called here; adding preview when it is already on the screen
		// has no effect in MIDP.
		addCommand(previewCommand);
		// returnState is set before the state change.
		GameController.returnState = 220;
		app.getDisplay().setCurrent(this);

		app.changeState((short) 221, (short) 220);
	}

	/**
	 * Rows 0 to 2 map directly to difficulty values 0 to 2 in case 223. Any exception while
	 * building leaves the list as far as it got and the state unchanged.
	 */
	public void showDifficultyMenu() {
		try {
			deleteAll();
			removeMenuCommands();
			setTitle(LanguageStrings.getString(13));
			append(LanguageStrings.getString(14), null);
			append(LanguageStrings.getString(15), null);
			append(LanguageStrings.getString(16), null);
			setSelectedIndex(difficultySelection, true);

			app.getDisplay().setCurrent(this);
			app.changeState((short) 223, (short) 222);
		} catch (Exception e) {

		}
	}

	/**
	 * The six rows line up with cases 0 to 5 under state 225, so the order here and in that switch
	 * must stay in step.
	 */
	public void showInGameMenu() {
		deleteAll();
		removeMenuCommands();
		setTitle(LanguageStrings.getString(57));
		setHeadlineIcon(GameController.appIconImage);

		append(LanguageStrings.getString(19), GameController.resumeImage);
		append(LanguageStrings.getString(20), GameController.saveImage);
		append(LanguageStrings.getString(18), GameController.previewImage);
		append(LanguageStrings.getString(21), GameController.shareImage);
		append(LanguageStrings.getString(3), GameController.settingsImage);
		append(LanguageStrings.getString(6), GameController.quitImage);

		setSelectedIndex(gameMenuSelection, true);

		GameController.returnState = 224;
		// The in-game menu is recorded as both the return and the quit return state.
		GameController.quitReturnState = 224;

		app.getDisplay().setCurrent(this);

		app.changeState((short) 225, (short) 224);
		app.loaded = false;
	}

	/**
	 * The list is made current before it is rebuilt. Case 250 sends row 0 to 410 and row 1 or back
	 * to 251.
	 */
	public void showAfterGameMenu() {
		display.setCurrent(this);
		deleteAll();
		removeMenuCommands();
		setHeadlineIcon(GameController.appIconImage);
		setTitle(LanguageStrings.getString(57));

		append(LanguageStrings.getString(62), GameController.sendPhotoImage);

		append(LanguageStrings.getString(6), GameController.quitImage);

		app.changeState((short) 250, (short) 249);
	}

	/**
	 * Leaves the state unchanged; its commands are handled only while the current state is 258.
	 * There, row 0 goes to 275 and row 1 sets the splash image path and goes to 282.
	 */
	public void showHighScoreMenu() {

		deleteAll();
		removeMenuCommands();
		setHeadlineIcon(GameController.highscoreImage);
		setTitle(LanguageStrings.getString(4));

		append(LanguageStrings.getString(49), null);
		append(LanguageStrings.getString(77), null);
		setSelectedIndex(highScoreSelection, true);

		display.setCurrent(this);

	}

	/**
	 * Also leaves the state unchanged and is handled by case 411, where row 0 goes to 279 and row
	 * 1 opens the pictures folder.
	 */
	public void showPhotoSourceMenu() {
		deleteAll();

		removeMenuCommands();

		setHeadlineIcon(GameController.sendPhotoImage);
		setTitle(LanguageStrings.getString(62));

		append(LanguageStrings.getString(75), GameController.cameraImage);
		append(LanguageStrings.getString(12), GameController.fileSystemImage);

		setSelectedIndex(photoSourceSelection, true);

		display.setCurrent(this);

	}

	public void commandAction(Command com, Displayable disp) {
		String item;
		try {
			// Commands arriving while the state is at or below stopState are dropped. Any
			// exception thrown by a case is swallowed by the outer catch.
			if (GameController.currentState <= GameController.stopState) {
				return;
			}

			// the list is shared by all menus, so the current state tells which one is shown
			int currentState = GameController.currentState;
			switch (currentState) {

			case 36:
				// Matched by text, so the handler does not depend on row positions.
				item = getString(getSelectedIndex());

				if (com == SELECT_COMMAND) {
					if (LanguageStrings.getString(132).equals(item)) {
						app.changeState((short) 429, (short) 36);
					} else if (LanguageStrings.getString(131).equals(item)) {
						app.changeState((short) 431, (short) 36);
					}
				} else if (com == backCommand) {
					app.changeState((short) 33, (short) 36);
				}

				break;

			case 208:

				item = getString(getSelectedIndex());

				// Every stored row is reset to 0 before the choice, so sub-menus reached from the
				// main menu open at their first row; only mainSelection is then set to the chosen
				// row.
				mainSelection = 0;
				gameMenuSelection = 0;
				pictureSelection = 0;
				difficultySelection = 0;
				fileSelection = 0;
				highScoreSelection = 0;
				photoSourceSelection = 0;
				startSelection = 0;
				savedGameSelection = 0;

				if (com == SELECT_COMMAND) {
					if (LanguageStrings.getString(1).equals(item)) {
						mainSelection = 0;
						this.mode = "default";
						app.changeState((short) 5, (short) 208);
					} else if (LanguageStrings.getString(2).equals(item)) {
						mainSelection = 3;
						app.changeState((short) 209, (short) 208);
					} else if (LanguageStrings.getString(3).equals(item)) {
						mainSelection = 1;
						app.changeState((short) 233, (short) 208);
					} else if (LanguageStrings.getString(4).equals(item)) {
						mainSelection = 2;
						app.changeState((short) 253, (short) 208);
					} else if (LanguageStrings.getString(5).equals(item)) {
						mainSelection = 4;
						app.changeState((short) 211, (short) 208);
					} else if (LanguageStrings.getString(6).equals(item)) {
						mainSelection = 5;
						app.changeState((short) 205, (short) 208);
					}
				} else if (com == backCommand) {
					// Back behaves like the string-6 row, going to 205.
					mainSelection = 0;
					app.changeState((short) 205, (short) 208);
				}

				break;
			case 214:
				// Row 0 continues through 218, which showSessionList turns into 219. Row 1 starts
				// over, clearing restoring and sessionName and setting mode so the picture list
				// knows where back leads.
				startSelection = (byte) getSelectedIndex();
				if (com == SELECT_COMMAND) {
					switch (getSelectedIndex()) {
					case 0:
						app.changeState((short) 218, (short) 214);
						break;
					case 1:
						this.mode = "restart";
						app.getGameModel().restoring = false;
						app.getGameModel().sessionName = null;
						app.changeState((short) 220, (short) 214);
						break;

					}

				} else if (com == backCommand) {
					this.startSelection = 0;
					app.changeState((short) 207, (short) 214);
				}

				break;

			case 219:

				// The picked row text becomes the session name. With an empty list,
				// getSelectedIndex returns -1, getString throws, and the outer catch drops the
				// command.
				savedGameSelection = (byte) getSelectedIndex();
				if (com == SELECT_COMMAND) {
					app.getGameModel().setSessionName(
							getString(getSelectedIndex()));
					app.changeState((short) 240, (short) 219);
				} else if (com == backCommand) {
					this.savedGameSelection = 0;
					app.changeState((short) 213, (short) 219);
				}
				break;

			case 221:
				// The row is stored before any command is handled and reset to 0 on back.
				pictureSelection = (byte) getSelectedIndex();
				if (com == backCommand) {
					this.pictureSelection = 0;
					if (mode.equals("restart")) {
						this.mode = "default";
						app.changeState((short) 213, (short) 221);
					} else if (mode.equals("default")) {
						app.changeState((short) 207, (short) 221);
					}
				} else if (com == SELECT_COMMAND) {
					switch (getSelectedIndex()) {

					case 0:

						// Row 0 starts browsing at picturesPath; showPictureList cleared
						// currentPath beforehand, so the path is exactly that folder.
						app.getGameModel().appendPath(GameConstants.picturesPath);
						app.changeState((short) 152, (short) 221);
						break;

					case 1:
					case 2:
					case 3:
					case 4:

						// A failed load is ignored, and state 222 is still entered.
						try {
							app.getGameModel()
									.loadImage("/res/" + getString(getSelectedIndex()));
						} catch (Exception e) {
						}

						app.changeState((short) 222, (short) 221);

						break;
					}

				} else if (com == this.previewCommand) {

					// Row 0 is the browse entry, so preview applies only to rows 1 to 4.
					if (getSelectedIndex() > 0) {
						app.getGameModel().loadImage(
								"/res/" + getString(getSelectedIndex()));
						app.changeState((short) 226, (short) 221);
					}

				}

				break;
			case 158:

				fileSelection = (byte) getSelectedIndex();
				if (com == backCommand) {

					this.fileSelection = 0;
					// A path ending in picturesPath means the browser is at its root, so back
					// resets the path and returns to the picture list via 220. Deeper down,
					// goToParent steps up one level and 152 lists it again.
					if (app.getGameModel().getCurrentPath().endsWith(GameConstants.picturesPath)) {
						app.getGameModel().currentPath = GameConstants.picturesPath;
						app.changeState((short) 220, (short) 158);
					} else {
						app.getGameModel().goToParent();
						app.changeState((short) 152, (short) 158);
					}
				} else if (com == SELECT_COMMAND) {

					// Selecting any row, folder or file, appends its name and relists through 152.
					app.getGameModel().appendPath(getString(getSelectedIndex()));
					app.changeState((short) 152, (short) 158);
				} else if (com == previewCommand
						&& (getString(getSelectedIndex()).endsWith(".png") || getString(
								getSelectedIndex()).endsWith(".jpg"))) {
					app.getGameModel().appendPath(getString(getSelectedIndex()));
					app.changeState((short) 226, (short) 158);
				}

				break;
			case 223:
				// The row index equals the value passed to setDifficulty; state 9 follows any of
				// the three rows.
				difficultySelection = (byte) getSelectedIndex();
				if (com == backCommand) {
					this.difficultySelection = 0;
					app
							.changeState((short) 220,
									(short) 223);
				} else if (com == SELECT_COMMAND) {
					switch (getSelectedIndex()) {
					case 0:
						app.getGameModel().setDifficulty((byte) 0);
						break;
					case 1:
						app.getGameModel().setDifficulty((byte) 1);
						break;

					case 2:
						app.getGameModel().setDifficulty((byte) 2);
						break;

					}
					app.changeState((short) 9, (short) 223);
				}
				break;
			case 225:
				// Back and item 0 do the same thing: show the main canvas and move to 239.
				if (com == backCommand) {
					display.setCurrent(app.getCanvas());
					app.changeState((short) 239, (short) 225);
					this.gameMenuSelection = 0;
				} else if (com == SELECT_COMMAND) {
					switch (getSelectedIndex()) {
					case 0:
						display.setCurrent(app.getCanvas());
						app.changeState((short) 239, (short) 225);
						this.gameMenuSelection = 0;
						break;
					case 1:
						app.changeState((short) 228, (short) 225);
						this.gameMenuSelection = 1;
						break;

					// Preview is gated by a hint count limit of presets[difficulty][previewsColumn]. The
					// check is skipped when feature 3 is available and a named session has
					// expertMode 0, or when feature 3 is missing and the session does not match
					// expertMode 1. Example with a limit of 5: counts 0, 1, 2 and 4 are incremented
					// and go to 226. Count 3 goes to 446 without being incremented. Count 5 or
					// more goes to 407.
					case 2:

						try {
							if (app
									.getOptions()
									.isEnabled((byte) 3)) {

								if (app.getGameModel().getSessionName() != null
										&& app.getGameModel().expertMode == 0) {

									app.changeState((short) 226, (short) 225);
								} else {

									if (app.getGameModel().getHintCount() < GameConstants.presets[app
											.getGameModel().getDifficulty()][GameConstants.previewsColumn]) {
										if (app.getGameModel().getHintCount() == GameConstants.presets[app
												.getGameModel().getDifficulty()][GameConstants.previewsColumn] - 2) {
											app
													.changeState(
															(short) 446,
															(short) 225);
										} else {
											app.getGameModel().incrementHints();
											app
													.changeState(
															(short) 226,
															(short) 225);
										}
									} else {
										app
												.changeState(
														(short) 407,
														(short) 225);
									}
								}
							} else if (app.getGameModel().getSessionName() != null
									&& app.getGameModel().expertMode == 1) {

								if (app.getGameModel().getHintCount() < GameConstants.presets[app
										.getGameModel().getDifficulty()][GameConstants.previewsColumn]) {
									if (app.getGameModel().getHintCount() == GameConstants.presets[app
											.getGameModel().getDifficulty()][GameConstants.previewsColumn] - 2) {
										app.changeState(
												(short) 446,
												(short) 225);
									} else {
										app.getGameModel().incrementHints();
										app.changeState(
												(short) 226,
												(short) 225);
									}
								} else {
									app.changeState(
											(short) 407,
											(short) 225);
								}
							} else {
								app.changeState((short) 226,
										(short) 225);
							}
						} catch (Exception e) {

						}
						// Set even when the gating above throws, because that catch covers only
						// the state changes.
						this.gameMenuSelection = 2;
						break;
					case 3:

						app.changeState((short) 335, (short) 225);
						this.gameMenuSelection = 3;
						break;
					case 4:

						app.changeState((short) 234, (short) 225);
						this.gameMenuSelection = 4;
						break;
					case 5:
						app.changeState((short) 244, (short) 225);
						this.gameMenuSelection = 5;
						break;

					}
				}
				break;
			case 250:

				// Row 1 and back both go to 251.
				if (com == SELECT_COMMAND) {
					switch (getSelectedIndex()) {
					case 0:
						app.changeState((short) 410, (short) 250);
						break;
					case 1:

						app.changeState((short) 251, (short) 250);
						break;

					}
				} else if (com == backCommand) {

					app.changeState((short) 251, (short) 250);

				}

				break;
			case 258:

				highScoreSelection = (byte) getSelectedIndex();
				if (com == SELECT_COMMAND) {
					switch (getSelectedIndex()) {
					case 0:
						app.changeState((short) 275, (short) 258);
						break;
					case 1:

						// Row 1 sets a fixed image path before entering 282.
						app.getGameModel().setImagePath("/res/splash.png");
						app.changeState((short) 282, (short) 258);
						break;

					}
				} else if (com == backCommand) {
					this.highScoreSelection = 0;
					app.changeState((short) 255, (short) 258);
				}

				break;
			case 350:

				// Text matching is needed because the row for string 82 is optional.
				item = getString(getSelectedIndex());

				if (com == SELECT_COMMAND) {
					if (LanguageStrings.getString(32).equals(item)) {
						app.changeState((short) 385, (short) 350);
					} else if (LanguageStrings.getString(82).equals(item)) {
						app.changeState((short) 354, (short) 350);

					} else if (LanguageStrings.getString(83).equals(item)) {

						app.changeState((short) 364, (short) 350);
					} else if (LanguageStrings.getString(84).equals(item)) {

						app.changeState((short) 371, (short) 350);
					}
				} else if (com == backCommand) {
					app.changeState((short) 383, (short) 350);

				}

				break;

			case 411:

				photoSourceSelection = (byte) getSelectedIndex();
				if (com == SELECT_COMMAND) {
					switch (getSelectedIndex()) {
					case 0:
						app.changeState((short) 279, (short) 411);
						break;
					case 1:
						// Row 1 resets the path so browsing starts at picturesPath and moves to
						// 414; row 0 goes to 279.
						app.getGameModel().currentPath = null;
						app.getGameModel().appendPath(GameConstants.picturesPath);
						app.changeState((short) 414, (short) 411);
						break;

					}
				} else if (com == backCommand) {
					this.photoSourceSelection = 0;
					app.changeState((short) 249, (short) 411);
				}

				break;

			// The same handler serves 426 and 462. Each action first tries changeState from 426,
			// and when that returns false it repeats the transition with 462 as the source,
			// sometimes with another target: 410 becomes 282, and 414 becomes 459.
			case 426:
			case 462:
				if (com == backCommand) {

					// The root test here is exact equality with picturesPath. At the root,
					// currentPath ends up as picturesPath and back leaves the browser; otherwise
					// goToParent climbs one level.
					if (app.getGameModel().getCurrentPath().equals(
							GameConstants.picturesPath)) {
						app.getGameModel().currentPath = null;
						app.getGameModel().currentPath = GameConstants.picturesPath;
						if (!app.changeState(
								(short) 410,
								(short) 426)) {
							app.changeState((short) 282,
									(short) 462);
						}
					} else {
						app.getGameModel().goToParent();
						if (!app.changeState(
								(short) 414,
								(short) 426)) {
							app.changeState(
									(short) 459,
									(short) 462);
						}
					}
				} else if (com == SELECT_COMMAND) {

					app.getGameModel().appendPath(getString(getSelectedIndex()));
					if (!app.changeState((short) 414,
							(short) 426)) {
						app.changeState((short) 459,
								(short) 462);
					}
				} else if (com == this.previewCommand
						&& (getString(getSelectedIndex()).endsWith(".png") || getString(
								getSelectedIndex()).endsWith(".jpg"))) {
					app.getGameModel().appendPath(getString(getSelectedIndex()));
					if (!app.changeState((short) 226,
							(short) 426)) {
						app.changeState((short) 226,
								(short) 462);
					}
				}

				break;

			case 430:
				item = getString(getSelectedIndex());
				// The base name is cut at the first dot and ".png" is added; for example,
				// "clock.jpg" becomes "clock.png". This runs before the command check, so it also
				// happens for back.
				String baseName = item.substring(0, item.indexOf("."));
				String pngFileName = baseName.concat(".png");
				if (com == SELECT_COMMAND) {
					// currentPath is cleared before appendPath, as in cases 411 and 432.
					app.getGameModel().currentPath = null;
					app.getGameModel().appendPath(pngFileName);
					app.changeState((short) 433,
							(short) 430);
				} else if (com == backCommand) {
					app.changeState((short) 35,
							(short) 430);
				} else if (com == this.previewCommand) {

					// Preview builds the same .png path as select but goes to 165 instead of 433.
					app.getGameModel().currentPath = null;
					app.getGameModel().appendPath(pngFileName);

					app.changeState((short) 165,
							(short) 430);
				}

				break;

			case 432:
				// The picked MIDI name becomes the whole path before 436; back returns to 35, as
				// the image list does.
				if (com == SELECT_COMMAND) {
					app.getGameModel().currentPath = null;

					app.getGameModel().appendPath(getString(getSelectedIndex()));

					app.changeState((short) 436,
							(short) 432);

				} else if (com == backCommand) {
					app.changeState((short) 35,
							(short) 432);

				}

				break;
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Builds the two-row continue or restart choice without making the list current itself. Its
	 * rows match case 214, and startSelection restores the previous pick.
	 */
	public void showContinueMenu() {
		deleteAll();
		removeMenuCommands();
		setHeadlineIcon(GameController.startImage);
		setTitle(LanguageStrings.getString(1));

		append(LanguageStrings.getString(10), GameController.continueImage);
		append(LanguageStrings.getString(11), GameController.restartImage);

		setSelectedIndex(startSelection, true);
		app.changeState((short) 214, (short) 213);

	}

	/**
	 * Rows are the model's session names in Vector order. The loop is skipped when there are none,
	 * and savedGameSelection restores the last pick.
	 */
	public void showSessionList() {
		deleteAll();
		removeMenuCommands();
		setTitle(LanguageStrings.getString(10));
		setHeadlineIcon(GameController.continueImage);
		if (app.getGameModel().sessionNames.size() > 0) {
			for (int x = 0; x < app.getGameModel().sessionNames.size(); x++) {

				append((String) app.getGameModel().sessionNames.elementAt(x),
						null);
			}

		}
		setSelectedIndex(savedGameSelection, true);
		app.getDisplay().setCurrent(this);
		app.changeState((short) 219, (short) 218);
	}

	/**
	 * Lists the model's file entries as plain names; the browsing cases in commandAction append
	 * the selected name to the model's current path.
	 */
	public void showPictureFiles() {
		try {
			app.getDisplay().setCurrent(this);
			deleteAll();
			setTitle(LanguageStrings.getString(12));

			removeMenuCommands();
			// Preview is offered only when returnState is 157; otherwise only back remains on this
			// list.
			if (GameController.returnState == 157) {
				addCommand(previewCommand);
			}

			Vector files = app.getGameModel().getFileEntries();

			for (int i = 0; i < files.size(); i++) {
				append((String) files.elementAt(i), null);
			}

		} catch (Exception e) {

		}

	}
}
