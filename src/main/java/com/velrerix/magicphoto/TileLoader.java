package com.velrerix.magicphoto;

import java.io.DataInputStream;

public class TileLoader {
    /**
     * Shared by all instances. loadLayout returns this same array, so the next load overwrites the
     * previous tile.
     */
    static byte[] buffer = null;

    public TileLoader() {
        buffer = new byte[21];
    }

    public byte[] loadLayout(int index) {
        try {
            final DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/res/tiles.dat"));
            // skip the two header bytes
            stream.read();
            stream.read();
            // tiles are separated by the marker byte 100
            int count = 0;
            // The index is 1-based: index 1 reads right after the header, and index 3 skips two
            // markers.
            while (count < index - 1) {
                final int read = stream.read();
                if (read == 100) {
                    count++;
                }
                // The file ends before the wanted tile: there is no such tile.
                if (read == -1) {
                    stream.close();
                    return null;
                }
            }
            stream.read(buffer, 0, buffer.length);
            stream.close();
            return buffer;
        } catch (Exception e) {
            System.out.println("Error " + e);
            return null;
        }
    }

public int readLayoutCount() {
	
    try {
    	DataInputStream dis =  new DataInputStream(this.getClass().getResourceAsStream("/res/tiles.dat"));
    	// Returns the first header byte, or 0 if the resource cannot be read.
    	int layoutCount = dis.read();
    	dis.close();
    	
        return layoutCount;
    } catch (Exception e) {
        System.out.println(new StringBuffer().append("Error ").append(e).toString());
    }
    return 0;
}
}
