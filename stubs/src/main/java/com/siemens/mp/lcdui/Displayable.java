// Stands in for the Siemens SDK class com.siemens.mp.lcdui.Displayable: setHeadlineIcon puts a small icon in
// the title bar of a screen. microemu draws its own title bar without one, so the icon is only kept per screen.
package com.siemens.mp.lcdui;

import java.util.Map;
import java.util.WeakHashMap;

public class Displayable {

	private static final Map headlineIcons = new WeakHashMap();

	public static void setHeadlineIcon(javax.microedition.lcdui.Displayable d, javax.microedition.lcdui.Image icon) {
		synchronized (headlineIcons) {
			headlineIcons.put(d, icon);
		}
	}
}
