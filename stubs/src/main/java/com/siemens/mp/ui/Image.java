// Stands in for the Siemens SDK class com.siemens.mp.ui.Image: createImageWithScaling loads a picture of the
// application (a class-path resource such as "/res/abc.png") scaled to the full screen of the device microemu runs.
package com.siemens.mp.ui;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.siemens.PhoneImages;

public class Image {

	public static javax.microedition.lcdui.Image createImageWithScaling(String resourceName) throws IOException {
		InputStream in = Image.class.getResourceAsStream(resourceName);
		if (in == null) {
			throw new IOException("no resource " + resourceName);
		}
		DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
		return PhoneImages.toLcdui(PhoneImages.scale(PhoneImages.read(in), display.getFullWidth(), display.getFullHeight()));
	}
}
