// Stands in for the camera part of a Siemens phone's MMAPI Manager. This class replaces microemu 2.0.4's own
// javax.microedition.media.Manager (same name, earlier on the class path) and keeps every public member of it:
// createPlayer("capture://video") gives the camera (CapturePlayer, snapshots of the picture file named by the
// system property "phone.camera"); every other call does what microemu's Manager does (copied from its source:
// MIDI and sampled-audio players from a stream, tones through microemu's PCTone, null for other locators).
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final String CAPTURE_VIDEO_LOCATOR = "capture://video";

	public static String[] getSupportedContentTypes(String protocol)
	{
		// as microemu's Manager
		return new String[0];
	}

	public static String[] getSupportedProtocols(String content_type)
	{
		// as microemu's Manager
		return new String[0];
	}

	public static Player createPlayer(String locator)
			throws IOException, MediaException
	{
		if (CAPTURE_VIDEO_LOCATOR.equals(locator)) {
			CapturePlayer camera = new CapturePlayer();

			MIDletBridge.addMediaPlayer(camera);

			return camera;
		}
		// as microemu's Manager
		return null;
	}

	public static Player createPlayer(InputStream stream, String type)
			throws IOException, MediaException
	{
		// as microemu's Manager: for now just simple audio
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer audPlayer = new SampledAudioPlayer();
			audPlayer.open(stream, type);

			MIDletBridge.addMediaPlayer(audPlayer);

			return audPlayer;
		} else if (type.equals("audio/midi")) {
			MidiAudioPlayer midiPlayer = new MidiAudioPlayer();
			midiPlayer.open(stream, type);

			MIDletBridge.addMediaPlayer(midiPlayer);

			return midiPlayer;
		}

		return null;
	}

	private static final PCTone pcTone = new PCTone();

	public synchronized static void playTone(int frequency, int time, int volume)
			throws MediaException
	{
		pcTone.play(frequency, time, volume);
	}

}
