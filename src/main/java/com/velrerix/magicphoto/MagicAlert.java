/*
 * Uses one Alert instance for all of the application's yes/no and single-button dialogs, and turns
 * the user's choice into a move of the controller's state machine. Each show method clears the
 * previous choice commands, adds the ones it needs, sets title and text and makes the alert
 * current. Most of them then call changeState, so that the controller's current state names the
 * open dialog. commandAction switches on the static GameController.currentState rather than on
 * which dialog is on screen, and tells commands apart by reference. It also reads and writes
 * static state held elsewhere: quitReturnState, returnState, fromHighScoreMenu, the PhotoForm text
 * fields and CameraScreen.fileName.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.resource.Resource;

import com.velrerix.framework.utils.LanguageStrings;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * commandAction compares commands with == and !=, so it reacts only to the four instances built in
 * the constructor. A new Command with the same label would match no case.
 */
public class MagicAlert extends Alert implements CommandListener {
    /**
     * Supplies the display, the canvas, the game model and screenshotFiles, and receives every
     * changeState call made here.
     */
    private GameController controller;
    /**
     * Cached once in the constructor. showConfirm, showSingleButtonAlert and the 397 case use it,
     * while the other show methods ask the controller for its display on each call.
     */
    private Display display;
    /**
     * It is added once in the constructor and clearCommands never removes it, so every dialog
     * shown through this class offers back.
     */
    private Command backCommand;

    /**
     * Added together with yesCommand by each two-choice show method and taken off again by
     * clearCommands.
     */
    private Command noCommand;
    /**
     * These commands carry the center-key icon. Yes and done are both of type OK and are told
     * apart only by identity.
     */
    private com.siemens.mp.lcdui.Command yesCommand;
    /**
     * Same type and icon as yesCommand but priority 2. Only the single-button show methods add it,
     * and they add it without yes or no.
     */
    private com.siemens.mp.lcdui.Command doneCommand;
    /**
     * Read once when the class is initialised and shared by both OK commands.
     */
    private static final char centerKeyIcon = Resource.getCenterKeyIcon(1);
    /**
     * Position in screenshotFiles.strayFiles while the question sequence in state 374 runs. It is reset to
     * 0 whenever the sequence ends, so the next run starts at the first item.
     */
    public int strayFileIndex = 0;

    /**
     * Builds the four commands and registers the alert as its own listener. Only back is attached
     * here; the choice commands are attached by the show methods.
     */
    public MagicAlert(final GameController controller) {
        // There is no title at construction, and each show method sets one before the alert is
        // made current.
        super(null);

        try {
            this.controller = controller;

            display = controller.getDisplay();
            backCommand = new Command("", Command.BACK, 2);
            // Priority 1 here against 2 on the other three commands. Every label except back's
            // comes from LanguageStrings by index.
            yesCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(59),
                Command.OK, 1, centerKeyIcon);
            doneCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(9), Command.OK, 2,
                    centerKeyIcon);
            // Typed BACK although it sits next to Yes as a second choice. commandAction often
            // handles it exactly like backCommand.
            noCommand = new Command(LanguageStrings.getString(60), Command.BACK, 2);


            // Routes every command, back included, to commandAction below.
            this.setCommandListener(this);
            this.addCommand(backCommand);
        } catch (Exception e) {
        }
    }
    /**
     * Yes/no dialog entering 355. There, Yes goes to 356, and No or back go to 383.
     */
    public void showSaveScreenshotConfirm() {
    	// Removing first keeps a previous dialog's commands off this one. In MIDP, removing a
    	// command that is not present has no effect, so the three removals work whatever was shown
    	// before.
    	clearCommands();
        this.addCommand(yesCommand);
        this.addCommand(noCommand);

        this.setTitle(LanguageStrings.getString(82));
        this.setString(LanguageStrings.getString(87));
        // The alert is made current before the state changes, and the state set on the next line
        // is what commandAction switches on when the user answers.
        controller.getDisplay().setCurrent(this);
        // Here and in every other show method that changes state, the second argument is one below
        // the first (355 and 354).
        controller.changeState((short) 355, (short) 354);
    }
    /**
     * Single-button dialog entering 408, where done or back go to 224.
     */
    public void showNoPreviewsAlert() {
        this.setTitle(LanguageStrings.getString(18));
        this.setString(LanguageStrings.getString(53));

        // Title and text are set before the commands are swapped here. The order does not matter,
        // because nothing is shown until setCurrent.
        clearCommands();
        this.addCommand(doneCommand);
        controller.getDisplay().setCurrent(this);
        controller.changeState((short) 408, (short) 407);
    }
    /**
     * Enters 365, where Yes goes to 357, and No or back go to 383.
     */
    public void showDeleteConfirm() {
    	clearCommands();
        this.addCommand(yesCommand);
        this.addCommand(noCommand);

        this.setTitle(LanguageStrings.getString(83));
        this.setString(LanguageStrings.getString(88));
        controller.getDisplay().setCurrent(this);
        controller.changeState((short) 365, (short) 364);
    }
    /**
     * Enters 372, where Yes goes to 360, and No or back go to 383.
     */
    public void showDeleteAllConfirm() {
    	clearCommands();
        this.addCommand(yesCommand);
        this.addCommand(noCommand);

        this.setTitle(LanguageStrings.getString(84));
        this.setString(LanguageStrings.getString(90));
        controller.getDisplay().setCurrent(this);
        controller.changeState((short) 372, (short) 371);
    }
    /**
     * Enters 374. There, No skips the item at strayFileIndex and Yes confirms it.
     */
    public void showQuestion(final String text) {
    	// Shows only the text it is given. Which item is being asked about is tracked by
    	// strayFileIndex in case 374.
    	clearCommands();
        this.addCommand(yesCommand);
        this.addCommand(noCommand);

        this.setTitle(LanguageStrings.getString(83));
        // A question mark is appended, so the text "IMG01" shows as "IMG01?".
        this.setString(new StringBuffer().append(text).append("?").toString());
        controller.getDisplay().setCurrent(this);
        // Case 374 goes back to 373, the second argument here, while more items remain.
        controller.changeState((short) 374, (short) 373);
    }
    /**
     * Leaves the controller state untouched, so the caller must already be in a state whose case
     * handles Yes, No and back. Uses the Display cached in the constructor.
     */
    public void showConfirm(final String title, final String message) {
    	clearCommands();
        this.addCommand(yesCommand);
        this.addCommand(noCommand);

        this.setTitle(title);
        this.setString(message);
        // Neither this method nor showSingleButtonAlert calls changeState.
        display.setCurrent(this);
    }
    /**
     * Single-button counterpart of showConfirm. Done and back are handled by whichever case
     * matches the current state, and a state with no case ignores them.
     */
    public void showSingleButtonAlert(final String title, final String message) {
    	clearCommands();
        this.addCommand(doneCommand);

        this.setTitle(title);
        this.setString(message);
        display.setCurrent(this);
    }

    /**
     * The displayable argument is not used. Most cases take one of two shapes: a single-button
     * state where done or back take one exit, or a yes/no state where yes takes one exit and no or
     * back another. A command that a case does not test for falls to break and changes nothing.
     * Exceptions from the handlers are caught below and not passed on.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        try {
            // The state is read from a static field, so it holds whatever state the controller was
            // last moved to, including a move made by a show method just before.
            switch (GameController.currentState) {
                case 160: {
                    // Guard used by most single-button cases: anything other than done or back
                    // leaves at once.
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    // As in every case here, the second argument is the state being left, which
                    // equals the case label.
                    controller.changeState((short) 410, (short) 160);
                    break;
                }
                // Entered by showTooLargeAlert.
                case 164: {
                    if ((command != backCommand) && (command != doneCommand)) {
                        break;
                    }
                    controller.changeState((short) 339, (short) 164);
                    break;
                }
                case 168: {
                    if ((command != backCommand) && (command != doneCommand)) {
                        break;
                    }
                    controller.changeState((short) 218, (short) 168);
                    break;
                }
                // Entered by showExitConfirm.
                case 206: {
                    if ((command != backCommand) && (command != noCommand)) {
                        // In this yes/no guard, the inner test lets yes through, while any other
                        // command, such as done, does nothing.
                        if (command == yesCommand) {
                            // Yes quits the application without a state change. Only No or
                            // back move to 207.
                            controller.getMagicPhoto().quit();
                        }
                        break;
                    }
                    controller.changeState((short) 207, (short) 206);
                    break;
                }
                // Entered by showOverwriteConfirm.
                case 243: {
                    if ((command != backCommand) && (command != noCommand)) {
                        if (command == yesCommand) {
                            controller.changeState((short) 230, (short) 243);
                        }
                        break;
                    }
                    controller.changeState((short) 228, (short) 243);
                    break;
                }
                // GameController.quitReturnState serves both as the test in the yes branch and as
                // the target for no or back.
                case 245: {
                    if ((command != backCommand) && (command != noCommand)) {
                        if (command == yesCommand) {
                            // When returning to 224, Yes detours to 420 if the model is
                            // modified. Every other return state goes straight to 207.
                            if (GameController.quitReturnState == 224) {
                                // Worked case: quitReturnState 224 with a changed model gives 420.
                                // With an unchanged model it gives 207, the same as any other
                                // return state.
                                if (controller.getGameModel().hasChanged()) {
                                    controller.changeState((short) 420, (short) 245);
                                    break;
                                }
                                controller.changeState((short) 207, (short) 245);
                                break;
                            }
                            controller.changeState((short) 207, (short) 245);
                        }
                        break;
                    }
                    // No or back go to the saved quitReturnState. For 247, the main canvas is
                    // made current before the state change.
                    if (GameController.quitReturnState == 247) {
                        // Sets the canvas through controller.display directly, not through the
                        // cached display field.
                        controller.display.setCurrent(controller.getCanvas());
                    }
                    // The target is used exactly as stored, so quitReturnState must already hold a
                    // valid state when 245 is entered.
                    controller.changeState(GameController.quitReturnState, (short) 245);
                    break;
                }
                case 252: {
                    if ((command != backCommand) && (command != noCommand)) {
                        if (command == yesCommand) {
                            // The comparison is strict: a score of 120 against a stored 100 goes
                            // to 316, while an equal score of 100 goes to 207.
                            if (controller.getGameModel().getScore() > HighScoreStore.score) {
                                // The stored player name goes into the nickname field first, so
                                // 316 opens with it filled in.
                                PhotoForm.nicknameField.setString(HighScoreStore.playerName);
                                controller.changeState((short) 316, (short) 252);
                                break;
                            }
                            controller.changeState((short) 207, (short) 252);
                        }
                        break;
                    }
                    controller.changeState((short) 249, (short) 252);
                    break;
                }
                case 254: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 207, (short) 254);
                    break;
                }
                case 264: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    // fromHighScoreMenu picks the return: 257 when set, 207 otherwise. States 268 and 274
                    // do the same.
                    if (GameController.fromHighScoreMenu) {
                        controller.changeState((short) 257, (short) 264);
                        break;
                    }
                    controller.changeState((short) 207, (short) 264);
                    break;
                }
                // Yes is tested before the guard, so the guard only has to separate no and back
                // from the rest.
                case 268: {
                    if (command == yesCommand) {
                        controller.changeState((short) 269, (short) 268);
                        break;
                    }
                    if ((command != noCommand) && (command != backCommand)) {
                        break;
                    }
                    if (GameController.fromHighScoreMenu) {
                        controller.changeState((short) 257, (short) 268);
                        break;
                    }
                    controller.changeState((short) 207, (short) 268);
                    break;
                }
                case 274: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    if (GameController.fromHighScoreMenu) {
                        controller.changeState((short) 257, (short) 274);
                        break;
                    }
                    controller.changeState((short) 207, (short) 274);
                    break;
                }
                // No and back go to 257 here, whereas 278 sends them to 207.
                case 276: {
                    if (command == yesCommand) {
                        // State 276 turns fromHighScoreMenu on and 278 turns it off. Both then go to 259.
                        GameController.fromHighScoreMenu = true;
                        controller.changeState((short) 259, (short) 276);
                        break;
                    }
                    if ((command != noCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 257, (short) 276);
                    break;
                }
                case 278: {
                    if (command == yesCommand) {
                        GameController.fromHighScoreMenu = false;
                        controller.changeState((short) 259, (short) 278);
                        break;
                    }
                    if ((command != noCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 207, (short) 278);
                    break;
                }
                // Cases 297, 327 and 464 all send done or back to 284, the state that back reaches
                // from 301.
                case 297: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 284, (short) 297);
                    break;
                }
                // Cases 299, 329 and 451 all return to 291, as back does from 303.
                case 299: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 291, (short) 299);
                    break;
                }
                case 301: {
                    if (command == yesCommand) {
                        controller.changeState((short) 286, (short) 301);
                        break;
                    }
                    if (command == noCommand) {
                        // No clears the number, title and path fields before the next state, so
                        // they start empty. Yes and back keep them. State 303 behaves the same
                        // way.
                        PhotoForm.phoneNumberField.setString("");
                        PhotoForm.subjectField.setString("");
                        PhotoForm.messageField.setString("");
                        controller.changeState((short) 304, (short) 301);
                        break;
                    }
                    // Back goes to 284 without touching the fields. Done and any other command do
                    // nothing here.
                    if (command == backCommand) {
                        controller.changeState((short) 284, (short) 301);
                    }
                    break;
                }
                case 303: {
                    if (command == yesCommand) {
                        controller.changeState((short) 293, (short) 303);
                        break;
                    }
                    if (command == noCommand) {
                        PhotoForm.phoneNumberField.setString("");
                        PhotoForm.subjectField.setString("");
                        PhotoForm.messageField.setString("");
                        controller.changeState((short) 306, (short) 303);
                        break;
                    }
                    if (command == backCommand) {
                        controller.changeState((short) 291, (short) 303);
                    }
                    break;
                }
                case 305: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 257, (short) 305);
                    break;
                }
                // Cases 160, 307 and 313 share the exit to 410, which back also reaches from 449.
                case 307: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 410, (short) 307);
                    break;
                }
                // Cases 164, 309, 315, 325 and 381 all share this exit to 339.
                case 309: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 339, (short) 309);
                    break;
                }
                // Cases 305 and 311 go to 257, as do no and back from 276.
                case 311: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 257, (short) 311);
                    break;
                }
                case 313: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 410, (short) 313);
                    break;
                }
                case 315: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 339, (short) 315);
                    break;
                }
                // Cases 322 and 378 both lead to 387.
                case 322: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 387, (short) 322);
                    break;
                }
                case 323: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 207, (short) 323);
                    break;
                }
                // Cases 324, 440 and 445 all send done or back to 249, the state that no and back
                // reach from 252.
                case 324: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 249, (short) 324);
                    break;
                }
                case 325: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 339, (short) 325);
                    break;
                }
                case 327: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 284, (short) 327);
                    break;
                }
                case 329: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 291, (short) 329);
                    break;
                }
                // Clears the nickname before 316, whereas case 252 fills the same field from
                // HighScoreStore before entering that state.
                case 331: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    PhotoForm.nicknameField.setString("");
                    controller.changeState((short) 316, (short) 331);
                    break;
                }
                // Entered by showNoScreenshotsAlert.
                case 346: {
                    if ((command != backCommand) && (command != doneCommand)) {
                        break;
                    }
                    controller.changeState((short) 224, (short) 346);
                    break;
                }
                case 355: {
                    if ((command != backCommand) && (command != noCommand)) {
                        if (command == yesCommand) {
                            controller.changeState((short) 356, (short) 355);
                        }
                        break;
                    }
                    controller.changeState((short) 383, (short) 355);
                    break;
                }
                case 365: {
                    if ((command != backCommand) && (command != noCommand)) {
                        if (command == yesCommand) {
                            controller.changeState((short) 357, (short) 365);
                        }
                        break;
                    }
                    controller.changeState((short) 383, (short) 365);
                    break;
                }
                case 372: {
                    if ((command != backCommand) && (command != noCommand)) {
                        if (command == yesCommand) {
                            controller.changeState((short) 360, (short) 372);
                        }
                        break;
                    }
                    controller.changeState((short) 383, (short) 372);
                    break;
                }
                case 374: {
                    // Step through the pending items one question at a time
                    if (command == noCommand) {
                        // Advance only while another item follows. With 3 items, strayFileIndex 0 and 1
                        // pass (1 <= 1) but 2 fails, so the index resets to 0 and the sequence
                        // leaves for 224. With no items, No leaves at once.
                        if (strayFileIndex <= controller.screenshotFiles.strayFiles.size() - 2) {
                            strayFileIndex++;
                            controller.changeState((short) 373, (short) 374);
                        } else {
                            strayFileIndex = 0;
                            controller.changeState((short) 224, (short) 374);
                        }
                    }
                    // Neither branch tests for back, so in 374 back changes nothing and the index
                    // keeps its value.
                    if (command == yesCommand) {
                        // The item at the current index is deleted before the bounds test. That
                        // test then reads the list size as deleteStrayFile leaves it.
                        controller.screenshotFiles.deleteStrayFile((String) controller.screenshotFiles.strayFiles.elementAt(strayFileIndex));
                        if (strayFileIndex <= controller.screenshotFiles.strayFiles.size() - 2) {
                            strayFileIndex++;
                            controller.changeState((short) 373, (short) 374);
                            break;
                        }
                        strayFileIndex = 0;
                        controller.changeState((short) 224, (short) 374);
                    }
                    break;
                }
                case 378: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 387, (short) 378);
                    break;
                }
                // Entered by showScreenshotSavedAlert. The console line below is printed for every
                // command received in 381, including commands that change nothing.
                case 381: {
                    if ((command == doneCommand) || (command == backCommand)) {
                        controller.changeState((short) 339, (short) 381);
                    }
                    System.out.println(" Status changed from command action");
                    break;
                }
                case 393: {
                    if (command == yesCommand) {
                        controller.changeState((short) 389, (short) 393);
                        break;
                    }
                    if ((command != noCommand) && (command != backCommand)) {
                        break;
                    }
                    // Unlike 301 and 303, back clears the fields here as well as No.
                    PhotoForm.phoneNumberField.setString("");
                    PhotoForm.subjectField.setString("");
                    PhotoForm.messageField.setString("");
                    controller.changeState((short) 308, (short) 393);
                    break;
                }
                // Yes here follows the same rule as the 224 path of case 245, without checking
                // quitReturnState: a changed model goes to 420, otherwise 207.
                case 397: {
                    if ((command != backCommand) && (command != noCommand)) {
                        if (command == yesCommand) {
                            if (controller.getGameModel().hasChanged()) {
                                controller.changeState((short) 420, (short) 397);
                                break;
                            }
                            controller.changeState((short) 207, (short) 397);
                        }
                        break;
                    }
                    // No and back put the main canvas up before entering 239.
                    this.display.setCurrent(controller.getCanvas());
                    controller.changeState((short) 239, (short) 397);
                    break;
                }
                // Clears the nickname field before 255. Case 454 also sends no and back to 255 but
                // leaves the field untouched.
                case 401: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    PhotoForm.nicknameField.setString("");
                    controller.changeState((short) 255, (short) 401);
                    break;
                }
                case 403: {
                    if ((command != backCommand) && (command != doneCommand)) {
                        break;
                    }
                    controller.changeState((short) 228, (short) 403);
                    break;
                }
                // Entered by showNoPreviewsAlert.
                case 408: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 224, (short) 408);
                    break;
                }
                // Three-way choice: back goes to 224, Yes to 228, No to 207.
                case 421: {
                    // Entered by showSaveGameConfirm. Each command is checked on its own, so done
                    // does nothing here.
                    if (command == backCommand) {
                        controller.changeState((short) 224, (short) 421);
                        break;
                    }
                    if (command == yesCommand) {
                        controller.changeState((short) 228, (short) 421);
                        break;
                    }
                    if (command == noCommand) {
                        controller.changeState((short) 207, (short) 421);
                    }
                    break;
                }
                case 440: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 249, (short) 440);
                    break;
                }
                case 442: {
                    if (command == backCommand) {
                        // Back and No both go to 228. Only Yes reaches 230.
                        controller.changeState((short) 228, (short) 442);
                        break;
                    }
                    if (command == yesCommand) {
                        controller.changeState((short) 230, (short) 442);
                        break;
                    }
                    if (command == noCommand) {
                        controller.changeState((short) 228, (short) 442);
                    }
                    break;
                }
                case 445: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 249, (short) 445);
                    break;
                }
                case 447: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    // The warned preview is counted on done or back before 226 is entered.
                    controller.getGameModel().incrementHints();
                    controller.changeState((short) 226, (short) 447);
                    break;
                }
                // Yes and no both end in 427 and differ only in the file name. Back leaves for 410
                // without setting either field.
                case 449: {
                    if (command == yesCommand) {
                        // fileName is set first and the image path is built from it, so it names
                        // the file that 427 writes, e.g. "<image name>.jpg" under 0:/Pictures/.
                        CameraScreen.fileName = controller.getCanvas().getImageName().concat(".jpg");
                        // An image name of "sunset" gives fileName "sunset.jpg" and the image path
                        // "0:/Pictures/sunset.jpg".
                        controller.getGameModel().setImagePath("0:/Pictures/" + CameraScreen.fileName);
                        controller.changeState((short) 427, (short) 449);
                        break;
                    }
                    if (command == noCommand) {
                        // No uses a fixed name, so repeated No saves write to the same path.
                        CameraScreen.fileName = "Myphoto.jpg";
                        controller.getGameModel().setImagePath("0:/Pictures/" + CameraScreen.fileName);
                        controller.changeState((short) 427, (short) 449);
                        break;
                    }
                    if (command == backCommand) {
                        controller.changeState((short) 410, (short) 449);
                    }
                    break;
                }
                case 451: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 291, (short) 451);
                    break;
                }
                case 454: {
                    // Yes is checked first, and no and back both go to 255.
                    if (command == yesCommand) {
                        controller.changeState((short) 467, (short) 454);
                        break;
                    }
                    if ((command != noCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 255, (short) 454);
                    break;
                }
                case 464: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 284, (short) 464);
                    break;
                }
                case 466: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    controller.changeState((short) 207, (short) 466);
                    break;
                }
                case 470: {
                    if ((command != doneCommand) && (command != backCommand)) {
                        break;
                    }
                    // Cleared here as in 331 and 401, before the state changes.
                    PhotoForm.nicknameField.setString("");
                    // Returns to whatever returnState holds, after clearing the input field.
                    controller.changeState(GameController.returnState, (short) 470);
                    break;
                }
                // Any state without a case here ignores every command, back included.
                default: {
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enters 206. Yes quits the application, and No or back go to 207.
     */
    public void showExitConfirm() {
        // The whole body is wrapped, so an exception from these calls is caught here and does not
        // reach the caller. showNoScreenshotsAlert does the same.
        try {
            this.setTitle(LanguageStrings.getString(6));
            this.setString(LanguageStrings.getString(8));

            clearCommands();
            this.addCommand(yesCommand);
            this.addCommand(noCommand);
            controller.getDisplay().setCurrent(this);
            // Entered from 205.
            controller.changeState((short) 206, (short) 205);
        } catch (Exception e) {
        }
    }

    /**
     * Single-button dialog entering 164, where done or back go to 339.
     */
    public void showTooLargeAlert() {
        this.setTitle(LanguageStrings.getString(106));
        this.setString(LanguageStrings.getString(104));

        clearCommands();
        this.addCommand(doneCommand);
        controller.getDisplay().setCurrent(this);
        controller.changeState((short) 164, (short) 163);
    }
    /**
     * Enters 381, where done or back go to 339. The console line is printed on every call.
     */
    public void showScreenshotSavedAlert() {
        System.out.println(" Inside showAlert ");
        this.setTitle(LanguageStrings.getString(82));
        this.setString(LanguageStrings.getString(85));

        clearCommands();
        this.addCommand(doneCommand);
        controller.getDisplay().setCurrent(this);
        controller.changeState((short) 381, (short) 379);
    }
    /**
     * Enters 346, where done or back go to 224.
     */
    public void showNoScreenshotsAlert() {
        try {
            this.setTitle(LanguageStrings.getString(106));
            this.setString(LanguageStrings.getString(115));

            clearCommands();
            this.addCommand(doneCommand);
            controller.getDisplay().setCurrent(this);
            controller.changeState((short) 346, (short) 345);
        } catch (Exception e) {
        }
    }

    /**
     * Two strings are joined with a newline. Enters 243, where Yes goes to 230, and No or back
     * go to 228.
     */
    public void showOverwriteConfirm() {
        this.setTitle(LanguageStrings.getString(106));
        // With the two strings "A" and "B", the alert text is "A", a line break, then "B".
        this.setString(new StringBuffer().append(LanguageStrings.getString(22)).append("\n")
                .append(LanguageStrings.getString(23)).toString());

        clearCommands();
        this.addCommand(yesCommand);
        this.addCommand(noCommand);

        controller.getDisplay().setCurrent(this);
        controller.changeState((short) 243, (short) 242);
    }

    /**
     * Enters 421, which commandAction handles as a three-way choice: yes goes to 228, no to 207
     * and back to 224.
     */
    public void showSaveGameConfirm() {
    	clearCommands();
        this.addCommand(yesCommand);
        this.addCommand(noCommand);

        this.setTitle(LanguageStrings.getString(20));
        // The title string is repeated at the start of the message and joined to the second string
        // with no separator, so "X" and "Y" give "XY".
        this.setString(new StringBuffer().append(LanguageStrings.getString(20)).
                append(LanguageStrings.getString(136)).toString());

        controller.getDisplay().setCurrent(this);
        controller.changeState((short) 421, (short) 420);
    }
    /**
     * backCommand is not removed, so it stays on the alert from construction onward.
     */
    private void clearCommands(){
        this.removeCommand(yesCommand);
        this.removeCommand(noCommand);
        this.removeCommand(doneCommand);
    }
}
