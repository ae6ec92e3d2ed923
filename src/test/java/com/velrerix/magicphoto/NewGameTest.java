package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game from a bundled picture: Play, the picture list, the difficulty, a dealt board. */
public class NewGameTest {
    @Test
    public void bundledPictureAndDifficultyGiveADealtBoard() throws Exception {
        Phone.mainMenu();
        Phone.select(0);
        Phone.waitFor(221); // no saved games yet, so no "Saved games / New game" question (214)
        assertEquals("Choose picture\nPhone memory\nabc.png\ncards.png\nclock.png\nkeyboard.png", Phone.text());
        Phone.select(2);
        Phone.waitFor(223);
        assertEquals("Difficulty\nEasy\nMedium\nHard", Phone.text());
        Phone.select(2);
        Phone.waitFor(129);

        assertSame(Phone.game().getCanvas(), Phone.current());
        PuzzleBoard board = GameController.gameModel;
        assertEquals("/res/cards.png", board.getImagePath());
        assertEquals(2, board.getDifficulty());
        assertEquals(0, PuzzleBoard.moveCount);
        int[][] tiles = (int[][]) Phone.field(board, "tiles").get(board);
        // the places are one layout of tiles.dat (its 19 is the gap), the turns those of Hard (0..3)
        boolean found = false;
        for (int[] layout : PuzzleRulesTest.layouts()) {
            boolean same = true;
            for (int i = 0; i < 20; i++) {
                same &= tiles[i][0] == (layout[i + 1] == 19 ? -1 : layout[i + 1]);
            }
            found |= same && Phone.field(board, "startMoves").getInt(board) == layout[0];
        }
        assertTrue(found);
        for (int i = 0; i < 20; i++) {
            assertTrue(tiles[i][1] >= 0 && tiles[i][1] <= 3);
        }
        assertFalse(board.isSolved());
    }
}
