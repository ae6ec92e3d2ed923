/*
 * Drives every menu screen of the game on one implicit List. Each show method clears entries and
 * commands, then appends labels from StringResources or fixed file names. It restores a remembered
 * cursor, makes the list current and reports the new state to GameController. commandAction reads
 * the selected index and label once, picks the handler by the current state, often updates the
 * PuzzleBoard model and then requests the next state. The model updates cover path, image,
 * difficulty, session or hint count. The per-menu selection bytes keep the cursor between visits.
 * launchMode separates a fresh start from a restart for the picture list.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.resource.Resource;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import com.velrerix.framework.utils.StringResources;

/**
 * One list serves every menu. Each show method rebuilds the entries, and commandAction switches on
 * GameController.currentState to tell which menu is showing. The first state a show method passes to
 * changeState is the one its case handles, for example 208 for the main menu. Both sides must
 * agree on that number and on the order of the entries.
 */
public final class MenuList extends List implements CommandListener {

	private GameController		app				= null;
	private PuzzleBoard			gameModel			= null;
	private Display					display;

	/**
	 * Set at the start of each commandAction; -1 when the list has no selection.
	 */
	private int						selectedIndex;
	/**
	 * Each selection byte is the cursor its show method restores. Its case stores the chosen index
	 * and resets it to 0 on back.
	 */
	private byte					mainSelection	= 0;
	private byte					inGameSelection	= 0;
	private byte					pictureSelection	= 0;
	private byte					difficultySelection	= 0;
	private byte					browserSelection	= 0;
	private byte					highScoreSelection	= 0;
	private byte					sourceSelection	= 0;
	private byte					continueSelection	= 0;
	private byte					sessionSelection		= 0;

	private Command					backCommand, noCommand, okCommand, menuCommand, previewCommand;
	private com.siemens.mp.lcdui.Command	confirmCommand;
	/**
	 * Set to "restart" by the continue menu's second entry and back to "default" on a new start or
	 * on back from the picture list. The checks use equals().
	 */
	private String					launchMode		= "default";

	private static final char		centerKeyIcon	= Resource.getCenterKeyIcon(1);

	public MenuList(GameController app) {
		super(null, List.IMPLICIT);
		try {
			this.app = app;
			display = this.app.getDisplay();
			setCommandListener(this);
			okCommand = new Command(StringResources.get(8), Command.OK, 2);
			confirmCommand = new com.siemens.mp.lcdui.Command(StringResources.get(49), Command.OK, 2, centerKeyIcon);
			noCommand = new Command(StringResources.get(50), Command.OK, 2);
			backCommand = new Command("", Command.BACK, 2);
			menuCommand = new Command(StringResources.get(36), Command.SCREEN, 1);
			previewCommand = new Command(StringResources.get(17), Command.SCREEN, 1);
			// backCommand is added once here, and clearCommands never removes it, so every menu
			// keeps it.
			addCommand(backCommand);
		} catch (Exception ex) {
		}
	}

	public void showMainMenu() {
		deleteAll();
		clearCommands();
		setTitle(StringResources.get(0));
		setHeadline(GameController.appIconImage);
		this.append(StringResources.get(1), GameController.startImage);
		this.append(StringResources.get(3), GameController.settingsImage);
		this.append(StringResources.get(4), GameController.highscoreImage);
		this.append(StringResources.get(2), GameController.helpImage);
		this.append(StringResources.get(5), GameController.aboutImage);
		this.append(StringResources.get(6), GameController.quitImage);

		// The remembered main-menu entry is applied and then cleared, and case 208 stores it again
		// on the next choice. All other cursors are reset here, so returning to the main menu
		// forgets them.
		this.setSelectedIndex(mainSelection, true);
		mainSelection = 0;
		inGameSelection = 0;
		pictureSelection = 0;
		difficultySelection = 0;
		browserSelection = 0;
		highScoreSelection = 0;
		sourceSelection = 0;
		continueSelection = 0;
		sessionSelection = 0;
		// Other menus and commandAction dereference gameModel, so this method must run before them.
		// gameModel is fetched again on every visit.
		gameModel = app.getGameModel();
		app.getDisplay().setCurrent(this);
		app.changeState((short) 208, (short) 207);
	}

	private void setHeadline(Image img) {
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, img);
	}

	public void showScreenshotMenu() {
		deleteAll();
		setHeadline(GameController.shareImage);
		setTitle(StringResources.get(48));
		this.append(StringResources.get(27), null);
		// The extra entry appears only for that file name. Case 350 matches entries by label, not
		// index, so the optional row does not shift the other choices.
		if(PhotoFileManager.currentFileName.equals("Screenshot.jpg"))
			this.append(StringResources.get(66), null);
		
		this.append(StringResources.get(67), null);
		this.append(StringResources.get(68), null);
		
		clearCommands();
		app.getDisplay().setCurrent(this);
		app.changeState((short) 350, (short) 349);
	}

	public void showBonusMenu() {
		deleteAll();
		clearCommands();
		setTitle(StringResources.get(24));
		setHeadline(GameController.appIconImage);
		this.append(StringResources.get(101), null);
		this.append(StringResources.get(100), null);
		app.getDisplay().setCurrent(this);
		app.changeState((short) 36, (short) 35);
	}

	public void showImageSamples() {
		deleteAll();
		clearCommands();
		setTitle(StringResources.get(101));
		setHeadline(GameController.appIconImage);
		// Case 430 swaps the extension before loading, e.g. "abc.jpg" has its dot at index 3,
		// giving "abc" and then "abc.png".
		this.append("abc.jpg", null);
		this.append("cards.jpg", null);
		this.append("clock.jpg", null);
		this.append("keyboard.jpg", null);
		this.append("splash.jpg", null);
		this.addCommand(previewCommand);
		app.getDisplay().setCurrent(this);
		app.changeState((short) 430, (short) 429);
	}

	public void showMusicSamples() {
		deleteAll();
		clearCommands();
		setHeadline(GameController.appIconImage);
		setTitle(StringResources.get(100));
		this.append("harptone.mid", null);
		this.append("techfoto.mid", null);
		
		app.getDisplay().setCurrent(this);
		app.changeState((short) 432, (short) 431);
	}

	/**
	 * Only these three are removed; backCommand stays on every screen.
	 */
	private void clearCommands() {
		this.removeCommand(okCommand);
		this.removeCommand(menuCommand);
		this.removeCommand(previewCommand);
	}

	public void showPictureList() {
		deleteAll();
		setTitle(StringResources.get(16));
		if (launchMode.equals("restart"))
			setHeadline(GameController.restartImage);
		else
			setHeadline(GameController.startImage);
		// The path is cleared so that entry 0 appends "Pictures/" onto a fresh path.
		gameModel.currentPath = null;
		this.append(StringResources.get(11), null);
		// Case 221 loads entries 1 to 4 as "/res/" plus the label, so these labels must be
		// resource file names.
		this.append("abc.png", null);
		this.append("cards.png", null);
		this.append("clock.png", null);
		this.append("keyboard.png", null);

		this.setSelectedIndex(pictureSelection, true);
		this.addCommand(previewCommand);
		// Because 220 is not 157, showPictureFiles adds no preview command while browsing from
		// here.
		GameController.returnState = 220;
		app.getDisplay().setCurrent(this);
		app.changeState((short) 221, (short) 220);
	}

	public void showDifficultyMenu() {
		try {
		deleteAll();
		clearCommands();
		setTitle(StringResources.get(12));
		this.append(StringResources.get(13), null);
		this.append(StringResources.get(14), null);
		this.append(StringResources.get(15), null);
		this.setSelectedIndex(difficultySelection, true);
		app.getDisplay().setCurrent(this);
		app.changeState((short) 223, (short) 222);
		} catch(Exception ex) {}
	}

	public void showInGameMenu() {
		deleteAll();
		clearCommands();
		setTitle(StringResources.get(48));
		setHeadline(GameController.appIconImage);
		this.append(StringResources.get(18), GameController.resumeImage);
		this.append(StringResources.get(19), GameController.saveImage);
		this.append(StringResources.get(17), GameController.previewImage);
		this.append(StringResources.get(20), GameController.shareImage);
		this.append(StringResources.get(3), GameController.settingsImage);
		this.append(StringResources.get(6), GameController.quitImage);
		this.setSelectedIndex(inGameSelection, true);
		// Both return states point back at the in-game menu, and loaded is cleared after the state
		// change.
		GameController.returnState = 224;
		GameController.quitReturnState = 224;
		app.getDisplay().setCurrent(this);
		app.changeState((short) 225, (short) 224);
		app.loaded = false;
	}

	public void showAfterGameMenu() {
		// The list is made current before it is rebuilt, unlike most show methods.
		display.setCurrent(this);
		deleteAll();
		clearCommands();
		setHeadline(GameController.appIconImage);
		setTitle(StringResources.get(48));
		this.append(StringResources.get(51), GameController.sendPhotoImage);
		this.append(StringResources.get(6), GameController.quitImage);
		app.changeState((short) 250, (short) 249);
	}

	public void showHighScoreMenu() {
		deleteAll();
		clearCommands();
		setHeadline(GameController.highscoreImage);
		setTitle(StringResources.get(4));
		this.append(StringResources.get(40), null);
		this.append(StringResources.get(61), null);
		this.setSelectedIndex(highScoreSelection, true);
		// No changeState call is made here; case 258 handles the commands for this list.
		display.setCurrent(this);
	}

	public void showPhotoSourceMenu() {
		deleteAll();
		clearCommands();
		setHeadline(GameController.sendPhotoImage);
		setTitle(StringResources.get(51));
		this.append(StringResources.get(59), GameController.cameraImage);
		this.append(StringResources.get(11), GameController.fileSystemImage);
		this.setSelectedIndex(sourceSelection, true);
		// No changeState call is made here; case 411 handles the commands for this list.
		display.setCurrent(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		try {
		// States at or below -9999 ignore all commands.
		if (GameController.currentState <= -9999)
			return;
		String selectedItem = null;
		selectedIndex = this.getSelectedIndex();
		// With no selection, selectedItem stays null, and the label checks below then match
		// nothing.
		if (selectedIndex != -1)
			selectedItem = this.getString(selectedIndex);
		switch (GameController.currentState) {
		case 36:
			// Entries are matched by label, so their order in showBonusMenu does not matter.
			if (command == List.SELECT_COMMAND) {
				if (StringResources.get(101).equals(selectedItem))
					app.changeState((short) 429, (short) 36);
				else if (StringResources.get(100).equals(selectedItem))
					app.changeState((short) 431, (short) 36);
			} else {
				if (command == backCommand)
					app.changeState((short) 33, (short) 36);
			}
			break;

		case 158:
			browserSelection = (byte) selectedIndex;
			if (command == backCommand) {
				browserSelection = 0;
				// Back at the top folder resets the path to exactly "Pictures/" and returns to the
				// picture list (220). Deeper folders step up one level and reload the listing
				// (152).
				if (gameModel.getCurrentPath().endsWith("Pictures/")) {
					gameModel.currentPath = "Pictures/";
					app.changeState((short) 220, (short) 158);
				} else {
					gameModel.goToParent();
					app.changeState((short) 152, (short) 158);
				}
			} else if (command == List.SELECT_COMMAND) {
				gameModel.appendPath(selectedItem);
				app.changeState((short) 152, (short) 158);
			} else {
				if (command == previewCommand) {
					// Only .png and .jpg names can be previewed; other entries ignore the preview
					// command.
					if (selectedItem.endsWith(".png") || selectedItem.endsWith(".jpg")) {
						gameModel.appendPath(selectedItem);
						app.changeState((short) 226, (short) 158);
					}
				}
			}
			break;

		case 208:
			if (command == List.SELECT_COMMAND) {
				mainSelection = (byte) selectedIndex;
				// Each choice is matched by its label text, so the entries in showMainMenu can be
				// reordered. Back leads to 205, the same state as the quit entry.
				if (StringResources.get(1).equals(selectedItem)) {
					launchMode = "default";
					app.changeState((short) 5, (short) 208);
				} else if (StringResources.get(2).equals(selectedItem))
					app.changeState((short) 209, (short) 208);
				else if (StringResources.get(3).equals(selectedItem))
					app.changeState((short) 233, (short) 208);
				else if (StringResources.get(4).equals(selectedItem))
					app.changeState((short) 253, (short) 208);
				else if (StringResources.get(5).equals(selectedItem))
					app.changeState((short) 211, (short) 208);
				else if (StringResources.get(6).equals(selectedItem))
					app.changeState((short) 205, (short) 208);
			} else {
				if (command == backCommand) {
					mainSelection = 0;
					app.changeState((short) 205, (short) 208);
				}
			}
			break;

		case 214:
			continueSelection = (byte) selectedIndex;
			if (command == List.SELECT_COMMAND) {
				// Entry 0 opens the saved sessions (218). Entry 1 restarts: it clears the restore
				// flag and session name and marks launchMode, so the picture list shows the
				// restart icon.
				switch (selectedIndex) {
				case 0:
					app.changeState((short) 218, (short) 214);
					break;
				case 1:
					launchMode = "restart";
					gameModel.restoring = false;
					gameModel.sessionName = null;
					app.changeState((short) 220, (short) 214);
					break;
			}
			} else {
				if (command == backCommand) {
					continueSelection = 0;
					app.changeState((short) 207, (short) 214);
				}
			}
			break;

		case 219:
			sessionSelection = (byte) selectedIndex;
			if (command == List.SELECT_COMMAND) {
				gameModel.setSessionName(selectedItem);
				app.changeState((short) 240, (short) 219);
			} else {
				if (command == backCommand) {
					sessionSelection = 0;
					app.changeState((short) 213, (short) 219);
				}
			}
			break;

		case 221:
			pictureSelection = (byte) selectedIndex;
			if (command == backCommand) {
				pictureSelection = 0;
				// In restart mode back returns to 213, and in default mode back returns to 207.
				if (launchMode.equals("restart")) {
					launchMode = "default";
					app.changeState((short) 213, (short) 221);
				} else if (launchMode.equals("default"))
					app.changeState((short) 207, (short) 221);
			} else if (command == List.SELECT_COMMAND) {
				// Entry 0 browses the file system from "Pictures/" (152). Entries 1 to 4 load a
				// built-in image and go to difficulty selection (222).
				switch (selectedIndex) {
				case 0:
					gameModel.appendPath("Pictures/");
					app.changeState((short) 152, (short) 221);
					break;
				case 1: case 2: case 3: case 4:
					gameModel.loadImage("/res/" + selectedItem);
					app.changeState((short) 222, (short) 221);
					break;
			}
			} else {
				// The index must be above 0 because entry 0 is the browse item, not an image.
				if ((command == previewCommand) && (selectedIndex > 0)) {
					gameModel.loadImage("/res/" + selectedItem);
					app.changeState((short) 226, (short) 221);
				}
			}
			break;

		case 223:
			difficultySelection = (byte) selectedIndex;
			if (command == backCommand) {
				difficultySelection = 0;
				app.changeState((short) 220, (short) 223);
			} else if (command == List.SELECT_COMMAND) {
				// The index becomes the difficulty byte, which is a row of DifficultyTable.levels.
				// State 9 follows for any selection.
				switch (selectedIndex) {
				case 0:
					gameModel.setDifficulty((byte) 0);
					break;
				case 1:
					gameModel.setDifficulty((byte) 1);
					break;
				case 2:
					gameModel.setDifficulty((byte) 2);
					break;
			}
				app.changeState((short) 9, (short) 223);
			}
			break;

		case 225:
			if (command == backCommand) {
				// Back and Resume both hand the display to getCanvas and enter state 239.
				display.setCurrent(app.getCanvas());
				app.changeState((short) 239, (short) 225);
				inGameSelection = 0;
			} else if (command == List.SELECT_COMMAND) {
				inGameSelection = (byte) selectedIndex;
				switch (selectedIndex) {
				case 0:
					display.setCurrent(app.getCanvas());
					app.changeState((short) 239, (short) 225);
					break;
				case 1:
					app.changeState((short) 228, (short) 225);
					break;
				case 2:
					// Limited preview hints per difficulty level
					if (gameModel.expertMode == 1) {
						// Worked example at difficulty 0, where the limit is 4. A hint count of 4
						// or more goes to 407. A count of exactly 2 goes to 446 without
						// incrementing. Counts 0, 1 or 3 increment and open the preview (226). At
						// difficulty 2 the limit is 8, so the warning comes at a count of 6.
						if (gameModel.getHintCount() >= DifficultyTable.levels[gameModel.getDifficulty()][0]) {
							app.changeState((short) 407, (short) 225);
						} else {
							if (gameModel.getHintCount() == DifficultyTable.levels[gameModel.getDifficulty()][0] - 2) {
								app.changeState((short) 446, (short) 225);
							} else {
								gameModel.incrementHints();
								app.changeState((short) 226, (short) 225);
							}
						}
					} else
						app.changeState((short) 226, (short) 225);
					break;
				case 3:
					app.changeState((short) 335, (short) 225);
					break;
				case 4:
					app.changeState((short) 234, (short) 225);
					break;
				case 5:
					app.changeState((short) 244, (short) 225);
					break;
			}
			}
			break;

		case 250:
			if (command == List.SELECT_COMMAND) {
				// Entry 1 and back both lead to 251.
				switch (selectedIndex) {
				case 0:
					app.changeState((short) 410, (short) 250);
					break;
				case 1:
					app.changeState((short) 251, (short) 250);
					break;
			}
			} else {
				if (command == backCommand) {
					app.changeState((short) 251, (short) 250);
				}
			}
			break;

		case 258:
			highScoreSelection = (byte) selectedIndex;
			if (command == List.SELECT_COMMAND) {
				switch (selectedIndex) {
				case 0:
					app.changeState((short) 275, (short) 258);
					break;
				case 1:
					// The splash image is set before entering 282.
					gameModel.setImagePath("/res/splash.png");
					app.changeState((short) 282, (short) 258);
					break;
				}
			} else {
				if (command == backCommand) {
					highScoreSelection = 0;
					app.changeState((short) 255, (short) 258);
				}
			}
			break;

		case 350:
			if (command == List.SELECT_COMMAND) {
				// Labels are matched instead of indexes because entry 66 appears only for
				// "Screenshot.jpg".
				if (StringResources.get(27).equals(selectedItem))
					app.changeState((short) 385, (short) 350);
				else if (StringResources.get(66).equals(selectedItem))
					app.changeState((short) 354, (short) 350);
				else if (StringResources.get(67).equals(selectedItem))
					app.changeState((short) 364, (short) 350);
				else if (StringResources.get(68).equals(selectedItem))
					app.changeState((short) 371, (short) 350);
			} else {
				if (command == backCommand)
					app.changeState((short) 383, (short) 350);
			}
			break;

		case 411:
			sourceSelection = (byte) selectedIndex;
			if (command == List.SELECT_COMMAND) {
				switch (selectedIndex) {
				case 0:
					app.changeState((short) 279, (short) 411);
					break;
				case 1:
					// The path is cleared before browsing restarts at "Pictures/".
					gameModel.currentPath = null;
					gameModel.appendPath("Pictures/");
					app.changeState((short) 414, (short) 411);
					break;
				}
			} else {
				if (command == backCommand) {
					sourceSelection = 0;
					app.changeState((short) 249, (short) 411);
				}
			}
			break;

		case 426:
		case 462:
			if (command == backCommand) {
				if (gameModel.getCurrentPath().equals("Pictures/")) {
					gameModel.currentPath = null;
					gameModel.currentPath = "Pictures/";
					// Both states share this code. Each move first tries the 426 pair, and when
					// changeState returns false it tries the 462 pair instead.
					if (!app.changeState((short) 410, (short) 426))
						app.changeState((short) 282, (short) 462);
				} else {
					gameModel.goToParent();
					if (!app.changeState((short) 414, (short) 426))
						app.changeState((short) 459, (short) 462);
				}
			}
			else {
				if (command == List.SELECT_COMMAND) {
					gameModel.appendPath(selectedItem);
					if (!app.changeState((short) 414, (short) 426))
						app.changeState((short) 459, (short) 462);
				} else if (command == previewCommand) {
					if (selectedItem.endsWith(".png") || selectedItem.endsWith(".jpg")) {
						gameModel.appendPath(selectedItem);
						if (!app.changeState((short) 226, (short) 426))
							app.changeState((short) 226, (short) 462);
					}
				}
			}
			break;

		case 430:
            // The selected sample name is turned into its .png form, as in the example at
            // showImageSamples.
            String layerName = selectedItem;
			int dotIndex = layerName.indexOf(".");
			layerName = layerName.substring(0, dotIndex);
			layerName = layerName.concat(".png");
			
			if (command == List.SELECT_COMMAND) {
				gameModel.currentPath = null;
				gameModel.appendPath(layerName);
				app.changeState((short) 433, (short) 430);
			} else {
				if (command == backCommand) {
					app.changeState((short) 35, (short) 430);
				} else if (command == previewCommand) {
					gameModel.currentPath = null;
					gameModel.appendPath(layerName);
					app.changeState((short) 165, (short) 430);
				}
			}
			break;

		case 432:
			if (command == List.SELECT_COMMAND) {
				gameModel.currentPath = null;
				// The chosen file name replaces the whole path before state 436.
				gameModel.appendPath(selectedItem);
				app.changeState((short) 436, (short) 432);
			} else {
				if (command == backCommand) {
					app.changeState((short) 35, (short) 432);
				}
			}
			break;

		default:
			break;
      } // switch
	 } catch(Exception ex) {}
	}

	public void showContinueMenu() {
		deleteAll();
		clearCommands();
		setHeadline(GameController.startImage);
		setTitle(StringResources.get(1));
		this.append(StringResources.get(9), GameController.continueImage);
		this.append(StringResources.get(10), GameController.restartImage);
		this.setSelectedIndex(continueSelection, true);
		app.changeState((short) 214, (short) 213);
	}

	public void showSessionList() {
		deleteAll();
		clearCommands();
		setTitle(StringResources.get(9));
		setHeadline(GameController.continueImage);
		// Sessions are appended in vector order, so a list index equals a sessionNames index.
		if(gameModel.sessionNames.size() > 0)
			for (int i = 0; i < gameModel.sessionNames.size(); i++)
				this.append((String) gameModel.sessionNames.elementAt(i), null);
		// sessionSelection must be a valid index. With no sessions the list is empty, so even index 0
		// is out of range and setSelectedIndex throws.
		this.setSelectedIndex(sessionSelection, true);
		app.getDisplay().setCurrent(this);
		app.changeState((short) 219, (short) 218);
	}

	public void showPictureFiles() {
		try {
        app.getDisplay().setCurrent(this);
		deleteAll();
		setTitle(StringResources.get(11));
		clearCommands();
		// The preview command is offered only when returnState is 157.
		if (GameController.returnState == 157)
			this.addCommand(previewCommand);
		// Entries appear in the order getFileEntries returns them, and any exception leaves the
		// list partly filled.
		Vector names = gameModel.getFileEntries();
		for (int i = 0; i < names.size(); i++)
			this.append((String) names.elementAt(i), null);
		} catch(Exception ex) {}
	}
}
