// Stands in for the Siemens SDK class com.siemens.mp.lcdui.Canvas: a MIDP Canvas that can show an icon over
// the centre key. microemu draws no centre-key icon, so the icon is only kept.
package com.siemens.mp.lcdui;

public abstract class Canvas extends javax.microedition.lcdui.Canvas {

	private char centerKeyIcon;

	public void setCenterKeyIcon(char icon) {
		centerKeyIcon = icon;
	}
}
