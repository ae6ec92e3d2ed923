package com.velrerix.magicphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

import com.velrerix.framework.Settings;

/** Settings from the main menu and in game, kept across a restart (with the music off at start); the options store. */
public class SettingsTest {
    @Before
    public void start() throws Exception {
        Phone.mainMenu();
    }

    static boolean[] flags(Settings s) {
        return new boolean[] { s.isEnabled((byte) 0), s.isEnabled((byte) 1), s.isEnabled((byte) 2), s.isEnabled((byte) 3) };
    }

    /** The options as a new start loads them from the store. */
    static boolean[] stored() {
        Settings s = new Settings();
        assertEquals(0, s.load());
        return flags(s);
    }

    static boolean[] ticks(List list) {
        boolean[] b = new boolean[list.size()];
        list.getSelectedFlags(b);
        return b;
    }

    static Player player() throws Exception {
        return (Player) Phone.field(Phone.game(), "player").get(Phone.game());
    }

    /** Runs the start-up again from the main menu (the store is loaded and the music started as at a new start). */
    static void restart() throws Exception {
        Phone.game().changeState((short) 500, (short) 208);
        Phone.waitFor(501, 502);
        Phone.key(-4);
        Phone.waitFor(208);
    }

    @Test
    public void settingsFromTheMenuAndInGameAreSavedAndKept() throws Exception {
        restart();
        Player music = player();
        assertEquals(Player.STARTED, music.getState());

        Phone.select(1);
        Phone.waitFor(238);
        List list = (List) Phone.current();
        assertEquals("Settings\nMusic\nSound effects\nVibrate when solved\nExpert mode", Phone.text());
        assertArrayEquals(new boolean[] { true, false, false, false }, ticks(list));
        list.setSelectedIndex(0, false);
        list.setSelectedIndex(3, true);
        Phone.command("OK");
        // saved by the worker in 237, then back to the main menu
        Phone.waitFor(208);
        assertArrayEquals(new boolean[] { false, false, false, true }, stored());
        assertEquals("music off stops it", Player.PREFETCHED, music.getState());
        restart();
        assertSame("no music at a start with option 0 off", music, player());

        Phone.newGame();
        Phone.key(-4);
        Phone.waitFor(225);
        Phone.select(4);
        Phone.waitFor(238);
        list = (List) Phone.current();
        assertArrayEquals(new boolean[] { false, false, false }, ticks(list));
        list.setSelectedIndex(2, true);
        Phone.command("OK");
        Phone.waitFor(225);
        // expert mode, not on this list, is kept
        assertArrayEquals(new boolean[] { false, false, true, true }, stored());
    }

    @Test
    public void optionsStoreRoundTrip() throws Exception {
        try {
            RecordStore.deleteRecordStore("MpSettings");
        } catch (RecordStoreNotFoundException e) {
        }
        // no store: the defaults, music on
        assertArrayEquals(new boolean[] { true, false, false, false }, stored());

        Settings s = new Settings();
        s.setOption((byte) 3, (byte) 1);
        assertEquals(0, s.save());
        s.setOption((byte) 0, (byte) 0);
        s.setOption((byte) 3, (byte) 0);
        s.setOption((byte) 1, (byte) 1);
        assertArrayEquals(new boolean[] { false, true, false, false }, flags(s));
        assertEquals(0, s.save());
        assertArrayEquals(new boolean[] { false, true, false, false }, stored());
        RecordStore store = RecordStore.openRecordStore("MpSettings", false);
        assertEquals("a second save replaces the record", 1, store.getNumRecords());
        store.closeRecordStore();
        // leaves no store, as at a first start
        RecordStore.deleteRecordStore("MpSettings");
    }
}
