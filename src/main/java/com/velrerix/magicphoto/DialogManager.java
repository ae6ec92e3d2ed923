/*
 * Uses one MIDP Alert as the application's dialog for confirmations and notices, and turns its
 * command presses into GameController state changes. Each show method clears the action commands
 * and adds either confirm plus No or a single OK. It then sets the title and text, from
 * StringResources or from its arguments, and makes itself current; most of them also call
 * controller.changeState with a state number. commandAction later switches on
 * GameController.currentState, so the state set by the show method decides what each press does.
 * listIndex is the only value carried between presses, used to step through strayFiles.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.resource.Resource;
import com.velrerix.framework.utils.StringResources;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * One instance serves every dialog. It registers itself as its own listener, so every press, back
 * included, arrives at commandAction and not at the Alert's default dismiss handling.
 */
public final class DialogManager extends Alert implements CommandListener {
    /**
     * Supplies the display, canvas, game model and screenshotFiles, and receives every changeState
     * call made here.
     */
    private GameController controller;
    /**
     * Fetched once in the constructor; every show method calls setCurrent on it to bring this
     * alert up.
     */
    private Display display;
    /**
     * Empty label and BACK type. The constructor adds it once and clearCommands never removes it,
     * so it is attached to every dialog; most cases treat it like No or OK.
     */
    private Command backCommand;
    private Command noCommand;
    /**
     * Siemens commands, so the confirm and OK actions carry the center-key icon. The
     * plain MIDP commands handle back and the second choice.
     */
    private com.siemens.mp.lcdui.Command confirmCommand;
    /**
     * OK-only dialogs use this as their single action, with priority 2 against confirmCommand's 1.
     */
    private com.siemens.mp.lcdui.Command okCommand;
    /**
     * Static, so the Siemens icon is looked up once when the class loads and shared by both
     * Siemens commands.
     */
    private static final char centerKeyIcon = Resource.getCenterKeyIcon(1);
    /**
     * Position in controller.screenshotFiles.strayFiles that the showQuestion flow walks through. It goes back to 0 once
     * the last entry has been handled.
     */
    public int listIndex = 0;

    /**
     * super(null) creates the alert without a title; each show method sets the title and text
     * before showing it.
     */
    public DialogManager(final GameController controller) {
        super(null);

        // Any exception in the setup is discarded, and the fields that follow the failing step
        // keep their default null.
        try {
            this.controller = controller;
            display = controller.getDisplay();
            this.backCommand = new Command("", Command.BACK, 2);
            // Labels come from StringResources, string 49 for confirm and string 8 for OK; both
            // carry the same center-key icon.
            this.confirmCommand = new com.siemens.mp.lcdui.Command(StringResources.get(49), Command.OK, 1, centerKeyIcon);
            this.okCommand = new com.siemens.mp.lcdui.Command(StringResources.get(8), Command.OK, 2, centerKeyIcon);
            // noCommand is also of type BACK, but it has a label and is added only to two-choice
            // dialogs.
            this.noCommand = new Command(StringResources.get(50), Command.BACK, 2);

            // Must be in place before any show method runs, because presses reach commandAction
            // only through this listener.
            this.setCommandListener(this);
            this.addCommand(this.backCommand);
        } catch (Exception ex) {
        }
    }

    /**
     * Two-choice dialog built from confirm and No, plus the back command that is always present.
     */
    public void showSaveScreenshotConfirm() {
        clearCommands();
        this.addCommand(this.confirmCommand);
        this.addCommand(this.noCommand);
        this.setTitle(StringResources.get(66));
        this.setString(StringResources.get(70));

        // The alert is shown first and the state set right after. The state must be set before the
        // user presses a key, because commandAction reads only the state.
        this.display.setCurrent(this);
        // 355 must match the case 355 branch in commandAction, which sends No or back to 383 and
        // confirm to 356.
        controller.changeState((short) 355, (short) 354);
    }

   /**
    * Single-OK notice. Its title is set before clearCommands here, which does no harm because
    * clearCommands touches only commands. State 408 makes OK or back lead to 224.
    */
   public void showNoPreviewsAlert() {
        this.setTitle(StringResources.get(17));
        this.setString(StringResources.get(44));
        clearCommands();
        this.addCommand(this.okCommand);
        this.display.setCurrent(this);
        controller.changeState((short) 408, (short) 407);
    }

    /**
     * Same two-choice layout as showSaveScreenshotConfirm, with its own title and text strings.
     */
    public void showDeleteConfirm() {
        clearCommands();
        this.addCommand(this.confirmCommand);
        this.addCommand(this.noCommand);
        this.setTitle(StringResources.get(67));
        this.setString(StringResources.get(71));

        this.display.setCurrent(this);
        // Pairs with case 365: confirm goes to 357, No or back to 383.
        controller.changeState((short) 365, (short) 364);
    }

    /**
     * Uses the same layout as the other delete prompt but different strings and a different state.
     */
    public void showDeleteAllConfirm() {
        clearCommands();
        this.addCommand(this.confirmCommand);
        this.addCommand(this.noCommand);
        this.setTitle(StringResources.get(68));
        this.setString(StringResources.get(72));

        this.display.setCurrent(this);
        // Pairs with case 372: confirm goes to 360, No or back to 383.
        controller.changeState((short) 372, (short) 371);
    }

    /**
     * Asks about one entry of controller.screenshotFiles.strayFiles at a time. listIndex selects the entry, and case 374
     * moves on to the next one.
     */
    public void showQuestion(String question) {
        // Runs once for each stray entry: case 374 sets state 373 after each answer, and the next
        // question comes from whatever acts on that state.
        clearCommands();
        this.addCommand(this.confirmCommand);
        this.addCommand(this.noCommand);
        this.setTitle(StringResources.get(67));
        // A question mark is appended, so callers pass the text without one; "abc" shows as
        // "abc?".
        this.setString(question + "?");

        this.display.setCurrent(this);
        // State 374 routes the answer to the stray-file handler in commandAction.
        controller.changeState((short) 374, (short) 373);
    }

    /**
     * Unlike the other show methods, showConfirm and showMessage leave the state unchanged, so
     * presses are handled by whichever case the current state already selects.
     */
    public void showConfirm(String title, String message) {
        // Two-choice layout with caller-supplied text. The caller must already have set a state
        // whose case checks confirmCommand and noCommand.
        clearCommands();
        this.addCommand(this.confirmCommand);
        this.addCommand(this.noCommand);
        this.setTitle(title);
        this.setString(message);

        this.display.setCurrent(this);
    }

    /**
     * Shows only OK and back. Cases that react to okCommand are the ones that can close this
     * dialog.
     */
    public void showMessage(String title, String message) {
        clearCommands();
        this.addCommand(this.okCommand);
        this.setTitle(title);
        this.setString(message);

        this.display.setCurrent(this);
    }

    /**
     * Dispatch depends only on GameController.currentState, not on the displayable, so the matching state has
     * to be set before the user presses a key. Any exception is discarded and leaves the state as
     * it was.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        try {
            // A state without a case, or a command that its case does not check, leaves everything
            // unchanged. Inside every case, the second argument of changeState is the case's own
            // number.
            switch (GameController.currentState) {

                // Cases 160, 307 and 313 all send OK or back to 410.
                case 160:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 410, (short) 160);
                    }
                    break;

                // Cases 164, 309, 315, 325 and 380 all send OK or back to 339.
                case 164:
                    if (command == this.backCommand || command == this.okCommand) {
                        controller.changeState((short) 339, (short) 164);
                    }
                    break;

                case 168:
                    if (command == this.backCommand || command == this.okCommand) {
                        controller.changeState((short) 218, (short) 168);
                    }
                    break;

                // Confirm calls quit on the MagicPhoto object and sets no new state; No or back
                // returns to 207.
                case 206:
                    if (command == this.backCommand || command == this.noCommand) {
                        controller.changeState((short) 207, (short) 206);
                    } else if (command == this.confirmCommand) {
                        controller.getMagicPhoto().quit();
                    }
                    break;

                // Case 442 reaches the same targets: 228 for No or back and 230 for confirm.
                case 243:
                    if (command == this.backCommand || command == this.noCommand) {
                        controller.changeState((short) 228, (short) 243);
                    } else if (command == this.confirmCommand) {
                        controller.changeState((short) 230, (short) 243);
                    }
                    break;

                // No or back returns to the state stored in GameController.quitReturnState, and
                // confirm leaves it.
                case 245:
                    if (command == this.backCommand || command == this.noCommand) {
                        // For return state 247 the canvas is made current again first, because
                        // this alert would otherwise stay on screen.
                        if(GameController.quitReturnState == 247){
                             controller.display.setCurrent(controller.getCanvas());
                        }
                        controller.changeState(GameController.quitReturnState, (short) 245);
                        
                    } else if (command == this.confirmCommand) {
                        // Only a return to 224 looks at the game model. There, unsaved changes
                        // lead to 420 and no changes lead to 207, which every other return state
                        // also reaches.
                        if (GameController.quitReturnState == 224) {
                            if (controller.getGameModel().hasChanged()) {
                                controller.changeState((short) 420, (short) 245);
                            } else {
                               controller.changeState((short) 207, (short) 245);
                            }
                        }else{
                           controller.changeState((short) 207, (short) 245);
                        }
                    }
                    break;

                // No or back goes to 249, and confirm picks its target from a score comparison.
                case 252:
                    if (command == this.backCommand || command == this.noCommand) {
                        controller.changeState((short) 249, (short) 252);
                    } else if (command == this.confirmCommand) {
                        // Strictly greater is required. A score of 120 against a stored 100 goes
                        // to 316 with the nickname field prefilled, while 100 against 100 goes to
                        // 207.
                        if (controller.getGameModel().getScore() > ScoreStore.score) {
                            PhotoForm.nicknameField.setString(ScoreStore.nick);
                            controller.changeState((short) 316, (short) 252);
                        }else{
                            controller.changeState((short) 207, (short) 252);
                        }
                    }
                    break;

                // Cases 254, 323 and 466 all send OK or back straight to 207.
                case 254:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 207, (short) 254);
                    }
                    break;

                case 264:
                    if (command == this.okCommand || command == this.backCommand) {
                        // Cases 264, 268 and 274 return to 257 or 207 depending on
                        // GameController.fromHighScoreMenu, which cases 276 and 278 set.
                        if (GameController.fromHighScoreMenu) {
                            controller.changeState((short) 257, (short) 264);
                        } else {
                            controller.changeState((short) 207, (short) 264);
                        }
                    }
                    break;

                // Confirm goes to 269, and otherwise the target follows fromHighScoreMenu just as
                // in 264.
                case 268:
                    if (command == this.confirmCommand) {
                        controller.changeState((short) 269, (short) 268);
                    } else if (command == this.noCommand || command == this.backCommand) {
                        if (GameController.fromHighScoreMenu) {
                            controller.changeState((short) 257, (short) 268);
                        } else {
                            controller.changeState((short) 207, (short) 268);
                        }
                    }
                    break;

                case 274:
                    if (command == this.okCommand || command == this.backCommand) {
                        if (GameController.fromHighScoreMenu) {
                            controller.changeState((short) 257, (short) 274);
                        } else {
                            controller.changeState((short) 207, (short) 274);
                        }
                    }
                    break;

                // Cases 276 and 278 both lead to 259 on confirm and differ only in the flag they
                // set. On No or back they go to 257 and 207 and leave the flag unchanged.
                case 276:
                    if (command == this.confirmCommand) {
                        GameController.fromHighScoreMenu = true;
                        controller.changeState((short) 259, (short) 276);
                    } else if (command == this.noCommand || command == this.backCommand) {
                        controller.changeState((short) 257, (short) 276);
                    }
                    break;

                case 278:
                    if (command == this.confirmCommand) {
                        GameController.fromHighScoreMenu = false;
                        controller.changeState((short) 259, (short) 278);
                    } else if (command == this.noCommand || command == this.backCommand) {
                        controller.changeState((short) 207, (short) 278);
                    }
                    break;

                // Cases 297, 327 and 464 all send OK or back to 284.
                case 297:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 284, (short) 297);
                    }
                    break;

                // Cases 299, 329 and 451 all send OK or back to 291.
                case 299:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 291, (short) 299);
                    }
                    break;

                // The three commands go three ways. Confirm goes to 286 with the form as it is; No
                // empties the phone number, subject and message fields, then goes to 304; back
                // goes to 284 and keeps the fields.
                case 301:
                    if (command == this.confirmCommand) {
                        controller.changeState((short) 286, (short) 301);
                    } else if (command == this.noCommand) {
                        PhotoForm.phoneNumberField.setString("");
                        PhotoForm.subjectField.setString("");
                        PhotoForm.messageField.setString("");
                        controller.changeState((short) 304, (short) 301);
                    } else if (command == this.backCommand) {
                        controller.changeState((short) 284, (short) 301);
                    }
                    break;

                // Same shape as 301 with other targets: 293 on confirm, 306 after clearing the
                // fields on No, 291 on back.
                case 303:
                    if (command == this.confirmCommand) {
                        controller.changeState((short) 293, (short) 303);
                    } else if (command == this.noCommand) {
                        PhotoForm.phoneNumberField.setString("");
                        PhotoForm.subjectField.setString("");
                        PhotoForm.messageField.setString("");
                        controller.changeState((short) 306, (short) 303);
                    } else if (command == this.backCommand) {
                        controller.changeState((short) 291, (short) 303);
                    }
                    break;

                // Cases 305 and 311 both send OK or back to 257.
                case 305:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 257, (short) 305);
                    }
                    break;

                case 307:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 410, (short) 307);
                    }
                    break;

                case 309:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 339, (short) 309);
                    }
                    break;

                case 311:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 257, (short) 311);
                    }
                    break;

                case 313:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 410, (short) 313);
                    }
                    break;

                case 315:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 339, (short) 315);
                    }
                    break;

                // Cases 322 and 378 both send OK or back to 387.
                case 322:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 387, (short) 322);
                    }
                    break;

                case 323:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 207, (short) 323);
                    }
                    break;

                // Cases 324, 440 and 445 all send OK or back to 249.
                case 324:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 249, (short) 324);
                    }
                    break;

                case 325:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 339, (short) 325);
                    }
                    break;

                case 327:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 284, (short) 327);
                    }
                    break;

                case 329:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 291, (short) 329);
                    }
                    break;

                // The nickname field is emptied before going to 316, so the next entry starts
                // blank.
                case 331:
                    if (command == this.okCommand || command == this.backCommand) {
                        PhotoForm.nicknameField.setString("");
                        controller.changeState((short) 316, (short) 331);
                    }
                    break;

                // Reached after showNoScreenshotsAlert; OK or back returns to 224.
                case 346:
                    if (command == this.backCommand || command == this.okCommand) {
                        controller.changeState((short) 224, (short) 346);
                    }
                    break;

                case 355:
                    if (command == this.backCommand || command == this.noCommand) {
                        controller.changeState((short) 383, (short) 355);
                    } else if (command == this.confirmCommand) {
                        controller.changeState((short) 356, (short) 355);
                    }
                    break;

                case 365:
                    if (command == this.backCommand || command == this.noCommand) {
                        controller.changeState((short) 383, (short) 365);
                    } else if (command == this.confirmCommand) {
                        controller.changeState((short) 357, (short) 365);
                    }
                    break;

                case 372:
                    if (command == this.backCommand || command == this.noCommand) {
                        controller.changeState((short) 383, (short) 372);
                    } else if (command == this.confirmCommand) {
                        controller.changeState((short) 360, (short) 372);
                    }
                    break;

                // Only confirm and No are checked here, so back on a stray-file question leaves
                // the state and listIndex unchanged.
                case 374:
                    if (command == this.noCommand) {
                        // The test is true while an entry follows the current one. With one entry,
                        // listIndex 0 fails 0 <= -1, so the index resets to 0 and the flow goes to
                        // 224. An empty list ends the same way.
                        if (listIndex <= controller.screenshotFiles.strayFiles.size() - 2) {
                            listIndex++;
                            controller.changeState((short) 373, (short) 374);
                        } else {
                            listIndex = 0;
                            controller.changeState((short) 224, (short) 374);
                        }
                    }
                    if (command == this.confirmCommand) {
                        // The file is deleted first. deletePhoto leaves strayFiles as it is, so the
                        // check below walks on to the next entry: with 3 items and listIndex 1, the
                        // flow moves to 373 for index 2.
                        controller.screenshotFiles.deletePhoto((String) controller.screenshotFiles.strayFiles.elementAt(listIndex));
                        if (listIndex <= controller.screenshotFiles.strayFiles.size() - 2) {
                            listIndex++;
                            controller.changeState((short) 373, (short) 374);
                        } else {
                            listIndex = 0;
                            controller.changeState((short) 224, (short) 374);
                        }
                    }
                    break;

                case 378:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 387, (short) 378);
                    }
                    break;

                case 380:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 339, (short) 380);
                    }
                    break;

                // Unlike 301 and 303, here back behaves like No. Both empty the three form fields
                // before going to 308.
                case 393:
                    if (command == this.confirmCommand) {
                        controller.changeState((short) 389, (short) 393);
                    } else if (command == this.noCommand || command == this.backCommand) {
                        PhotoForm.phoneNumberField.setString("");
                        PhotoForm.subjectField.setString("");
                        PhotoForm.messageField.setString("");
                        controller.changeState((short) 308, (short) 393);
                    }
                    break;

                // No or back brings the canvas back before going to 239. Confirm uses the same
                // unsaved-changes test as case 245: changes lead to 420, none to 207.
                case 397:
                    if (command == this.backCommand || command == this.noCommand) {
                        this.display.setCurrent(controller.getCanvas());
                        controller.changeState((short) 239, (short) 397);
                    } else if (command == this.confirmCommand) {
                        if (controller.getGameModel().hasChanged()) {
                            controller.changeState((short) 420, (short) 397);
                        } else {
                            controller.changeState((short) 207, (short) 397);
                        }
                    }
                    break;

                // Clears the nickname field and goes to 255 on OK or back.
                case 401:
                    if (command == this.okCommand || command == this.backCommand) {
                        PhotoForm.nicknameField.setString("");
                        controller.changeState((short) 255, (short) 401);
                    }
                    break;

                case 403:
                    if (command == this.backCommand || command == this.okCommand) {
                        controller.changeState((short) 228, (short) 403);
                    }
                    break;

                // Reached after showNoPreviewsAlert; OK or back returns to 224.
                case 408:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 224, (short) 408);
                    }
                    break;

                case 421:
                    if (command == this.backCommand) {
                        controller.changeState((short) 224, (short) 421);
                    } else if (command == this.confirmCommand) {
                        controller.changeState((short) 228, (short) 421);
                    } else if (command == this.noCommand) {
                        controller.changeState((short) 207, (short) 421);
                    }
                    break;

                case 440:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 249, (short) 440);
                    }
                    break;

                // Back and No are tested separately but both go to 228.
                case 442:
                    if (command == this.backCommand) {
                        controller.changeState((short) 228, (short) 442);
                    } else if (command == this.confirmCommand) {
                        controller.changeState((short) 230, (short) 442);
                    } else if (command == this.noCommand) {
                        controller.changeState((short) 228, (short) 442);
                    }
                    break;

                case 445:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 249, (short) 445);
                    }
                    break;

                // Each press of OK or back adds one hint through the game model before the state
                // moves on to 226.
                case 447:
                    if (command == this.okCommand || command == this.backCommand) {

                        controller.getGameModel().incrementHints();
                        controller.changeState((short) 226, (short) 447);
                    }
                    break;

                case 449:
                    if ((command == this.confirmCommand)) {

                        // Confirm saves under the name taken from screens plus ".jpg", while No
                        // saves under a fixed name. Both write into "0:/Pictures/" and keep the
                        // chosen name in CameraScreen.fileName.
                        CameraScreen.fileName = CameraScreen.fileName.concat(".jpg");

                        controller.getGameModel().setImagePath("0:/Pictures/" + CameraScreen.fileName);

                        controller.changeState((short) 427, (short) 449);
                    }else if ((command == this.noCommand)) {

                        CameraScreen.fileName = "Myphoto.jpg";

                        controller.getGameModel().setImagePath("0:/Pictures/" + CameraScreen.fileName);

                        controller.changeState((short) 427, (short) 449);
                    }else if ((command == this.backCommand)) {

                        // Back leaves CameraScreen.fileName and the image path untouched and goes
                        // to 410.
                        controller.changeState((short) 410, (short) 449);
                    }
                    break;

                case 451:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 291, (short) 451);
                    }
                    break;

                // Confirm goes to 467; No or back goes to 255.
                case 454:
                    if (command == this.confirmCommand) {
                        controller.changeState((short) 467, (short) 454);
                    } else if (command == this.noCommand || command == this.backCommand) {
                        controller.changeState((short) 255, (short) 454);
                    }
                    break;

                case 464:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 284, (short) 464);
                    }
                    break;

                case 466:
                    if (command == this.okCommand || command == this.backCommand) {
                        controller.changeState((short) 207, (short) 466);
                    }
                    break;

                case 470:
                    if (command == this.okCommand || command == this.backCommand) {
                        PhotoForm.nicknameField.setString("");
                        // Returns to the state held in GameController.returnState rather than to a
                        // fixed one.
                        controller.changeState(GameController.returnState, (short) 470);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The whole body is guarded, so if any step throws, the exception is discarded and the state
     * stays as it was.
     */
    public void showExitConfirm() {
        try {
            this.setTitle(StringResources.get(6));
            this.setString(StringResources.get(7));
            clearCommands();
            this.addCommand(this.confirmCommand);
            this.addCommand(this.noCommand);
            this.display.setCurrent(this);
            // Pairs with case 206: confirm exits the application, and No or back goes to 207.
            controller.changeState((short) 206, (short) 205);
        } catch (Exception e) {
        }
    }

    /**
     * Single-OK notice. State 164 makes OK or back lead to 339.
     */
    public void showTooLargeAlert() {
        this.setTitle(StringResources.get(86));
        this.setString(StringResources.get(84));
        clearCommands();
        this.addCommand(this.okCommand);
        this.display.setCurrent(this);
        controller.changeState((short) 164, (short) 163);
    }

    /**
     * Single-OK notice. State 380 makes OK or back lead to 339.
     */
    public void showScreenshotSavedAlert() {
        this.setTitle(StringResources.get(66));
        this.setString(StringResources.get(69));
        clearCommands();
        this.addCommand(this.okCommand);
        this.display.setCurrent(this);
        controller.changeState((short) 380, (short) 379);
    }

    /**
     * Exceptions are swallowed as in showExitConfirm. State 346 sends OK or back to 224.
     */
    public void showNoScreenshotsAlert() {
        try {
            this.setTitle(StringResources.get(86));
            this.setString(StringResources.get(92));
            clearCommands();
            this.addCommand(this.okCommand);
            this.display.setCurrent(this);
            controller.changeState((short) 346, (short) 345);
        } catch (Exception e) {
        }
    }

    /**
     * The message joins strings 21 and 22 with a line break, so they appear on two lines.
     */
    public void showOverwriteConfirm() {
        this.setTitle(StringResources.get(86));
        this.setString(StringResources.get(21)+"\n"+StringResources.get(22));
        clearCommands();
        this.addCommand(this.confirmCommand);
        this.addCommand(this.noCommand);
        this.display.setCurrent(this);
        // Pairs with case 243: confirm goes to 230, and No or back goes to 228.
        controller.changeState((short) 243, (short) 242);
    }

    /**
     * The message is string 19 followed directly by string 103 with no separator added, and string
     * 19 also serves as the title.
     */
    public void showSaveGameConfirm() {
        clearCommands();
        this.addCommand(this.confirmCommand);
        this.addCommand(this.noCommand);
        this.setTitle(StringResources.get(19));
        this.setString(StringResources.get(19) + StringResources.get(103));
        this.display.setCurrent(this);
        // Pairs with case 421, where each command leads somewhere different: back to 224, confirm
        // to 228, No to 207.
        controller.changeState((short) 421, (short) 420);
    }

    /**
     * Back is left out on purpose, so it stays on every dialog. Removing a command that is not
     * attached is ignored by MIDP, so this can run before any dialog has been shown.
     */
    private void clearCommands() {
        this.removeCommand(this.confirmCommand);
        this.removeCommand(this.noCommand);
        this.removeCommand(this.okCommand);
    }
    
}
