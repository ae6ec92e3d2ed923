package com.velrerix.magicphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Send a camera photo, or a picture from the phone memory, by MMS from the end menu. */
public class SendPhotoTest {

    /** The end menu (250) of a won game: a dealt board put one slide from solved, the slide made, the score shown. */
    static void endMenu() throws Exception {
        Phone.start();
        if (Phone.state() == 250) {
            return;
        }
        Phone.mainMenu();
        Phone.newGame();
        Phone.solve(20); // too low for the bonus
        Phone.key(-4);
        Phone.waitFor(250);
    }

    /** Selects the entry of the current list with this text. */
    static void pick(String entry) throws Exception {
        List list = (List) Phone.current();
        for (int i = 0; i < list.size(); i++) {
            if (entry.equals(list.getString(i))) {
                Phone.select(i);
                return;
            }
        }
        throw new AssertionError(entry + " not in " + Phone.text());
    }

    /** On the MMS form (290): message, confirm, number, Send, Yes; waits for the end menu and returns the message folder. */
    static File send(String message, String number) throws Exception {
        int before = Phone.outbox.exists() ? Phone.outbox.list().length : 0;
        PhotoForm.messageField.setString(message);
        Phone.itemCommand("confirmCommand", PhotoForm.messageField);
        Phone.waitFor(292);
        PhotoForm.phoneNumberField.setString(number);
        Phone.command("Send");
        Phone.waitFor(303);
        Phone.command("Yes");
        Phone.waitFor(250);
        return new File(Phone.outbox, "msg-" + (before + 1));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void takeAPhotoSaveItAndSendIt() throws Exception {
        endMenu();
        assertEquals("Options\nSend photo\nExit", Phone.text());
        Phone.select(0);
        Phone.waitFor(411);
        Phone.select(0);
        Phone.waitFor(281);
        Phone.key(-26);
        Phone.waitFor(449);
        assertTrue(Phone.text().endsWith("Name the photo with the date and time? (No: Myphoto.jpg)"));
        Phone.command("No");
        Phone.waitFor(290);
        byte[] photo = Files.readAllBytes(Phone.file("Pictures/Myphoto.jpg").toPath());
        assertTrue((photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8);
        assertEquals(130, ImageIO.read(Phone.file("Pictures/Myphoto.jpg")).getHeight());
        File msg = send("My photo", "+4915112345678");
        assertTrue(read(new File(msg, "message.txt")).startsWith("address: mms://+4915112345678\nsubject: MagicPhoto\n"));
        assertEquals("My photo", read(new File(msg, "text.txt")));
        assertArrayEquals(photo, Files.readAllBytes(new File(msg, "Picture.jpg").toPath()));

        // Yes names the photo by date and time (ddMMyy_HHmmss.jpg); Back leaves the MMS form for the source menu
        Phone.select(0);
        Phone.waitFor(411);
        Phone.select(0);
        Phone.waitFor(281);
        Phone.key(-26);
        Phone.waitFor(449);
        Phone.command("Yes");
        Phone.waitFor(290);
        String name = GameController.gameModel.getImagePath();
        assertTrue(name, name.matches("0:/Pictures/\\d{6}_\\d{6}\\.jpg"));
        assertTrue(Phone.file(name.substring(3)).isFile());
        Phone.command("");
        Phone.waitFor(411);
        Phone.command("");
        Phone.waitFor(250);
    }

    @Test
    public void sendAPictureFromThePhone() throws Exception {
        endMenu();
        BufferedImage noise = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                noise.setRGB(x, y, r.nextInt());
            }
        }
        ImageIO.write(noise, "png", Phone.file("Pictures/big.jpg")); // over 40 KB; the phone reads PNG bytes too
        Phone.file("Pictures/Holiday").mkdirs();
        Files.copy(new File("stubs/camera.jpg").toPath(), Phone.file("Pictures/Holiday/beach.jpg").toPath());

        Phone.select(0);
        Phone.waitFor(411);
        Phone.select(1);
        Phone.waitFor(426);
        // too large for an MMS: the note, then back to the form
        pick("big.jpg");
        Phone.waitFor(290);
        PhotoForm.messageField.setString("Hi");
        Phone.itemCommand("confirmCommand", PhotoForm.messageField);
        Phone.waitFor(292);
        assertTrue(Phone.text(), Phone.text().contains("Size : " + (Phone.file("Pictures/big.jpg").length() + 2) + " bytes"));
        PhotoForm.phoneNumberField.setString("0301234567");
        Phone.command("Send");
        Phone.waitFor(451);
        assertTrue(Phone.text().endsWith("The picture is too large for an MMS (over 40 KB)."));
        Phone.command("OK");
        Phone.waitFor(292);
        Phone.command("");
        Phone.waitFor(290);
        Phone.command("");
        Phone.waitFor(411);

        // into a folder, back to the parent, into it again and send the picture there
        Phone.select(1);
        Phone.waitFor(426);
        pick("Holiday/");
        Phone.waitFor(426);
        assertEquals("Phone memory\nbeach.jpg", Phone.text());
        Phone.command("");
        Phone.waitFor(426);
        pick("Holiday/");
        Phone.waitFor(426);
        pick("beach.jpg");
        Phone.waitFor(290);
        assertEquals("0:/Pictures/Holiday/beach.jpg", GameController.gameModel.getImagePath());
        File msg = send("", "0301234567");
        assertEquals("address: mms://0301234567\nsubject: MagicPhoto\n"
                + "part: image/jpeg; id=Id2; location=Picture.jpg; encoding=UTF-8; length=1021\n",
                read(new File(msg, "message.txt")));
        assertArrayEquals(Files.readAllBytes(Phone.file("Pictures/Holiday/beach.jpg").toPath()),
                Files.readAllBytes(new File(msg, "Picture.jpg").toPath()));
    }
}
