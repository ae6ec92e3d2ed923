// Stands in for the Siemens SDK interface com.siemens.mp.lcdui.KeyDispatcher: it gets the raw key codes of a
// com.siemens.mp.lcdui.Form before the form does; false lets the form handle the key too.
package com.siemens.mp.lcdui;

public interface KeyDispatcher {

	boolean keyEvent(int keyCode);
}
