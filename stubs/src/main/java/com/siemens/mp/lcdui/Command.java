// Stands in for the Siemens SDK class com.siemens.mp.lcdui.Command: a MIDP Command that carries the icon shown
// over the centre key (see com.siemens.mp.resource.Resource.getCenterKeyIcon). microemu shows the label only.
package com.siemens.mp.lcdui;

public class Command extends javax.microedition.lcdui.Command {

	private final char centerKeyIcon;

	public Command(String label, int commandType, int priority, char centerKeyIcon) {
		super(label, commandType, priority);
		this.centerKeyIcon = centerKeyIcon;
	}
}
