package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import host.HighScoreServer;
import host.Start;

/** Starts the game headless in microemu as host.Start does, and drives it as a player would. */
public class Phone {
    public static File root, memory, outbox;
    public static HighScoreServer server;

    /** Starts the MIDlet once per JVM (each test class has its own JVM) and waits for the main menu. */
    public static void start() throws Exception {
        if (server != null) {
            return;
        }
        root = Files.createTempDirectory("magicphoto").toFile();
        memory = new File(root, "0");
        outbox = new File(root, "outbox");
        System.setProperty("user.home", root.getPath());
        System.setProperty("phone.memory", memory.getPath());
        System.setProperty("phone.outbox", outbox.getPath());
        System.setProperty("hs.port", "0");
        server = Start.launch(true);
        waitFor(502, 203, 207);
    }

    public static short state() {
        return GameController.currentState;
    }

    /** Waits until the state is one of the given ones. */
    public static void waitFor(int... states) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (int s : states) {
                if (state() == s) {
                    Thread.sleep(100);
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("state " + state() + ", expected one of " + java.util.Arrays.toString(states));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a raw key code on the current screen. */
    public static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    /** Fires the command with this label on the current screen. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                display().commandAction(c, d);
                Thread.sleep(150);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    /** Selects an entry of the current list and fires its select command. */
    public static void select(int index) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
        Thread.sleep(150);
    }

    /** A file under the folder that stands for the phone memory 0:/. */
    public static File file(String path) {
        return new File(memory, path);
    }

    /** From the main menu (208): Play, New game if asked, the bundled abc.png, Easy; waits for the board (129). */
    public static void newGame() throws Exception {
        select(0);
        waitFor(214, 221);
        if (state() == 214) {
            select(1);
            waitFor(221);
        }
        select(1);
        waitFor(223);
        select(0);
        waitFor(129);
    }

    /** Starts the MIDlet if needed and goes to the main menu (208), skipping the logos with -4. */
    public static void mainMenu() throws Exception {
        start();
        if (state() != 208) {
            key(-4);
            waitFor(208);
        }
    }

    /**
     * In a dealt game (129): puts the board one slide from solved, with the moves counted so far set so that the
     * score comes out as given, then makes the last slide with the left arrow and waits for the "well done" screen.
     */
    public static void solve(int score) throws Exception {
        PuzzleBoard board = GameController.gameModel;
        int[][] tiles = (int[][]) field(board, "tiles").get(board);
        tiles[19] = new int[] {18, 0};
        for (int i = 0; i < 19; i++) {
            tiles[i] = new int[] {i == 18 ? -1 : i, 0};
        }
        // score = maximum (100 on Easy) - 2 * (moves - free moves); the last slide is counted too
        PuzzleBoard.moveCount = field(board, "startMoves").getInt(board) + (100 - score) / 2 - 1;
        key(-61);
        waitFor(247);
        assertEquals(score, board.getScore());
    }

    /** The text a player sees on the current screen: title, then alert text, list entries or form items. */
    public static String text() {
        Displayable d = current();
        StringBuilder s = new StringBuilder(String.valueOf(d.getTitle()));
        if (d instanceof javax.microedition.lcdui.Alert) {
            s.append('\n').append(((javax.microedition.lcdui.Alert) d).getString());
        } else if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) {
                s.append('\n').append(((List) d).getString(i));
            }
        } else if (d instanceof javax.microedition.lcdui.Form) {
            javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) d;
            for (int i = 0; i < f.size(); i++) {
                javax.microedition.lcdui.Item it = f.get(i);
                s.append('\n').append(it.getLabel() == null ? "" : it.getLabel()).append(' ').append(
                        it instanceof javax.microedition.lcdui.StringItem ? ((javax.microedition.lcdui.StringItem) it).getText()
                        : it instanceof javax.microedition.lcdui.TextField ? ((javax.microedition.lcdui.TextField) it).getString() : "");
            }
        }
        return s.toString();
    }

    /** A private field of the object's class, made accessible (to put a model where long play would). */
    public static java.lang.reflect.Field field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Fires PhotoForm's command field (e.g. "confirmCommand") as the item command of the item, as the form does. */
    public static void itemCommand(String commandField, javax.microedition.lcdui.Item item) throws Exception {
        PhotoForm form = game().photoForm;
        form.commandAction((Command) field(form, commandField).get(form), item);
        Thread.sleep(150);
    }

    /** The controller of the running MIDlet. */
    public static GameController game() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        return (GameController) field(midlet, "game").get(midlet);
    }
}
