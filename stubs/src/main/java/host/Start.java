package host;

import java.io.File;

/**
 * Stands in for the phone's side of starting the game: it does the host's part and no more.
 * It starts the high-score stand-in ({@link HighScoreServer}) on 127.0.0.1 and points the JVM's
 * http.proxyHost/http.proxyPort at it (so the address written in NickServer is never contacted),
 * sets the phone's system properties and the stand-ins' folders where they are not set already,
 * and runs the MIDlet com.velrerix.magicphoto.MagicPhoto in MicroEmulator: in its window
 * (org.microemu.app.Main), or headless (org.microemu.app.Headless) with the argument --headless.
 *
 * <p>Settings (system properties; a value already set is kept):
 * <ul>
 * <li>hs.port: port of the high-score stand-in, default 8642, 0 = any free port;</li>
 * <li>phone.memory: the folder that stands for the phone memory 0:/, default target/phone/0;</li>
 * <li>phone.outbox: the MMS outbox folder, default target/phone/outbox;</li>
 * <li>phone.camera: the picture the camera returns, default stubs/camera.jpg;</li>
 * <li>com.siemens.IMEI, com.siemens.MCC, com.siemens.MNC, microedition.locale (en),
 * com.siemens.mp.systemfolder.pictures (0:/Pictures), com.siemens.mp.systemfolder.ringingtone
 * (0:/Sounds). The game appends "/" and a file name to the system folders, so they carry no
 * trailing slash: a picture becomes file:///0:/Pictures/x.jpg.</li>
 * </ul>
 * Relative folders are taken from the working directory (the project root under Maven). The
 * phone memory gets the system folders Pictures and Sounds, as a phone has them.
 */
public final class Start {

  public static final int DEFAULT_PORT = 8642;

  public static final String MIDLET = "com.velrerix.magicphoto.MagicPhoto";

  public static final String JAD = "MagicPhoto.jad";

  private Start() {
  }

  /**
   * Starts the high-score stand-in, sets the properties and starts the MIDlet in microemu.
   * Headless returns after the MIDlet's startApp; the window returns once it is shown.
   * @return the running high-score stand-in
   */
  public static HighScoreServer launch(boolean headless) throws Exception {
    HighScoreServer server = new HighScoreServer();
    int port = server.start(Integer.parseInt(System.getProperty("hs.port", String.valueOf(DEFAULT_PORT))));
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));

    setDefault("com.siemens.IMEI", "490154203237518");
    setDefault("com.siemens.MCC", "262");
    setDefault("com.siemens.MNC", "01");
    setDefault("com.siemens.mp.systemfolder.pictures", "0:/Pictures");
    setDefault("com.siemens.mp.systemfolder.ringingtone", "0:/Sounds");
    setDefault("microedition.locale", "en");
    setDefault("phone.memory", new File("target/phone/0").getAbsolutePath());
    setDefault("phone.outbox", new File("target/phone/outbox").getAbsolutePath());
    setDefault("phone.camera", new File("stubs/camera.jpg").getAbsolutePath());
    // the phone's system folders are there on a phone
    new File(System.getProperty("phone.memory"), "Pictures").mkdirs();
    new File(System.getProperty("phone.memory"), "Sounds").mkdirs();

    String[] args = {
        "--appclassloader", "system",
        "--device", "device/siemens.xml",
        "--propertiesjad", new File(JAD).getAbsolutePath(),
        "--rms", "file",
        MIDLET };
    if (headless) {
      System.setProperty("java.awt.headless", "true");
      org.microemu.app.Headless.main(args);
    } else {
      org.microemu.app.Main.main(args);
    }
    return server;
  }

  private static void setDefault(String key, String value) {
    if (System.getProperty(key) == null) {
      System.setProperty(key, value);
    }
  }

  /** Starts the game in the microemu window, or headless with the argument --headless. */
  public static void main(String[] args) throws Exception {
    boolean headless = false;
    for (int i = 0; i < args.length; i++) {
      if ("--headless".equals(args[i])) {
        headless = true;
      }
    }
    launch(headless);
  }
}
