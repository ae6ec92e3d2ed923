// Stands in for the picture codec of a Siemens phone: turns MIDP (microemu) lcdui Images into java.awt
// pictures and back, scales them, and reads/writes JPEG and PNG with javax.imageio. Used by the
// com.siemens.mp.lcdui.Image / com.siemens.mp.ui.Image stand-ins and by the camera (javax.microedition.media.Manager).
package org.microemu.siemens;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class PhoneImages {

	private PhoneImages() {
	}

	/** The pixels of an lcdui Image (any microemu kind, through the MIDP 2.0 getRGB). */
	public static BufferedImage toBuffered(javax.microedition.lcdui.Image img) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		out.setRGB(0, 0, w, h, rgb, 0, w);
		return out;
	}

	/** An immutable lcdui Image with the pixels of a picture. */
	public static javax.microedition.lcdui.Image toLcdui(BufferedImage img) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
		return javax.microedition.lcdui.Image.createRGBImage(rgb, w, h, true);
	}

	/** Decodes a JPEG/PNG/GIF/BMP stream; IOException when it holds no picture. */
	public static BufferedImage read(InputStream in) throws IOException {
		try {
			BufferedImage img = ImageIO.read(in);
			if (img == null) {
				throw new IOException("not a picture");
			}
			return img;
		} finally {
			in.close();
		}
	}

	/** Writes a picture as "jpeg" or "png" (alpha dropped for JPEG). */
	public static void write(BufferedImage img, String format, OutputStream out) throws IOException {
		BufferedImage src = img;
		if ("jpeg".equals(format)) {
			src = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = src.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		if (!ImageIO.write(src, format, out)) {
			throw new IOException("no writer for " + format);
		}
	}

	/** Scaled to exactly w x h. */
	public static BufferedImage scale(BufferedImage img, int w, int h) {
		if (img.getWidth() == w && img.getHeight() == h) {
			return img;
		}
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	/** Scaled, keeping its proportions, to the largest size that fits in w x h. */
	public static BufferedImage scaleToFit(BufferedImage img, int w, int h) {
		int iw = img.getWidth();
		int ih = img.getHeight();
		int sw = w;
		int sh = (int) ((long) ih * w / iw);
		if (sh > h) {
			sh = h;
			sw = (int) ((long) iw * h / ih);
		}
		return scale(img, Math.max(1, sw), Math.max(1, sh));
	}
}
