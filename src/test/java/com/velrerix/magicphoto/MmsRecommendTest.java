/*
 * Drives the running game through the high-score menu to send the splash picture as an MMS,
 * checking the screens, the size, the number checks and the written message. Each step fires a
 * command or selection, then waits for the game state that should follow, so the calls must keep
 * the order of the screens. The sent message is a folder in the phone's outbox whose header, text
 * part and picture are compared.
 */
package com.velrerix.magicphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Recommend the game by MMS from the high-score menu (splash picture, subject, number, size). */
public class MmsRecommendTest {

    /**
     * Decodes the whole file as UTF-8, so the text parts compare as strings.
     */
    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void recommendTheGameByMms() throws Exception {
        Phone.mainMenu();
        HighScoreStore.score = 1500; // the record of a won game
        Phone.select(2);
        Phone.waitFor(256);
        PhotoForm.nicknameField.setString("Eve");
        Phone.command("Send");
        Phone.waitFor(258);
        Phone.select(1);
        Phone.waitFor(283);
        assertEquals("/res/splash.png", GameController.gameModel.getImagePath());
        PhotoForm.messageField.setString("Try MagicPhoto!");
        Phone.itemCommand("confirmCommand", PhotoForm.messageField);
        Phone.waitFor(285);
        // the bundled splash counts 6213 bytes, the text part 15
        assertTrue(Phone.text(), Phone.text().contains("Size : 6228 bytes"));

        // an empty number, then one that is not digits, are sent back to the form
        Phone.command("Send");
        Phone.waitFor(297);
        assertTrue(Phone.text().endsWith("Please enter a phone number."));
        Phone.command("OK");
        Phone.waitFor(285);
        PhotoForm.phoneNumberField.setString("0170-1234");
        Phone.command("Send");
        Phone.waitFor(327);
        Phone.command("OK");
        Phone.waitFor(285);

        PhotoForm.phoneNumberField.setString("+491701234567");
        PhotoForm.subjectField.setString("Look");
        Phone.command("Send");
        Phone.waitFor(301);
        assertTrue(Phone.text().endsWith("Send the MMS now?"));
        Phone.command("Yes");
        Phone.waitFor(208);
        // A sent MMS leaves the number field empty.
        assertEquals("", PhotoForm.phoneNumberField.getString());

        File msg = new File(Phone.outbox, "msg-1");
        String txt = read(new File(msg, "message.txt"));
        // length=42 counts the text part: "Nickname: Eve\n" 14, "Score: 1500\n" 12 and "Try
        // MagicPhoto!\n" 16 bytes.
        assertTrue(txt, txt.startsWith("address: mms://+491701234567\nsubject: Look\n"
                + "part: text/plain; id=Id3; location=text.txt; encoding=UTF-8; length=42\n"
                + "part: image/jpeg; id=Id2; location=Picture.jpg;"));
        assertEquals("Nickname: Eve\nScore: 1500\nTry MagicPhoto!\n", read(new File(msg, "text.txt")));
        byte[] splash = Files.readAllBytes(Phone.file("Pictures/splash.jpg").toPath());
        // The picture starts with the JPEG marker FF D8, matching the image/jpeg part.
        assertTrue((splash[0] & 0xff) == 0xff && (splash[1] & 0xff) == 0xd8);
        assertArrayEquals(splash, Files.readAllBytes(new File(msg, "Picture.jpg").toPath()));
    }
}
