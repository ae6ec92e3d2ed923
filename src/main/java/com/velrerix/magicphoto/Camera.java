/*
 * Shows a multiple-choice list of option toggles, saves the ticked states to Settings, then starts
 * the worker and routes on its result. showOptions fills the list from optionStore and moves the
 * app to state 238. The second argument is 233 when extended and 234 otherwise. commandAction
 * responds only in state 238, and it sends both OK and back to state 235. saveOptions writes each
 * box as 1 or 0 and calls worker.begin(); the state moves to 237 only when begin() returns true.
 * handleResult reads the worker's byte and uses the stored extended flag to pick the next state.
 */
package com.velrerix.magicphoto;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.velrerix.framework.Settings;
import com.velrerix.framework.utils.StringResources;

/**
 * Checkbox list for options 0 to 3, backed by Settings. extended is true when the list is
 * entered from state 233, and it adds the fourth option.
 */
public final class Camera extends List implements CommandListener {
	
	
	private GameController app  = null;
	private Command						okCommand;
	private Command				backCommand;
	private ActionThread	worker;

	Settings							optionStore;
	public boolean extended;
	
	public Camera(GameController app){
		super(null,List.MULTIPLE);
		this.app = app ;
		worker = this.app.getWorker();
		okCommand 	= new Command(StringResources.get(8), Command.OK, 2);
		backCommand = new Command("", Command.BACK, 2);
		this.setCommandListener(this);
		this.optionStore = this.app.getOptions() ;
	}
	
	
	public void showOptions(boolean extended){
		try{
		this.extended = extended;
		// Entries are cleared first so repeated visits do not stack duplicate rows.
		this.deleteAll();
		this.setTitle(StringResources.get(3));
		 com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, GameController.settingsImage);
		this.append(StringResources.get(33), null);
		this.append(StringResources.get(32), null);
		this.append(StringResources.get(34), null);
		if (extended) this.append(StringResources.get(35),null);
		
		
		// Row index equals option id, so the append order above must stay 33, 32, 34, 35 to match
		// ids 0 to 3.
		this.setSelectedIndex(0,optionStore.isEnabled((byte)0));
		this.setSelectedIndex(1,optionStore.isEnabled((byte)1));
		this.setSelectedIndex(2,optionStore.isEnabled((byte)2));
		if (extended) this.setSelectedIndex(3,optionStore.isEnabled((byte)3));
		
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		this.app.getDisplay().setCurrent(this);
		if (extended)this.app.changeState((short) 238,(short) 233);
		else this.app.changeState((short) 238,(short) 234);
		} catch(Exception ex) {}
		
	}
	
	public void saveOptions() {
		try{
		if (this.isSelected(0)) {
				optionStore.setOption((byte)0, (byte)1);
		}
		else {
				optionStore.setOption((byte)0,(byte)0);
				
		}
		
		if (this.isSelected(1)) {
			optionStore.setOption((byte)1, (byte)1);
		}
		else {
			optionStore.setOption((byte)1, (byte)0);
		}
		if (this.isSelected(2)) {
			optionStore.setOption((byte)2, (byte)1);
		}
		else {
			optionStore.setOption((byte)2, (byte)0);
		}
		
		if (this.extended) {
			if (this.isSelected(3)) {
				optionStore.setOption((byte)3, (byte)1);
			}
			else {
				optionStore.setOption((byte)3, (byte)0);
			}
		} else {
			// Without the fourth row, option 3 is written back with its stored value, e.g. stored
			// enabled gives setOption(3, 1), so it is kept as it was.
			if (optionStore.isEnabled((byte)3)) {
				optionStore.setOption((byte)3, (byte)1);
			}
			else {
				optionStore.setOption((byte)3, (byte)0);
			}
		}
		// The move to state 237 happens only when begin() returns true.
		if (this.worker.begin())
		this.app.changeState((short) 237, (short) 235);
		} catch(Exception ex) {}
	}
	
	
	public void handleResult() {
	       byte result = this.worker.takeResult();

	       // Negative results are ignored. Result 4 goes to 207 when extended and to 224
	       // otherwise. Result 5 goes to 236, and any other value changes nothing.
	       if(result > -1 ) {
	              if(result == 4) {
	            	  if(extended) this.app.changeState((short) 207, (short) 237);
	            	  else this.app.changeState((short) 224, (short) 237);
	              }
	              else if(result == 5) {
	            	  this.app.changeState((short) 236, (short) 237);

	              }

	       }
	}
	
	
	public void commandAction(Command c, Displayable d){
		if (GameController.currentState == 238){
			// Back does not undo the ticks because it takes the same path as OK.
			if (c == this.okCommand || c == this.backCommand){
				this.app.changeState((short) 235, (short) 238);
			}
			
		}
		
	}

}
