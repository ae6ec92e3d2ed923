// Stands in for the Siemens SDK class com.siemens.mp.lcdui.Form: a MIDP Form whose raw key presses go first to a
// KeyDispatcher (microemu hands them over through javax.microedition.lcdui.KeyDispatchingForm), and which can
// hold items that take no focus.
package com.siemens.mp.lcdui;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.KeyDispatchingForm;

public class Form extends KeyDispatchingForm {

	private KeyDispatcher keyDispatcher;

	public Form(String title) {
		super(title);
	}

	public void setKeyDispatcher(KeyDispatcher dispatcher) {
		keyDispatcher = dispatcher;
	}

	/** Appends an item that only shows something (microemu gives focus only to items that take input). */
	public int appendStaticItem(Item item) {
		return append(item);
	}

	protected boolean dispatchKey(int keyCode) {
		KeyDispatcher d = keyDispatcher;
		return d != null && d.keyEvent(keyCode);
	}
}
