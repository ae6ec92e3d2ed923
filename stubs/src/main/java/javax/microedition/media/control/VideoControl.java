// Stands in for the MMAPI (JSR-135) interface javax.microedition.media.control.VideoControl, which microemu 2.0.4
// does not serve (microemu-jsr-135 is not on Maven Central): only the members the game calls. The camera player
// of javax.microedition.media.Manager ("capture://video") gives one.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	int getDisplayWidth();

	int getDisplayHeight();

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
