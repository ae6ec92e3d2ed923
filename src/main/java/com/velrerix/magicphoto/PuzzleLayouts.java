package com.velrerix.magicphoto;

import java.io.DataInputStream;

public final class PuzzleLayouts {

    /**
     * Shared by all instances and returned by loadTile itself, so each call overwrites the bytes a
     * caller got from the previous one.
     */
    static byte[] tileBuffer = null;

    /**
     * Must run before loadTile. Until then tileBuffer is null, and loadTile returns null.
     */
    public PuzzleLayouts() {
        //Tile array
        tileBuffer = new byte[21];
    }

    /**
     * Loads the tile from the tiles.dat file
     * @param tileId An int that represents the wanted tile
     */
    public byte[] loadTile(int tileId) {
        // Counts separators passed. tileId 3 stops after the second 100, and tileId 1 or lower
        // reads the first tile.
        int counter = 0;

        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/tiles.dat"));

            int buffer = 0;

            //skip file info
            dis.read();
            dis.read();

            //skip past tileId - 1 separator bytes (value 100)
            while (counter < tileId - 1) {
                buffer = dis.read();
                if (buffer == 100) {
                    counter++;
                }
                // The file ends before the wanted tile: there is no such tile.
                if (buffer == -1) {
                    dis.close();
                    return null;
                }
            }

            //read tile
            dis.read(tileBuffer, 0, tileBuffer.length);

            dis.close();
            return tileBuffer;
        } catch (Exception e) {
            System.out.println("Error " + e);
            return null;
        }

    }

    /**
     * Gets how many tiles are available
     * @return An int that represent the number of tiles
     */
    public int tileCount() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/tiles.dat"));
            int tileNumber = 0;
            // Only the first byte of the file is read; 0 is returned on error.
            tileNumber = dis.read();
            dis.close();
            return tileNumber;
        } catch (Exception e) {
            System.out.println("Error " + e);
        }
        return 0;
    }

  
}
