/*
 * Shows a multiple-choice list of three or four on/off options, loaded from and written back to
 * the controller's shared Settings as option indices 0 to 3 with values 1 and 0. showOptions fills
 * the list and enters state 238, and OK or Back then moves to state 235 through commandAction.
 * saveSettings writes the checks and, if the worker accepts, moves to state 237, after which
 * handleSaveResult polls the worker's result to choose the next state. extendedMode decides
 * whether the fourth option is shown and saved, and which state follows a result of 4.
 */
package com.velrerix.magicphoto;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.velrerix.framework.Settings;
import com.velrerix.framework.utils.LanguageStrings;

public class OptionsList extends List implements CommandListener {

  /////////////////////////////////////////////////////////////////////////////
  // OptionsList
  /////////////////////////////////////////////////////////////////////////////
  // Options list
  /////////////////////////////////////////////////////////////////////////////
  //
  // Management of the game settings configurations
  //
  /////////////////////////////////////////////////////////////////////////////

  private Command okCommand;
  private Command backCommand;

  Settings settings;

  private GameController controller = null;
  private ActionThread worker;

  /**
   * Set only by showOptions and read by saveSettings and handleSaveResult, so those need a
   * preceding showOptions call in the matching mode.
   */
  public boolean extendedMode;

  public OptionsList(GameController controller) {
    // Choice.MULTIPLE makes every entry an independent check box, which lets isSelected and
    // setSelectedIndex act as per-option toggles.
    super ((String)null, Choice.MULTIPLE);

    // Assign the parent game controller
    this.controller = controller;
    worker = controller.getWorker();

    okCommand = new Command(LanguageStrings.getString(9),Command.OK,2);
    backCommand = new Command((""),Command.BACK,2);
    setCommandListener(this);

    // Shared settings store of the controller
    settings = controller.getOptions();
  }

  public void showOptions(boolean extendedMode) {
    try {

      this.extendedMode = extendedMode;

      // Clearing first keeps repeated showOptions calls from stacking duplicate items, so the indices
      // used below always start at 0.
      deleteAll();

      setTitle(LanguageStrings.getString(3));

      com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.settingsImage);

      append(LanguageStrings.getString(42),null);
      append(LanguageStrings.getString(41),null);
      append(LanguageStrings.getString(43),null);

      // Extended menu has a fourth option
      if (extendedMode) {

        append(LanguageStrings.getString(44),null);

      }

      // List index i mirrors settings option i, so the check marks start from the stored values.
      setSelectedIndex(0,settings.isEnabled((byte)0));
      setSelectedIndex(1,settings.isEnabled((byte)1));
      setSelectedIndex(2,settings.isEnabled((byte)2));

      // Select the fourth option as stored
      if (extendedMode) {

        setSelectedIndex(3,settings.isEnabled((byte)3));

      }

      addCommand(okCommand);
      addCommand(backCommand);

      controller.getDisplay().setCurrent(this);
      
      if (extendedMode) {
      	
      	// Both modes enter state 238; only the second argument differs, 233 in extended mode and
      	// 234 otherwise.
      	controller.changeState((short)238,(short)233);
      	
      }
      else {
      	
      	controller.changeState((short)238,(short)234);
      	
      }

    } catch (Exception ex) {}
  }

  public void saveSettings() {

    try {
      // Store current options configuration
      if (isSelected(0) == true) {

        settings.setOption((byte)0,(byte)1);

      }
      else {

        settings.setOption((byte)0,(byte)0);

      }

      if (isSelected(1) == true) {

        settings.setOption((byte)1,(byte)1);

      }
      else {

        settings.setOption((byte)1,(byte)0);

      }

      if (isSelected(2) == true) {

        settings.setOption((byte)2,(byte)1);

      }
      else {

        settings.setOption((byte)2,(byte)0);

      }

      if (extendedMode) {

        if (isSelected(3) == true) {

          settings.setOption((byte)3,(byte)1);

        }
        else {

          settings.setOption((byte)3,(byte)0);

        }
      }
      else {

        // Maintain previous setting
        if (settings.isEnabled((byte)3) == true) {

          settings.setOption((byte)3,(byte)1);

        }
        else {

          settings.setOption((byte)3,(byte)0);

        }
      }

      // Queue up a state change when the worker allows it
      if (worker.begin() == true) {

        controller.changeState((short)237,(short)235);

      }

    } catch (Exception ex) {}
  }

  public void handleSaveResult() {
    // Check if there's a game state request

    byte taskResult = -1;

    taskResult = worker.takeResult();

    // If so then process it
    if (taskResult > -1) {

      if (taskResult == 4) {

        if (extendedMode) {

          controller.changeState((short)207,(short)237);

        }
        else {

          controller.changeState((short)224,(short)237);

        }
      }
      else if (taskResult == 5) {

        controller.changeState((short)236,(short)237);

      }
    }

  }

  public void commandAction(Command command,Displayable displayable) {
    // Commands count only in state 238, the state showOptions enters; OK and Back are handled
    // alike, both moving to 235.
    if (GameController.currentState == 238) {

      if ((command == okCommand) || (command == backCommand)) {

        controller.changeState((short)235,(short)238);

      }

    }
  }

}
