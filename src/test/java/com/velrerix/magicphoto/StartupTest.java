package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Job 1: the logos, then the main menu; -4 skips to the menu, -12 asks to quit. */
public class StartupTest {
    @Test
    public void logosLeadToTheMainMenu() throws Exception {
        Phone.start();
        Phone.key(-4);
        Phone.waitFor(208);
        assertTrue(Phone.current() instanceof List);
        List menu = (List) Phone.current();
        assertEquals(6, menu.size());
        Phone.select(5);
        Phone.waitFor(206);
        assertTrue(Phone.current() instanceof Alert);
    }
}
