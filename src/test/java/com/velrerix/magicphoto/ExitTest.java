package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu, Yes, and the MIDlet ends. */
public class ExitTest {
    @Test
    public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
        Phone.mainMenu();
        GameController game = Phone.game();
        Phone.select(5);
        Phone.waitFor(206);
        assertTrue(Phone.current() instanceof Alert);
        assertEquals("Exit\nQuit MagicPhoto?", Phone.text());
        Phone.command("Yes");
        assertEquals(-9999, Phone.state());
        game.mainThread.join(2000);
        assertFalse("the state loop has ended", game.mainThread.isAlive());
        // notifyDestroyed: microemu has put its launcher in the MIDlet's place
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MagicPhoto);
    }
}
