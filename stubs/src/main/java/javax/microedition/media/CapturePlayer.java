// Stands in for the camera of a Siemens phone: the Player that Manager.createPlayer("capture://video") gives. Its
// VideoControl takes snapshots of a picture file on disk named by the system property "phone.camera" (default
// "stubs/camera.jpg", relative to the working dir), read anew for every snapshot and scaled to the size asked.
// No video is drawn: the display place, size and visibility are only kept.
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;
import org.microemu.siemens.PhoneImages;

class CapturePlayer implements Player {

	private int state = UNREALIZED;

	private final Video video = new Video();

	/** The camera picture as it is now. */
	private static BufferedImage readCameraPicture() throws MediaException {
		String name = System.getProperty("phone.camera", "stubs/camera.jpg");
		try {
			return PhoneImages.read(new FileInputStream(name));
		} catch (IOException e) {
			throw new MediaException("camera picture " + name + ": " + e.getMessage());
		}
	}

	public void realize() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
		if (state == UNREALIZED) {
			BufferedImage picture = readCameraPicture();
			video.sourceWidth = picture.getWidth();
			video.sourceHeight = picture.getHeight();
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		if (state == PREFETCHED) {
			state = STARTED;
		}
	}

	public void stop() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
		if (state == STARTED) {
			state = PREFETCHED;
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		if (state == CLOSED) {
			return;
		}
		MIDletBridge.removeMediaPlayer(this);
		state = CLOSED;
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("a live camera has no media time to set");
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-capture";
	}

	/** The game neither loops the camera nor listens to it. */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener playerListener) {
	}

	public void removePlayerListener(PlayerListener playerListener) {
	}

	public Control[] getControls() {
		return new Control[] { video };
	}

	public Control getControl(String controlType) {
		if ("VideoControl".equals(controlType) || "javax.microedition.media.control.VideoControl".equals(controlType)) {
			return video;
		}
		return null;
	}

	/** The camera's VideoControl. */
	static final class Video implements VideoControl {

		int sourceWidth;

		int sourceHeight;

		private int x;

		private int y;

		private int width;

		private int height;

		private boolean visible;

		/**
		 * USE_DIRECT_VIDEO on a Canvas: the picture is shown at the top left, at its own size, or smaller, with its
		 * proportions, when it does not fit the canvas.
		 */
		public Object initDisplayMode(int mode, Object arg) {
			javax.microedition.lcdui.Canvas canvas = (javax.microedition.lcdui.Canvas) arg;
			width = sourceWidth;
			height = sourceHeight;
			if (width > canvas.getWidth() || height > canvas.getHeight()) {
				width = canvas.getWidth();
				height = sourceHeight * width / sourceWidth;
				if (height > canvas.getHeight()) {
					height = canvas.getHeight();
					width = sourceWidth * height / sourceHeight;
				}
			}
			x = 0;
			y = 0;
			return null;
		}

		public void setDisplayLocation(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void setDisplaySize(int width, int height) throws MediaException {
			this.width = width;
			this.height = height;
		}

		public int getDisplayWidth() {
			return width;
		}

		public int getDisplayHeight() {
			return height;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/** The camera picture now as a JPEG, scaled as "encoding=jpeg&width=W&height=H" asks. */
		public byte[] getSnapshot(String imageType) throws MediaException {
			if (imageType == null || !imageType.startsWith("encoding=jpeg")) {
				throw new MediaException("snapshot type " + imageType + " is not supported");
			}
			int w = -1;
			int h = -1;
			String[] params = imageType.split("&");
			for (int i = 1; i < params.length; i++) {
				int value = Integer.parseInt(params[i].substring(params[i].indexOf('=') + 1));
				if (params[i].startsWith("width=")) {
					w = value;
				} else if (params[i].startsWith("height=")) {
					h = value;
				}
			}
			BufferedImage picture = readCameraPicture();
			picture = PhoneImages.scale(picture, w > 0 ? w : picture.getWidth(), h > 0 ? h : picture.getHeight());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				PhoneImages.write(picture, "jpeg", out);
			} catch (IOException e) {
				throw new MediaException(e.getMessage());
			}
			return out.toByteArray();
		}
	}
}
