/*
 * Renders the game canvas to JPEG files on drive 0 and manages them: one temporary Screenshot.jpg
 * in the temp folder and numbered MagicPhoto_N.jpg files in the MagicPhoto folder. loadPhotoList
 * rebuilds the shared FrameList.fileNames list with the temporary screenshot first, only while
 * photoSaved is false, followed by the numbered photos sorted by number. saveCapturedPhoto reads
 * that list to pick the next number, and renumberPhotos reads it to close gaps after a delete.
 * Most file access goes through the one connection field, which is reopened for each path and
 * closed in finally blocks.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.io.file.FileConnection;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoFileManager {

    /**
     * Shared by the file methods; each one opens it for a new path and closes it before returning,
     * so no open connection is kept between calls.
     */
    FileConnection connection;

    /**
     * Set by loadThumbnail to the name it was last asked for, even when loading fails.
     */
    public static String currentFileName = "";
    private GameController owner = null;

    public PhotoFileManager(GameController newOwner) {
        owner = newOwner;
    }

    /**
     * Set by saveCapturedPhoto after a successful write; while it is true, loadPhotoList leaves
     * the temporary screenshot out of the list.
     */
    public static boolean photoSaved = false;
    public static boolean enabled = false;
    /**
     * Cleared in the finally block of captureScreenshot, on success or failure, but only when the
     * close there does not throw.
     */
    public static boolean canCapture = true;

    boolean hasStrayFiles = false;
    /**
     * Filled by cleanUpFolder with every name in the MagicPhoto folder that is not a
     * MagicPhoto_*.jpg file; hasStrayFiles is set then and is not reset by the code shown.
     */
    public Vector strayFiles = new Vector();

    public void captureScreenshot() {
        try {
            FrameList.fileNames.removeAllElements();

            // The image matches the canvas size, and the game model paints the whole scene into
            // it.
            Image img = Image.createImage(owner.getCanvas().getWidth(), owner.getCanvas().getHeight());
            Graphics gr = img.getGraphics();
            owner.getGameModel().paintAll(gr);
            gr.drawImage(img, owner.getCanvas().getWidth() / 2, owner.getCanvas().getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

            String[] photoFolders = new String[4];
            photoFolders[0] = "Pictures/";
            photoFolders[1] = "Pictures/MagicPhoto/";
            photoFolders[2] = "Pictures/MagicPhoto/Screenshots/";
            photoFolders[3] = "Pictures/MagicPhoto/Screenshots/temp/";
            // Opening the deepest folder first lets the common case skip the folder loop entirely.
            connection = (FileConnection) Connector.open("file:///0:/" + photoFolders[3]);
            if (!connection.exists()) {
                // Folders are created parent first, so each mkdir has its parent in place; the
                // previous connection is closed before the next is opened.
                for (int i = 0; i < photoFolders.length; i++) {
                    connection.close();
                    connection = (FileConnection) Connector.open("file:///0:/" + photoFolders[i]);
                    if (!connection.exists()) {
                        connection.mkdir();
                    }
                }
            }
            // save image
            com.siemens.mp.lcdui.Image.writeImageToFile(img, "0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg", 2);

        } catch (Exception exc) {
        } finally {
            try {
                connection.close();
                canCapture = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns 0 after the photo is written and -1 on any failure, including a number that cannot
     * be parsed.
     */
    public byte saveCapturedPhoto() {
        byte resultCode = -1;
        String[] photoFolders = null;
        int maxNum = -1;
        try {
            FrameList.fileNames.removeAllElements();
            // loadPhotoList rebuilds the list parsed below and makes the MagicPhoto folder that the
            // write targets, which photoFolders does not include.
            loadPhotoList();
            String name;
            Image img = Image.createImage(owner.getCanvas().getWidth(), owner.getCanvas().getHeight());
            Graphics gr = img.getGraphics();
            owner.getGameModel().paintAll(gr);
            gr.drawImage(img, owner.getCanvas().getWidth() / 2, owner.getCanvas().getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

            // The list is sorted by number, so the last numbered entry gives the largest number.
            // For example, with MagicPhoto_0.jpg and MagicPhoto_3.jpg, maxNum ends at 3 and the
            // new file is MagicPhoto_4.jpg; with no numbered photos it stays -1 and the file is
            // MagicPhoto_0.jpg.
            for (int i = 0; i < FrameList.fileNames.size(); i++) {
                name = ((String) FrameList.fileNames.elementAt(i));
                if (!name.startsWith("Screenshot")) {
                    // Offset 11 is the length of "MagicPhoto_", so "MagicPhoto_12.jpg" yields
                    // "12".
                    maxNum = Integer.parseInt(name.substring(11, name.indexOf(".")));
                }
            }
            photoFolders = new String[4];
            photoFolders[0] = "Pictures/";
            photoFolders[1] = "Pictures/MagicPhoto/";
            photoFolders[2] = "Pictures/MagicPhoto/Screenshots/";
            photoFolders[3] = "Pictures/MagicPhoto/Screenshots/temp/";

            for (int i = 0; i < photoFolders.length; i++) {
                connection = (FileConnection) Connector.open("file:///0:/" + photoFolders[i]);
                if (!connection.exists()) {
                    connection.mkdir();
                }
                connection.close();
            }
            // save image
            com.siemens.mp.lcdui.Image.writeImageToFile(img, "0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/MagicPhoto_" + (maxNum + 1) + ".jpg", 2);
            photoSaved = true;

            resultCode = 0;

        } catch (Exception exc) {
            try {
                connection.close();
            } catch (Exception e) {
            }
            resultCode = -1;
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        return resultCode;
    }

    /**
     * Type 0 asks for an 80 by 80 image and any other type for 130 by 130; any name starting with
     * "Screenshot" maps to the one fixed temp file, and null is returned when loading fails.
     */
    public Image loadThumbnail(String fileName, int type) {
        currentFileName = fileName;
        Image thumbnail = null;
        int width = 0;
        int height = 0;
        try {
            if (type == 0) {
                width = 80;
                height = 80;
            } else {
                width = 130;
                height = 130;
            }
            if (fileName.startsWith("Screenshot")) {
                thumbnail = com.siemens.mp.lcdui.
                        Image.createImageFromFile("0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg", width, height);
            } else {
                thumbnail = com.siemens.mp.lcdui.Image.createImageFromFile("0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + currentFileName, width, height);
            }

        } catch (Exception exc) {
        }
        return thumbnail;
    }

    /**
     * Returns 0 on success and -4 if listing fails.
     */
    public byte loadPhotoList() {
        FrameList.fileNames.removeAllElements();
        Vector tempPhotos = new Vector();
        tempPhotos.removeAllElements();

        byte resultCode = -1;

        String fileName = null;

        try {

            // The temp folder is read first, so a screenshot entry is always at the front of the
            // list, which sortByNumber and renumberPhotos rely on.
            if (!photoSaved) {
                connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/temp/");

                Enumeration fileNames = connection.exists() ? connection.list() : new Vector().elements();
                while (fileNames.hasMoreElements()) {
                    fileName = (String) fileNames.nextElement();
                    if (fileName.endsWith(".jpg")) {
                        if (fileName.startsWith("Screenshot")) {
                            tempPhotos.addElement(fileName);
                        }
                    }
                }
                connection.close();
            }
            connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/");
            if (!connection.exists()) {
                connection.mkdir();
            }
            Enumeration fileNames = connection.list();
            while (fileNames.hasMoreElements()) {
                fileName = (String) fileNames.nextElement();
                if (fileName.endsWith(".jpg")) {
                    if (fileName.startsWith("MagicPhoto_")) {
                        tempPhotos.addElement(fileName);

                    }
                }
            }
            connection.close();

            // Sorting needs at least two entries; an empty or single list is published unchanged.
            if (tempPhotos.size() > 1) {
                sortByNumber(tempPhotos);
            }


            resultCode = 0;
        } catch (Exception exc) {
            FrameList.fileNames = tempPhotos;
            return (byte) -4;
        } finally {
            // FrameList.fileNames is replaced on every path, so after a listing failure it holds only
            // the names gathered so far.
            FrameList.fileNames = tempPhotos;
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        return resultCode;
    }

    /**
     * Compares names by their numeric part, not as text: "MagicPhoto_10.jpg" and
     * "MagicPhoto_9.jpg" compare as 10 against 9, so they are swapped and 9 comes first, where
     * plain string order would keep 10 first.
     */
    public Vector sortByNumber(Vector photoNames) {
        int count = photoNames.size();
        String first = null;
        String second = null;

        int fileNumber1;
        int fileNumber2;

        // Pass j moves the largest remaining number to position count - j, so each pass can stop
        // one step earlier.
        for (int j = 1; j < count; j++) {

            // Bubble pass over the list. A "Screenshot" entry at the front is never moved. The
            // Vector is sorted in place and also returned.
            for (int i = (((String) photoNames.elementAt(0)).startsWith("Screenshot") ? 1 : 0); i < count - j; i++) {
                first = (String) photoNames.elementAt(i);
                second = (String) photoNames.elementAt(i + 1);
                fileNumber1 = Integer.parseInt(first.substring(11, first.indexOf(".")));
                fileNumber2 = Integer.parseInt(second.substring(11, second.indexOf(".")));
                if (fileNumber1 > fileNumber2) {
                    //swap
                    photoNames.setElementAt(second, i);
                    photoNames.setElementAt(first, i + 1);
                }
            }
        }

        return photoNames;
    }

    //separator "##"
    //returns name##path##size##date
    public String getFileInfo(String fileName) {
        // On failure the result is null, or just the bare name when the error comes after getName.
        String result = null;
        String separator = "##";
        long fileSize = 0;
        long lastModified = 0;

        Date date = null;
        try {
            if (fileName.startsWith("Screenshot")) {
                connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg");
            } else {
                connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + fileName + "");
            }
            result = connection.getName();
            String path = connection.getPath();

            fileSize = connection.fileSize();
            lastModified = connection.lastModified();
            Long size = new Long(fileSize);
            date = new Date(lastModified);

            // Fields are name, path, size in bytes and the Date text, joined by "##", for a caller
            // to split.
            result = result.concat(separator).concat(path).concat(separator).concat(size.toString()).concat(separator).concat(date.toString());


        } catch (Exception exc) {
            // exception is ignored
            return result;
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns 0 on success and -4 on failure; renumbering runs only after a successful delete,
     * because the catch returns first.
     */
    public byte deletePhoto(String fileName) {
        byte resultCode = -1;
        try {
            // Only the exact name "Screenshot.jpg" maps to the temp file here, while the other
            // methods match any name starting with "Screenshot".
            if (fileName.equals("Screenshot.jpg")) {
                connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg");
            } else {
                connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + fileName + "");
            }
            connection.delete();
            resultCode = 0;
        } catch (Exception exc) {
            resultCode = -4;
            return resultCode;
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        renumberPhotos();
        return resultCode;
    }

    public void renumberPhotos() {
        // The list is read again, so the deleted name is gone and the names left are in order.
        loadPhotoList();
        // The new Vector is discarded at once: photos becomes the same object as
        // FrameList.fileNames, and the renames below leave that list holding the names from before
        // renumbering.
        Vector photos = new Vector();
        photos = FrameList.fileNames;
        int index=0;
        // An empty list needs no renaming, and the guard keeps elementAt(0) from throwing.
        if(photos.size()!=0){
        boolean noLeadingScreenshot = false;
        String firstFile = (String) photos.elementAt(index);
        // A leading screenshot occupies index 0, so photo numbers are shifted down by one to start
        // again at 0.
        if (firstFile.startsWith("Screenshot")) {
            index = 1;
        } else {
            noLeadingScreenshot = true;
        }

        try {
            // Example with [Screenshot.jpg, MagicPhoto_0.jpg, MagicPhoto_2.jpg]: index 1 already
            // has number 0 and is skipped, and index 2 is renamed from MagicPhoto_2.jpg to
            // MagicPhoto_1.jpg. The first failing rename ends the loop, leaving later files with
            // their old names.
            for (int i = index; i < photos.size(); i++) {
                String currentFile = (String) photos.elementAt(i);
                // A photo that already has its number keeps it: a rename to an existing name throws.
                if (currentFile.equals("MagicPhoto_" + (noLeadingScreenshot ? i : i - 1) + ".jpg")) {
                    continue;
                }
                connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + currentFile + "");
                if (noLeadingScreenshot == true) {
                    connection.rename("MagicPhoto_" + i + ".jpg");
                } else {
                    connection.rename("MagicPhoto_" + (i - 1) + ".jpg");
                }
                connection.close();
            }
        } catch (Exception exc) {
            //ignored
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        }
    }

    /**
     * Deletes every MagicPhoto_*.jpg file and the temporary screenshot, records other names in
     * strayFiles, and returns 0 on success or -4 on failure.
     */
    public byte cleanUpFolder() {
        byte resultCode = -1;
        Vector fileNames = new Vector();
        try {

            connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/");
            if (!connection.exists()) {
                connection.mkdir();
            }

            // The names are copied into a Vector before any deletion, so the folder is not changed
            // while it is being listed.
            Enumeration files = connection.list();
            while (files.hasMoreElements()) {
                fileNames.addElement((String) files.nextElement());
                connection.close();
            }
            String fileName = null;
            strayFiles.removeAllElements();
            for (int i = 0; i < fileNames.size(); i++) {
                fileName = (String) fileNames.elementAt(i);
                // The non-short-circuit | evaluates both tests; a name is deleted only when it
                // both starts with "MagicPhoto_" and ends with ".jpg".
                if (((!fileName.endsWith(".jpg")) | (!fileName.startsWith("MagicPhoto_")))) {
                    hasStrayFiles = true;
                    strayFiles.addElement(fileName);
                } else {
                    connection = (FileConnection) Connector.open("file:///0:/" + "Pictures/MagicPhoto/Screenshots/MagicPhoto/" + fileName);
                    // Картинка удаляется
                    connection.delete();
                }
                connection.close();
            }
            // A separate connection handles the temp file, and exists() is checked first, so a
            // missing screenshot is not an error.
            FileConnection tempFile = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.close();
            resultCode = 0;
        } catch (Exception exc) {
            resultCode = -4;
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        return resultCode;
    }
}
