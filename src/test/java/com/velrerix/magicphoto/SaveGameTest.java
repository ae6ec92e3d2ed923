package com.velrerix.magicphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Save a game under a name (overwrite, five at most) and continue a saved game. */
public class SaveGameTest {
    static PuzzleBoard board;

    @Before
    public void mainMenu() throws Exception {
        Phone.mainMenu();
        board = GameController.gameModel;
    }

    static int[][] tiles() throws Exception {
        return (int[][]) Phone.field(board, "tiles").get(board);
    }

    /** From the in-game menu (225): Save, the name, Save; returns where it ends: 225 saved, 243 or 442 asked. */
    static int save(String name) throws Exception {
        Phone.select(1);
        Phone.waitFor(229);
        ((TextField) ((Form) Phone.current()).get(0)).setString(name);
        Phone.command("Save");
        Phone.waitFor(225, 243, 442);
        return Phone.state();
    }

    /** From the in-game menu (225): Exit, Yes (and No to the save question) to the main menu. */
    static void quit() throws Exception {
        Phone.select(5);
        Phone.waitFor(245);
        Phone.command("Yes");
        Phone.waitFor(208, 421);
        if (Phone.state() == 421) {
            Phone.command("No");
            Phone.waitFor(208);
        }
    }

    /** From the main menu: Play, Saved games, the game of this name. */
    static void resume(String name) throws Exception {
        Phone.select(0);
        Phone.waitFor(214);
        Phone.select(0);
        Phone.waitFor(219);
        List list = (List) Phone.current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(name)) {
                Phone.select(i);
                return;
            }
        }
        throw new AssertionError(name + " not in " + Phone.text());
    }

    /** The stored record of a saved game, read as the game writes it: name, board, picture path, moves. */
    static DataInputStream record(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("MpGameSession_DB", false);
        try {
            byte[] b = rs.getRecord(((Integer) board.sessionRecordIds.get(name)).intValue());
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            assertEquals(name, in.readUTF());
            return in;
        } finally {
            rs.closeRecordStore();
        }
    }

    static int storedGames() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("MpGameSession_DB", false);
        try {
            return rs.getNumRecords();
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void savedGameContinuesWithTheSameBoard() throws Exception {
        Phone.newGame();
        PuzzleBoard.moveCount = 7;
        Phone.key(-4);
        Phone.waitFor(225);
        if (save("alpha") == 442) {
            Phone.command("Yes"); // five saved already (the other test): the oldest goes
            Phone.waitFor(225);
        }
        int[][] saved = new int[20][];
        for (int i = 0; i < 20; i++) {
            saved[i] = tiles()[i].clone();
        }
        DataInputStream in = record("alpha");
        for (int i = 0; i < 20; i++) {
            assertEquals(saved[i][0], in.readByte());
        }
        quit();

        // another game's board and moves are in the model now
        for (int i = 0; i < 20; i++) {
            tiles()[i] = new int[] {19 - i, 1};
        }
        PuzzleBoard.moveCount = 0;
        resume("alpha");
        Phone.waitFor(129);
        assertArrayEquals(saved, tiles());
        assertEquals(7, PuzzleBoard.moveCount);
        Phone.key(-4);
        Phone.waitFor(225);
        quit();
    }

    @Test
    public void overwriteFiveAtMostAndAMissingPicture() throws Exception {
        Phone.newGame();
        Phone.key(-4);
        Phone.waitFor(225);
        assertEquals(225, save("b0"));
        assertEquals(225, save("b1"));
        Hashtable ids = board.sessionRecordIds;
        int count = ids.size();
        assertEquals(count, storedGames());

        // the same name again: asked, then overwritten in place; its picture has since been deleted
        board.setImagePath("0:/Pictures/gone.png");
        PuzzleBoard.moveCount = 3;
        assertEquals(243, save("b1"));
        assertEquals("Note\nA game with this name is already saved.\nOverwrite it?", Phone.text());
        Phone.command("Yes");
        Phone.waitFor(225);
        assertEquals(count, storedGames());
        DataInputStream in = record("b1");
        in.skipBytes(40);
        assertEquals("0:/Pictures/gone.png", in.readUTF());
        assertEquals(3, in.readInt());

        // five at most: the sixth asks to delete the oldest
        while (ids.size() < 5) {
            assertEquals(225, save("c" + ids.size()));
        }
        String oldest = null;
        for (Object name : ids.keySet()) {
            if (oldest == null || (Integer) ids.get(name) < (Integer) ids.get(oldest)) {
                oldest = (String) name;
            }
        }
        assertEquals(442, save("d"));
        assertEquals("Note\nOnly five games can be saved. Delete " + oldest + "?", Phone.text());
        Phone.command("Yes");
        Phone.waitFor(225);
        assertEquals(5, storedGames());
        assertFalse(ids.containsKey(oldest));
        TreeSet<Object> names = new TreeSet<Object>(board.sessionNames);
        assertTrue(names.contains("d"));
        board.loadSessionList();
        assertEquals(names, new TreeSet<Object>(board.sessionNames));
        assertEquals(names, new TreeSet<Object>(ids.keySet()));

        quit();
        resume("b1");
        Phone.waitFor(168);
        assertEquals("Note\nPicture not found! (0:/Pictures/gone.png)", Phone.text());
        Phone.command("OK");
        Phone.waitFor(219);
        Phone.command("");
        Phone.waitFor(214);
        Phone.command("");
        Phone.waitFor(208);
    }
}
