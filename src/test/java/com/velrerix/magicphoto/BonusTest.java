/*
 * Plays two games on the emulated phone through Phone and checks both bonus rewards end to end. A
 * score of 100 brings the bonus question, and Yes opens the bonus menu. The ringtone choice must
 * write a file identical to the bundled MIDI resource. A second game at 80 offers the wallpaper
 * choice, which must write a JPEG into the pictures folder.
 */
package com.velrerix.magicphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/** A well solved game offers a bonus: a wallpaper exported to the pictures folder, a ringtone installed. */
public class BonusTest {

    @Test
    public void bonusWallpaperAndRingtone() throws Exception {
        Phone.mainMenu();
        Phone.newGame();
        Phone.solve(100);
        Phone.key(-4);
        Phone.waitFor(34);
        assertTrue(Phone.text(), Phone.text().contains("Your score: 100"));
        Phone.command("Yes");
        Phone.waitFor(36);
        assertEquals("Bonus\nWallpapers\nRingtones", Phone.text());

        Phone.select(0);
        Phone.waitFor(430);
        Phone.command("Preview");
        Phone.waitFor(166);
        Phone.command("OK");
        Phone.waitFor(430);
        Phone.command("");
        Phone.waitFor(36);
        Phone.select(1);
        Phone.waitFor(432);
        assertEquals("Ringtones\nharptone.mid\ntechfoto.mid", Phone.text());
        Phone.select(0);
        Phone.waitFor(440);
        assertEquals("Bonus\nSaved on your phone.", Phone.text());
        // The expected bytes come from the same resource the MIDlet bundles, so the saved ringtone
        // must match it byte for byte.
        InputStream mid = getClass().getResourceAsStream("/res/harptone.mid");
        byte[] expected = new byte[mid.available()];
        mid.read(expected);
        assertArrayEquals(expected, Files.readAllBytes(Phone.file("Sounds/harptone.mid").toPath()));
        Phone.command("OK");
        Phone.waitFor(250);

        // leave through the end menu (the new record's nick form, Back) and win a second game for the wallpaper
        Phone.select(1);
        Phone.waitFor(252);
        Phone.command("Yes");
        Phone.waitFor(317);
        Phone.command("");
        Phone.waitFor(208);
        Phone.newGame();
        Phone.solve(80);
        Phone.key(-26);
        Phone.waitFor(34);
        Phone.command("Yes");
        Phone.waitFor(36);
        Phone.select(0);
        Phone.waitFor(430);
        Phone.select(1);
        Phone.waitFor(440);
        byte[] jpeg = Files.readAllBytes(Phone.file("Pictures/cards.jpg").toPath());
        // A JPEG file begins with the start-of-image marker 0xFF 0xD8; masking with 0xff turns the
        // signed bytes into 0 to 255 before comparing.
        assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        Phone.command("OK");
        Phone.waitFor(250);
    }
}
