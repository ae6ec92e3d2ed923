package com.velrerix.magicphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The rules the play rests on: sliding, turning and the solved check, the score, the layouts of tiles.dat. */
public class PuzzleRulesTest {
    /** A board of its own beside the game's (the game waits in a menu); moveCount is shared by all boards. */
    PuzzleBoard board;
    int[][] tiles;

    @Before
    public void board() throws Exception {
        Phone.start();
        board = new PuzzleBoard(Phone.game());
        board.loadImage("/res/abc.png");
        tiles = (int[][]) Phone.field(board, "tiles").get(board);
        solved(tiles);
        PuzzleBoard.moveCount = 0;
    }

    /** Puts tile i at place i, upright, the gap last (at 19). */
    static void solved(int[][] t) {
        t[19][0] = -1;
        for (int i = 0; i < 19; i++) {
            t[i][0] = i;
            t[i][1] = 0;
        }
        t[19][1] = 0;
    }

    static int[][] copy(int[][] t) {
        int[][] c = new int[t.length][];
        for (int i = 0; i < t.length; i++) {
            c[i] = t[i].clone();
        }
        return c;
    }

    /** The layouts of /res/tiles.dat as documented: 2 header bytes, then 21 bytes each (free moves, 20 places), 100 between. */
    static List<int[]> layouts() throws Exception {
        InputStream in = PuzzleRulesTest.class.getResourceAsStream("/res/tiles.dat");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1;) {
            out.write(c);
        }
        byte[] b = out.toByteArray();
        List<int[]> all = new ArrayList<int[]>();
        for (int p = 2; p + 21 <= b.length; p += 22) {
            int[] layout = new int[21];
            for (int i = 0; i < 21; i++) {
                layout[i] = b[p + i];
            }
            all.add(layout);
            assertTrue(p + 21 == b.length || b[p + 21] == 100);
        }
        assertEquals(b[0], all.size());
        return all;
    }

    @Test
    public void slidesBringTheNeighbourAndStopAtTheEdges() throws Exception {
        int[][] before = copy(tiles);
        // gap at the bottom right: nothing below it (up arrow) or right of it (left arrow) can come in
        board.handleKey(-59);
        board.handleKey(-61);
        assertArrayEquals(before, tiles);
        assertEquals(0, PuzzleBoard.moveCount);
        board.handleKey(-62); // right arrow: the tile left of the gap moves right
        assertEquals(18, tiles[19][0]);
        assertEquals(-1, tiles[18][0]);
        board.handleKey(-60); // down arrow: the tile above comes down
        assertEquals(14, tiles[18][0]);
        assertEquals(-1, tiles[14][0]);
        assertEquals(2, PuzzleBoard.moveCount);

        // gap at the top left: nothing above it or left of it
        solved(tiles);
        tiles[0][0] = -1;
        tiles[19][0] = 0;
        before = copy(tiles);
        board.handleKey(-60);
        board.handleKey(-62);
        assertArrayEquals(before, tiles);
        board.handleKey(-59);
        board.handleKey(-61);
        assertEquals(4, tiles[0][0]);
        assertEquals(5, tiles[4][0]);
        assertEquals(-1, tiles[5][0]);
        assertEquals(4, PuzzleBoard.moveCount);
    }

    @Test
    public void turnsCountNoMoveAndATurnedTileIsNotSolved() throws Exception {
        assertTrue(board.isSolved());
        board.setDifficulty((byte) 1); // Medium: a tile is upright or mirrored
        board.handleKey(-26); // centre: turning instead of sliding
        board.handleKey(-59); // up arrow: the tile above the gap turns
        assertEquals(1, tiles[15][1]);
        assertEquals(15, tiles[15][0]);
        assertFalse(board.isSolved());
        board.handleKey(-59);
        assertEquals(0, tiles[15][1]);
        assertTrue(board.isSolved());

        board.setDifficulty((byte) 2); // Hard: four turns come round
        board.handleKey(-26);
        int[] seen = new int[4];
        for (int i = 0; i < 4; i++) {
            board.handleKey(-61); // left arrow: the tile left of the gap turns
            seen[i] = tiles[18][1];
        }
        assertArrayEquals(new int[] {1, 2, 3, 0}, seen);
        board.setDifficulty((byte) 0); // Easy: nothing turns
        board.handleKey(-61);
        assertEquals(0, tiles[18][1]);
        assertEquals(0, PuzzleBoard.moveCount);
        assertEquals(18, tiles[18][0]);
    }

    /** Deals a new level, solves it with free + extra moves; returns the score. */
    int score(int difficulty, boolean expert, int extra) throws Exception {
        Phone.game().getOptions().setOption((byte) 3, (byte) (expert ? 1 : 0));
        board.setDifficulty((byte) difficulty);
        assertEquals(0, board.prepareLevel());
        solved(tiles);
        PuzzleBoard.moveCount = Phone.field(board, "startMoves").getInt(board) + extra;
        assertTrue(board.isSolved());
        return board.getScore();
    }

    @Test
    public void scoreHasFreeMovesExpertDoublingAndNoPointsForTooManyMoves() throws Exception {
        try {
            assertEquals(100, score(0, false, 0));
            assertEquals(80, score(0, false, 10));
            assertEquals(200, score(1, false, 0));
            assertEquals(300, score(2, false, 0));
            assertEquals(200, score(0, true, 0));
            assertEquals(580, score(2, true, 10));
            assertTrue(score(0, false, 50) <= 0);
        } finally {
            Phone.game().getOptions().setOption((byte) 3, (byte) 0);
        }
    }

    @Test
    public void everyLayoutCanBeDealt() throws Exception {
        List<int[]> layouts = layouts();
        final int n = layouts.size();
        for (int k = 0; k < n; k++) {
            int[] layout = layouts.get(k);
            // tiles 0..18 and the gap (19) once each, and solvable: inversions + gap row even, as when solved
            int inversions = 0, gapRow = -1;
            boolean[] seen = new boolean[20];
            for (int i = 1; i <= 20; i++) {
                seen[layout[i]] = true;
                gapRow = layout[i] == 19 ? (i - 1) / 4 : gapRow;
                for (int j = i + 1; j <= 20; j++) {
                    inversions += layout[i] != 19 && layout[j] != 19 && layout[i] > layout[j] ? 1 : 0;
                }
            }
            for (boolean s : seen) {
                assertTrue(s);
            }
            assertEquals("layout " + (k + 1), 0, (inversions + gapRow) % 2);

            // the deal picks layout k when the random draw is k (the last one too)
            final int pick = k;
            Phone.field(board, "random").set(board, new Random() {
                boolean first = true;

                public int nextInt(int bound) {
                    if (first) {
                        first = false;
                        assertEquals(n, bound);
                        return pick;
                    }
                    return 0;
                }
            });
            assertEquals(0, board.prepareLevel());
            assertEquals(layout[0], Phone.field(board, "startMoves").getInt(board));
            for (int i = 0; i < 20; i++) {
                assertEquals("layout " + (k + 1), layout[i + 1] == 19 ? -1 : layout[i + 1], tiles[i][0]);
            }
        }
    }

    @Test
    public void solvedWithTooManyMovesGivesNoPoints() throws Exception {
        if (Phone.state() != 208) {
            Phone.key(-4);
            Phone.waitFor(208);
        }
        Phone.newGame(); // Easy
        PuzzleBoard game = GameController.gameModel;
        int[][] t = (int[][]) Phone.field(game, "tiles").get(game);
        t[19][0] = 18; // one slide from solved: 18 right of the gap
        t[18][0] = -1;
        for (int i = 0; i < 18; i++) {
            t[i][0] = i;
        }
        for (int i = 0; i < 20; i++) {
            t[i][1] = 0;
        }
        PuzzleBoard.moveCount = 1000;
        Phone.key('5'); // no turning on Easy: the arrow still slides
        Phone.key(-61);
        Phone.waitFor(445);
        assertEquals("MagicPhoto\nSolved, but with too many moves: no points this time.", Phone.text());
        Phone.command("OK");
        Phone.waitFor(250);
    }
}
