package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Quit a running game (red key or in-game Exit), asked to save only when the board changed. */
public class QuitGameTest {
    /** Slides a tile on the running game's board. */
    static void slide() throws Exception {
        int[][] t = (int[][]) Phone.field(GameController.gameModel, "tiles").get(GameController.gameModel);
        int gap = 0;
        while (t[gap][0] != -1) {
            gap++;
        }
        Phone.key(gap % 4 > 0 ? -62 : -61);
        assertTrue(t[gap][0] != -1);
    }

    /** In the save form (229): the name, then Save. */
    static void save(String name) throws Exception {
        ((TextField) ((Form) Phone.current()).get(0)).setString(name);
        Phone.command("Save");
    }

    @Test
    public void leavingAsksToSaveOnlyAChangedGame() throws Exception {
        Phone.mainMenu();

        // just saved, then in-game Exit: no question
        Phone.newGame();
        Phone.key(-4);
        Phone.waitFor(225);
        Phone.select(1);
        Phone.waitFor(229);
        save("kept");
        Phone.waitFor(225);
        Phone.select(5);
        Phone.waitFor(245);
        assertEquals("Exit\nLeave this game?", Phone.text());
        Phone.command("Yes");
        Phone.waitFor(208, 421);
        assertEquals(208, Phone.state());

        // changed, red key: No plays on; Yes asks to save, and No there leaves without saving
        Phone.select(0);
        Phone.waitFor(214);
        Phone.select(1);
        Phone.waitFor(221);
        Phone.select(1);
        Phone.waitFor(223);
        Phone.select(0);
        Phone.waitFor(129);
        slide();
        Phone.key(-12);
        Phone.waitFor(397);
        assertEquals("Exit\nLeave this game?", Phone.text());
        Phone.command("No");
        Phone.waitFor(129);
        Phone.key(-12);
        Phone.waitFor(397);
        Phone.command("Yes");
        Phone.waitFor(421);
        assertEquals("Save\nSave?", Phone.text());
        Phone.command("No");
        Phone.waitFor(208);

        // changed, in-game Exit, Yes to saving: the save form, then the main menu with the game stored
        Phone.newGame();
        slide();
        Phone.key(-4);
        Phone.waitFor(225);
        Phone.select(5);
        Phone.waitFor(245);
        Phone.command("Yes");
        Phone.waitFor(421);
        Phone.command("Yes");
        Phone.waitFor(229);
        save("left");
        Phone.waitFor(208);
        assertEquals("left", GameController.gameModel.sessionNames.elementAt(0));
        RecordStore store = RecordStore.openRecordStore("MpGameSession_DB", false);
        assertEquals(2, store.getNumRecords());
        byte[] record = store.getRecord(((Integer) GameController.gameModel.sessionRecordIds.get("left")).intValue());
        assertEquals("left", new DataInputStream(new ByteArrayInputStream(record)).readUTF());
        store.closeRecordStore();
    }
}
