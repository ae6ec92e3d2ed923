package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The logos, then the main menu (-4 skips, -12 asks to quit); music at start; help and about. */
public class StartupTest {
    /** Every state the controller passes through, from before the start. */
    static final List<Short> seen = new ArrayList<Short>();

    @BeforeClass
    public static void startWithShortLogos() throws Exception {
        CameraScreen.siemensLogoTimeout = CameraScreen.velrerixLogoTimeout = CameraScreen.splashTimeout = 800;
        Thread recorder = new Thread() {
            public void run() {
                short last = 0;
                while (true) {
                    short s = GameController.currentState;
                    if (s != last) {
                        synchronized (seen) {
                            seen.add(s);
                        }
                        last = s;
                    }
                    Thread.yield();
                }
            }
        };
        recorder.setDaemon(true);
        recorder.start();
        Phone.start();
        Phone.waitFor(208);
        CameraScreen.siemensLogoTimeout = CameraScreen.velrerixLogoTimeout = CameraScreen.splashTimeout = 3000;
    }

    /** The states seen from index from on, as a string such as "500 501 502". */
    static String seenFrom(int from) {
        StringBuilder b = new StringBuilder();
        synchronized (seen) {
            for (int i = from; i < seen.size(); i++) {
                b.append(b.length() == 0 ? "" : " ").append(seen.get(i));
            }
        }
        return b.toString();
    }

    /** Runs the start-up again from its first logo (500), as a new start of the MIDlet would; returns the mark. */
    static int restart() throws Exception {
        int mark;
        synchronized (seen) {
            mark = seen.size();
        }
        assertTrue(Phone.game().changeState((short) 500, (short) 208));
        return mark;
    }

    @Test
    public void logosInTurnThenMainMenu() throws Exception {
        String first = seenFrom(1);
        first = first.substring(0, first.indexOf("208") + 3);
        // each logo waits for its time or the start-up task; 502, 504 and 203 are the waits for a key
        assertTrue(first, first.matches("(500 )?501 (502 )?503 (504 )?202 203 207 208"));
        assertEquals("MagicPhoto\nPlay\nSettings\nHigh score\nHelp\nAbout\nExit", Phone.text());
    }

    @Test
    public void musicAtStartWhenOptionZeroIsOn() throws Exception {
        Object before = Phone.field(Phone.game(), "player").get(Phone.game());
        // the first start may check before microemu has shown the logo (setCurrent is deferred), so a start from the menu
        restart();
        Phone.waitFor(502, 503);
        Player player = (Player) Phone.field(Phone.game(), "player").get(Phone.game());
        assertNotNull(player);
        assertNotSame(before, player);
        assertEquals(Player.STARTED, player.getState());
        Phone.key(-4);
        Phone.waitFor(208);
    }

    @Test
    public void keysOnTheLogosSkipOrAskToQuit() throws Exception {
        int mark = restart();
        Phone.waitFor(501, 502);
        Phone.key(-4);
        Phone.waitFor(208);
        assertTrue(seenFrom(mark), seenFrom(mark).matches("(500 )?501 (502 |503 504 )?207 208"));

        mark = restart();
        Phone.waitFor(501, 502);
        Phone.key(-12);
        Phone.waitFor(206);
        assertTrue(seenFrom(mark), seenFrom(mark).matches("(500 )?501 (502 |503 504 )?205 206"));
        assertTrue(Phone.current() instanceof Alert);
        assertEquals("Exit\nQuit MagicPhoto?", Phone.text());
        Phone.command("No");
        Phone.waitFor(208);
    }

    @Test
    public void helpAndAbout() throws Exception {
        Phone.select(3);
        Phone.waitFor(210);
        String help = Phone.text();
        assertTrue(help, help.startsWith("Help\n Slide the tiles back") && help.endsWith("Hard level\nNormal mode: 300\nExpert mode: 600"));
        Phone.command("OK");
        Phone.waitFor(208);

        Phone.select(4);
        Phone.waitFor(212);
        Form about = (Form) Phone.current();
        assertEquals("About", about.getTitle());
        String jad = new String(Files.readAllBytes(new File(host.Start.JAD).toPath()), "UTF-8");
        assertTrue(jad, jad.contains("MIDlet-Version: " + MagicPhoto.version + "\n"));
        // the version is drawn in blue on a copy of the logo: bluish pixels that the logo has not
        Image shown = ((ImageItem) about.get(0)).getImage(), logo = Image.createImage("/res/aboutus.png");
        int[] a = new int[logo.getWidth() * logo.getHeight()], b = new int[a.length];
        shown.getRGB(a, 0, logo.getWidth(), 0, 0, logo.getWidth(), logo.getHeight());
        logo.getRGB(b, 0, logo.getWidth(), 0, 0, logo.getWidth(), logo.getHeight());
        int changed = 0;
        for (int i = 0; i < a.length; i++) {
            changed += a[i] != b[i] && (a[i] & 0xff) > (a[i] >> 16 & 0xff) + 64 ? 1 : 0;
        }
        assertTrue("no version text on the logo: " + changed, changed > 50);
        Phone.key(-62);
        Phone.waitFor(208);
        assertFalse(Phone.current() instanceof Form);
    }
}
