// Stands in for the Siemens SDK class com.siemens.mp.lcdui.Image (static file helpers): pictures are written to
// and read from the phone memory, paths "0:/..." without a scheme (the folder named by the system property
// "phone.memory", see org.microemu.siemens.PhoneMemory). Format 2 is JPEG.
package com.siemens.mp.lcdui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.microemu.siemens.PhoneImages;
import org.microemu.siemens.PhoneMemory;

public class Image {

	/** Writes the picture into the file at path ("0:/Pictures/x.jpg"), replacing it; format 2 = JPEG. */
	public static void writeImageToFile(javax.microedition.lcdui.Image img, String path, int format) throws IOException {
		if (format != 2) {
			throw new IOException("picture format " + format + " is not known here (2 = JPEG)");
		}
		File file = PhoneMemory.toFile(path);
		OutputStream out = new FileOutputStream(file);
		try {
			PhoneImages.write(PhoneImages.toBuffered(img), "jpeg", out);
		} finally {
			out.close();
		}
	}

	/** Reads the picture at path ("0:/Pictures/x.jpg"), scaled with its proportions to fit width x height. */
	public static javax.microedition.lcdui.Image createImageFromFile(String path, int width, int height) throws IOException {
		File file = PhoneMemory.toFile(path);
		if (!file.isFile()) {
			throw new IOException("no such file: " + path);
		}
		return PhoneImages.toLcdui(PhoneImages.scaleToFit(PhoneImages.read(new FileInputStream(file)), width, height));
	}
}
