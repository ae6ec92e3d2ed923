/*
 * Checks the logging library in two ways. A logger without its own level takes one from the
 * nearest registered logger above it in the dotted name. Only some calls reach System.out once the
 * private console switch is turned on. The game's Log facade prints nothing while its private
 * enabled flag is off, and prints at INFO when it is on.
 */
package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;

import com.siemens.ct.util.midp.logging.Log;
import com.siemens.ct.util.midp.logging.LogLevel;
import com.siemens.ct.util.midp.logging.Logger;

/** The debug log: levels through the logger hierarchy, and what reaches the console. */
public class LoggerTest {
    @Test
    public void levelsComeFromTheNearestRegisteredAncestor() {
        Logger a = Logger.getLogger("lt.a");
        a.setLevel(LogLevel.INFO);
        assertFalse(a.isEnabledFor(LogLevel.DEBUG));
        assertTrue(a.isEnabledFor(LogLevel.INFO));
        // A null level counts as not enabled here.
        assertFalse(a.isEnabledFor(null));
        Logger c = Logger.getLogger("lt.a.b.c");
        assertFalse(c.isEnabledFor(LogLevel.DEBUG));
        // lt.a.b.c has no level of its own and lt.a.b is not registered yet, so INFO comes from
        // lt.a.
        assertTrue("from lt.a", c.isEnabledFor(LogLevel.INFO));
        // a logger registered later in between becomes the parent
        Logger.getLogger("lt.a.b").setLevel(LogLevel.OFF);
        assertFalse(c.isEnabledFor(LogLevel.INFO));
        c.setLevel(LogLevel.ALL);
        assertTrue("its own level first", c.isEnabledFor(LogLevel.DEBUG));
    }

    /** What is printed while the console is on (the game never switches it on). */
    static String printed(Runnable logging) throws Exception {
        // The console switch is a private static field flipped by reflection. The finally block
        // restores it and System.out even when the Runnable throws, so later tests print normally.
        Field console = Logger.class.getDeclaredField("consoleEnabled");
        console.setAccessible(true);
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        console.setBoolean(null, true);
        try {
            logging.run();
        } finally {
            console.setBoolean(null, false);
            System.setOut(out);
        }
        return bytes.toString().trim();
    }

    @Test
    public void onlyLinesAtTheLevelArePrinted() throws Exception {
        final Logger info = Logger.getLogger("lp.info");
        info.setLevel(LogLevel.INFO);
        final Logger off = Logger.getLogger("lp.off");
        off.setLevel(LogLevel.OFF);
        String s = printed(new Runnable() {
            public void run() {
                info.info("shown");
                info.log(LogLevel.DEBUG, "hidden");
                info.log(null, "hidden as debug");
                info.log(LogLevel.INFO, "failed", new Exception("x"));
                off.log(LogLevel.INFO, "hidden");
                off.log(LogLevel.OFF, "hidden");
            }
        });
        // Only the INFO lines of lp.info appear, each as "[ number ] INFO text". The exception's
        // toString follows its message on the same line. The space after the line break is each
        // line's leading space, which trim removed only from the first line.
        assertTrue(s, s.matches("\\[ \\d+ \\] INFO shown\\R \\[ \\d+ \\] INFO failed java.lang.Exception: x"));

        assertEquals("the game's lines are off", "", printed(new Runnable() {
            public void run() {
                Log.log("game");
            }
        }));
        final Field enabled = Log.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        try {
            s = printed(new Runnable() {
                public void run() {
                    Log.log("game");
                }
            });
        } finally {
            enabled.setBoolean(null, false);
        }
        assertTrue(s, s.matches("\\[ \\d+ \\] INFO game"));
    }
}
