package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Play: slide and turn tiles with the keys, moves counted, a solved board shows the score. */
public class PlayTest {
    @Test
    public void slideTurnAndSolve() throws Exception {
        Phone.mainMenu();
        Phone.select(0);
        Phone.waitFor(221);
        Phone.select(1);
        Phone.waitFor(223);
        Phone.select(1); // Medium: tiles turn (upright or mirrored)
        Phone.waitFor(129);
        PuzzleBoard board = GameController.gameModel;
        int[][] t = (int[][]) Phone.field(board, "tiles").get(board);
        int gap = 0;
        while (t[gap][0] != -1) {
            gap++;
        }

        // an arrow slides the neighbour on its other side into the gap: right arrow the left one, left arrow the right one
        int from = gap % 4 > 0 ? gap - 1 : gap + 1, tile = t[from][0];
        Phone.key(gap % 4 > 0 ? -62 : '4');
        assertEquals(tile, t[gap][0]);
        assertEquals(-1, t[from][0]);
        assertEquals(1, PuzzleBoard.moveCount);

        // 5 switches to turning: the arrow turns the tile it points at, in place, and counts no move; 5 switches back
        gap = from;
        int next = gap / 4 > 0 ? gap - 4 : gap + 4, turn = t[next][1];
        tile = t[next][0];
        Phone.key('5');
        Phone.key(gap / 4 > 0 ? -59 : -60);
        assertEquals(tile, t[next][0]);
        assertEquals(1 - turn, t[next][1]);
        assertEquals(-1, t[gap][0]);
        assertEquals(1, PuzzleBoard.moveCount);
        Phone.key(-26);
        Phone.key(gap / 4 > 0 ? '8' : '2');
        assertEquals(tile, t[gap][0]);
        assertEquals(2, PuzzleBoard.moveCount);

        // one slide from solved, 9 moves over the free ones: the 10th costs 20 of Medium's 200 points
        t[19][0] = 18;
        t[18][0] = -1;
        for (int i = 0; i < 18; i++) {
            t[i][0] = i;
        }
        for (int i = 0; i < 20; i++) {
            t[i][1] = 0;
        }
        PuzzleBoard.moveCount = Phone.field(board, "startMoves").getInt(board) + 9;
        Phone.key(-61);
        Phone.waitFor(247);
        assertSame(Phone.game().getCanvas(), Phone.current());
        assertEquals(180, board.getScore());
    }
}
