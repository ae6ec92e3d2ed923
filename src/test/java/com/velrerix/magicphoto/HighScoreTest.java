package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** A new record asks the nick and is stored; the stored score screen, its reset and its help. */
public class HighScoreTest {

    /** The record of store "HighScore" as "label/score/nick". */
    static String stored() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("HighScore", false);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            return in.readUTF() + "/" + in.readInt() + "/" + in.readUTF();
        } finally {
            rs.closeRecordStore();
        }
    }

    @Before
    public void mainMenu() throws Exception {
        Phone.mainMenu();
    }

    /** Solves a game with this score (too low for the bonus) and leaves it through the end menu's Exit, Yes. */
    static void endGame(int score) throws Exception {
        Phone.newGame();
        Phone.solve(score);
        Phone.key(-4);
        Phone.waitFor(250);
        Phone.select(1);
        Phone.waitFor(252);
        Phone.command("Yes");
    }

    @Test
    public void newRecordIsStoredShownAndReset() throws Exception {
        endGame(54);
        Phone.waitFor(317);
        assertTrue(Phone.text(), Phone.text().matches("(?s).*Level: Easy\nScore: 54\n.*\nNickname: .*"));
        PhotoForm.nicknameField.setString("Ann");
        Phone.command("Save");
        Phone.waitFor(278);
        assertEquals("Easy/54/Ann", stored());
        assertEquals("High score\nSend your score to the online high score list?", Phone.text());
        Phone.command("No");
        Phone.waitFor(208);
        assertTrue(Phone.server.requests().isEmpty());

        Phone.select(2);
        Phone.waitFor(256);
        assertTrue(Phone.text(), Phone.text().matches("(?s)High score\nScore: 54\n.*\nNickname: Ann"));
        Phone.command("Help");
        Phone.waitFor(456);
        assertTrue(Phone.text(), Phone.text().contains("Reset deletes the stored score."));
        Phone.command("OK");
        Phone.waitFor(256);
        Phone.command("Reset");
        Phone.waitFor(454);
        assertEquals("High score\nDelete the stored high score?", Phone.text());
        Phone.command("Yes");
        Phone.waitFor(254);
        assertEquals("/0/", stored());
        assertEquals("Note\nNo high score has been stored yet.", Phone.text());
        Phone.command("OK");
        Phone.waitFor(208);
    }

    @Test
    public void storeSeedsReloadsAndKeepsAnEqualScore() throws Exception {
        RecordStore.deleteRecordStore("HighScore");
        GameController.highScores.initStore();
        assertEquals("Rookie/0/", stored());
        GameController.highScores.saveScore("Hard", 50, "Bob");
        HighScoreStore.score = 0;
        HighScoreStore.playerName = "";
        GameController.highScores.initStore();
        assertEquals(50, HighScoreStore.score);
        assertEquals("Bob", HighScoreStore.playerName);

        // a score equal to the best is no new record: Yes leads back to the main menu, the store keeps its record
        endGame(50);
        Phone.waitFor(208);
        assertEquals("Hard/50/Bob", stored());
    }
}
