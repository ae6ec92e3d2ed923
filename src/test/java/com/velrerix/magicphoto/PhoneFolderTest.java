package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** A new game from a picture in the phone's pictures folder, folders browsed and back to the parent. */
public class PhoneFolderTest {
    @Test
    public void pictureFromAFolderOfThePhone() throws Exception {
        Phone.start();
        File holiday = Phone.file("Pictures/Holiday");
        holiday.mkdirs();
        ImageIO.write(new BufferedImage(264, 352, BufferedImage.TYPE_INT_RGB), "jpg", new File(holiday, "beach.jpg"));
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", Phone.file("Pictures/top.png"));
        Phone.file("Pictures/notes.txt").createNewFile();
        Phone.key(-4);
        Phone.waitFor(208);
        Phone.select(0);
        Phone.waitFor(221);
        Phone.select(0); // Phone memory
        Phone.waitFor(158);
        assertEquals("Phone memory\nHoliday/\ntop.png", Phone.text());
        Phone.select(0);
        Phone.waitFor(158);
        assertEquals("Phone memory\nbeach.jpg", Phone.text());
        Phone.command(""); // Back: to the parent folder
        Phone.waitFor(158);
        assertEquals("Phone memory\nHoliday/\ntop.png", Phone.text());
        Phone.select(0);
        Phone.waitFor(158);
        Phone.select(0);
        Phone.waitFor(223);
        Phone.select(0);
        Phone.waitFor(129);

        assertSame(Phone.game().getCanvas(), Phone.current());
        PuzzleBoard board = GameController.gameModel;
        assertEquals("0:/Pictures/Holiday/beach.jpg", board.getImagePath());
        assertNotNull(board.picture); // scaled to the screen with its proportions
        assertEquals(132, board.picture.getWidth());
        assertEquals(176, board.picture.getHeight());

        // Back in the pictures folder itself leads to the picture list
        Phone.key(-12);
        Phone.waitFor(397);
        Phone.command("Yes");
        Phone.waitFor(208, 421);
        if (Phone.state() == 421) { // a game never saved counts as changed
            Phone.command("No");
            Phone.waitFor(208);
        }
        Phone.select(0);
        Phone.waitFor(221);
        Phone.select(0);
        Phone.waitFor(158);
        Phone.command("");
        Phone.waitFor(221);
    }
}
