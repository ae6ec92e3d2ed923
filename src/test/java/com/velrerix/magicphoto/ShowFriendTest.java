package com.velrerix.magicphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Show a friend (screenshot of the board, gallery: browse, details, save, send, delete, delete all). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the job first: the rules test saves with its board
public class ShowFriendTest {
    static File GALLERY, TEMP;

    static void start() throws Exception {
        Phone.start();
        GALLERY = Phone.file("Pictures/MagicPhoto/Screenshots/MagicPhoto");
        TEMP = Phone.file("Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg");
    }

    /** From the board (129): in-game menu, Show a friend; waits for the given state. */
    static void showAFriend(int state) throws Exception {
        Phone.key(-4);
        Phone.waitFor(225);
        Phone.select(3);
        Phone.waitFor(state);
    }

    /** In the gallery (384): options, the entry with this text, Yes; waits for the given state. */
    static void option(String entry, int state) throws Exception {
        Phone.key(-4);
        Phone.waitFor(350);
        SendPhotoTest.pick(entry);
        Phone.waitFor(355, 365, 372);
        Phone.command("Yes");
        Phone.waitFor(state);
    }

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    static Vector vector(String... names) {
        return new Vector(Arrays.asList(names));
    }

    @Test
    public void jobScreenshotGalleryAndItsOptions() throws Exception {
        start();
        Phone.key(-4);
        Phone.waitFor(208);
        Phone.newGame();

        // first time: the screenshot is taken and the intro text shown (it scrolls), then the gallery
        showAFriend(334);
        assertTrue(TEMP.isFile());
        Phone.key(-60);
        assertEquals(1, PhotoScreen.scroll);
        Phone.key(-59);
        assertEquals(0, PhotoScreen.scroll);
        Phone.key(-4);
        Phone.waitFor(384);
        assertEquals(vector("Screenshot.jpg"), PhotoScreen.photos);
        option("Save to gallery", 384);
        assertTrue(new File(GALLERY, "MagicPhoto_0.jpg").isFile());
        assertEquals(vector("MagicPhoto_0.jpg"), PhotoScreen.photos);

        // back to the game; a second screenshot goes straight to the gallery, before the saved one
        Phone.key(-12);
        Phone.waitFor(225);
        Phone.select(0);
        Phone.waitFor(129);
        showAFriend(384);
        assertEquals(vector("Screenshot.jpg", "MagicPhoto_0.jpg"), PhotoScreen.photos);
        option("Save to gallery", 384);
        assertEquals(vector("MagicPhoto_0.jpg", "MagicPhoto_1.jpg"), PhotoScreen.photos);

        // browse down, the details, then send the photo by MMS
        Phone.key(-60);
        Phone.waitFor(384);
        assertEquals(1, PhotoScreen.selected);
        Phone.key(-26);
        Phone.waitFor(376);
        Phone.key(-26);
        Phone.waitFor(384);
        Phone.key(-1);
        Phone.waitFor(386);
        PhotoForm.messageField.setString("Look!");
        Phone.itemCommand("confirmCommand", PhotoForm.messageField);
        Phone.waitFor(388);
        PhotoForm.phoneNumberField.setString("+4917012345");
        Phone.command("Send");
        Phone.waitFor(393);
        Phone.command("Yes");
        Phone.waitFor(384);
        byte[] second = bytes(new File(GALLERY, "MagicPhoto_1.jpg"));
        File msg = new File(Phone.outbox, "msg-1");
        assertEquals("Look!", new String(bytes(new File(msg, "text.txt")), "UTF-8"));
        assertArrayEquals(second, bytes(new File(msg, "Picture.jpg")));

        // up, delete the first: the second takes its number; the options of a saved photo have no Save
        Phone.key(-59);
        Phone.waitFor(384);
        Phone.key(-4);
        Phone.waitFor(350);
        assertEquals("Options\nSend\nDelete\nDelete all", Phone.text());
        Phone.command("");
        Phone.waitFor(384);
        option("Delete", 384);
        assertEquals(Arrays.asList("MagicPhoto_0.jpg"), Arrays.asList(GALLERY.list()));
        assertArrayEquals(second, bytes(new File(GALLERY, "MagicPhoto_0.jpg")));

        // delete all: a stray file in the gallery folder is asked about, then deleted too
        assertTrue(new File(GALLERY, "notes.txt").createNewFile());
        option("Delete all", 374);
        assertTrue(Phone.text().endsWith("notes.txt?"));
        Phone.command("Yes");
        Phone.waitFor(225);
        assertEquals(0, GALLERY.list().length);
        assertFalse(TEMP.exists());

        // delete all fails (the photo folders were removed meanwhile): the error, then the in-game menu
        Phone.select(0);
        Phone.waitFor(129);
        showAFriend(384);
        for (File f : new File[] {TEMP, TEMP.getParentFile(), GALLERY, GALLERY.getParentFile()}) {
            assertTrue(f.delete());
        }
        option("Delete all", 225);
    }

    @Test
    public void rulesNumberingAndDeletion() throws Exception {
        start();
        ScreenshotFiles store = Phone.game().screenshotFiles;
        // sorted by number, not by name; a screenshot in front stays there
        assertEquals(vector("Screenshot.jpg", "MagicPhoto_1.jpg", "MagicPhoto_2.jpg", "MagicPhoto_10.jpg"),
                store.sortByIndex(vector("Screenshot.jpg", "MagicPhoto_10.jpg", "MagicPhoto_2.jpg", "MagicPhoto_1.jpg")));
        assertEquals(vector("MagicPhoto_0.jpg", "MagicPhoto_1.jpg", "MagicPhoto_2.jpg"),
                store.sortByIndex(vector("MagicPhoto_2.jpg", "MagicPhoto_1.jpg", "MagicPhoto_0.jpg")));

        // a save takes the number after the highest (the folder lists MagicPhoto_10 before MagicPhoto_2)
        GALLERY.mkdirs();
        for (File f : GALLERY.listFiles()) {
            f.delete();
        }
        for (int i = 0; i <= 10; i++) {
            Files.copy(new File("stubs/camera.jpg").toPath(), new File(GALLERY, "MagicPhoto_" + i + ".jpg").toPath());
        }
        ScreenshotFiles.photoSaved = true; // the screenshot is saved: the temp file is not listed
        assertEquals(0, store.saveNextPhoto());
        assertTrue(new File(GALLERY, "MagicPhoto_11.jpg").isFile());
        byte[] saved = bytes(new File(GALLERY, "MagicPhoto_11.jpg"));

        // a delete renumbers the photos after it
        assertEquals(0, store.deletePhoto("MagicPhoto_1.jpg"));
        String[] names = GALLERY.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("MagicPhoto_0.jpg", "MagicPhoto_1.jpg", "MagicPhoto_10.jpg", "MagicPhoto_2.jpg",
                "MagicPhoto_3.jpg", "MagicPhoto_4.jpg", "MagicPhoto_5.jpg", "MagicPhoto_6.jpg", "MagicPhoto_7.jpg",
                "MagicPhoto_8.jpg", "MagicPhoto_9.jpg"), Arrays.asList(names));
        assertArrayEquals(saved, bytes(new File(GALLERY, "MagicPhoto_10.jpg")));

        // delete all keeps a stray file and flags it; the flag clears once no stray file is left
        assertTrue(new File(GALLERY, "notes.txt").createNewFile());
        assertEquals(0, store.cleanupFiles());
        assertTrue(store.hasStrayFiles);
        assertEquals(vector("notes.txt"), store.strayFiles);
        assertEquals(Arrays.asList("notes.txt"), Arrays.asList(GALLERY.list()));
        assertTrue(new File(GALLERY, "notes.txt").delete());
        assertEquals(0, store.cleanupFiles());
        assertFalse(store.hasStrayFiles);

        // a missing photo folder is made, and the screenshot is deleted all the same
        assertTrue(GALLERY.delete());
        assertTrue(TEMP.createNewFile());
        assertEquals(0, store.cleanupFiles());
        assertTrue(GALLERY.isDirectory());
        assertFalse(TEMP.exists());
    }
}
