package com.velrerix.magicphoto;

import java.io.DataInputStream;

public final class PuzzleLayouts {

    /**
     * Shared by all instances and returned by loadLayout itself, so each call overwrites the bytes a
     * caller got from the previous one.
     */
    static byte[] layoutBuffer = null;

    /**
     * Must run before loadLayout. Until then layoutBuffer is null, and loadLayout returns null.
     */
    public PuzzleLayouts() {
        //Layout array
        layoutBuffer = new byte[21];
    }

    /**
     * Loads the layout from the tiles.dat file
     * @param layoutNumber An int that represents the wanted layout
     */
    public byte[] loadLayout(int layoutNumber) {
        // Counts separators passed. layoutNumber 3 stops after the second 100, and layoutNumber 1 or lower
        // reads the first layout.
        int counter = 0;

        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/tiles.dat"));

            int nextByte = 0;

            //skip file info
            dis.read();
            dis.read();

            //skip past layoutNumber - 1 separator bytes (value 100)
            while (counter < layoutNumber - 1) {
                nextByte = dis.read();
                if (nextByte == 100) {
                    counter++;
                }
                // The file ends before the wanted layout: there is no such layout.
                if (nextByte == -1) {
                    dis.close();
                    return null;
                }
            }

            //read layout
            dis.read(layoutBuffer, 0, layoutBuffer.length);

            dis.close();
            return layoutBuffer;
        } catch (Exception e) {
            System.out.println("Error " + e);
            return null;
        }

    }

    /**
     * Gets how many layouts are available
     * @return An int that represent the number of layouts
     */
    public int layoutCount() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/tiles.dat"));
            int count = 0;
            // Only the first byte of the file is read; 0 is returned on error.
            count = dis.read();
            dis.close();
            return count;
        } catch (Exception e) {
            System.out.println("Error " + e);
        }
        return 0;
    }

  
}
