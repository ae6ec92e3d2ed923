package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Preview of the whole picture, from the picture list and in game, where expert mode counts it. */
public class PreviewTest {
    /** In the in-game menu (225): Preview; returns what followed: p shown, w warned then shown, n refused. */
    static String preview() throws Exception {
        Phone.select(2);
        Phone.waitFor(227, 447, 408);
        String seen = "";
        if (Phone.state() == 447) {
            assertEquals("Note\nOnly one preview is left.", Phone.text());
            Phone.command("OK");
            Phone.waitFor(227);
            seen = "w";
        }
        if (Phone.state() == 227) {
            assertSame(Phone.game().getCanvas(), Phone.current());
            Phone.key(-4);
            seen += "p";
        } else {
            assertEquals("Preview\nYou have used all your previews.", Phone.text());
            Phone.command("OK");
            seen += "n";
        }
        Phone.waitFor(225);
        return seen;
    }

    @Test
    public void previewFromTheListAndCountedInGame() throws Exception {
        Phone.mainMenu();
        Phone.select(0);
        Phone.waitFor(221);
        List list = (List) Phone.current();
        list.setSelectedIndex(0, true);
        Phone.command("Preview"); // nothing to preview on "Phone memory"
        assertEquals(221, Phone.state());
        list.setSelectedIndex(3, true);
        Phone.command("Preview");
        Phone.waitFor(227);
        assertSame(Phone.game().getCanvas(), Phone.current());
        assertEquals("/res/clock.png", GameController.gameModel.getImagePath());
        Phone.key(-26);
        Phone.waitFor(221);
        assertSame(list, Phone.current());

        // in game, normal mode: previews are not counted
        Phone.select(1);
        Phone.waitFor(223);
        Phone.select(0);
        Phone.waitFor(129);
        Phone.key(-4);
        Phone.waitFor(225);
        assertEquals("p", preview());
        assertEquals(0, GameController.gameModel.getHintCount());
        Phone.select(5);
        Phone.waitFor(245);
        Phone.command("Yes");
        Phone.waitFor(208, 421);
        if (Phone.state() == 421) { // a game never saved counts as changed
            Phone.command("No");
            Phone.waitFor(208);
        }

        // expert mode on; an Easy game has four previews, the last one announced, then none
        Phone.select(1);
        Phone.waitFor(238);
        ((List) Phone.current()).setSelectedIndex(3, true);
        Phone.command("OK");
        Phone.waitFor(208);
        Phone.newGame();
        Phone.key(-4);
        Phone.waitFor(225);
        String seen = "";
        for (int i = 0; i < 6; i++) {
            seen += preview();
        }
        assertEquals("ppwppnn", seen);
    }
}
