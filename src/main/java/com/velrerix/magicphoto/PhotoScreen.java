/*
 * Draws three MIDP screens from shared static data: a scrolling text page, a preview of the
 * selected photo, and that photo's file details. photos and selected are static and shared with
 * ActionThread, which refreshes or deletes entries and resets selected. loadPreview runs as an
 * ActionThread task; it rescans the list and loads the thumbnail that drawPreview shows. The
 * constructor wraps language string 114 into lines once and derives the last scroll offset, which
 * drawList uses together with scroll and cursorY.
 */
package com.velrerix.magicphoto;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.velrerix.framework.utils.LanguageStrings;

/**
 * Screen that shows a scrollable message, a preview of the selected photo and its details.
 */
public class PhotoScreen {

    ScreenshotFiles store;
    /**
     * Set to null at the start of loadPreview, so a failed load leaves no thumbnail, and
     * drawPreview then stops at drawImage.
     */
    private static Image preview;
    public static Vector photos = new Vector();
    public Font font;
    /**
     * Index into photos used by all three draw methods and by loadPreview; they expect it to be
     * within the list.
     */
    public static int selected = 0;
    public static int height;
    public static int width;
    public static int maxScrollOffset = 0;
    public static int scroll = 0;
    /**
     * Top of the scroll cursor in pixels. drawList pins it to 37 at the top and 146 at the last
     * position, and keeps any other value as set.
     */
    public static int cursorY = 37;
    private Vector lines = new Vector();
    private static StringBuffer buffer;
    GameController game;
    public static int lineCount = 0;

    public PhotoScreen(GameController game) {
        this.game = game;
        store = game.screenshotFiles;
        // font must be set before wrapText is called below, since wrapText measures every
        // character with it.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        height = game.getCanvas().getHeight();
        width = game.getCanvas().getWidth();
        buffer = new StringBuffer();
        buffer.delete(0, buffer.length());
        buffer.append(LanguageStrings.getString(114));
        // Lines are kept within 100 px including a 3 px margin; the vPos of 27 does not affect the
        // result.
        lines = wrapText(100, 3, 27, buffer.toString());
        lineCount = lines.size();
        // lastScrollPosition gives lineCount - 6 for 7 or more lines; for example, 10 lines give
        // 4. It gives -1 for 6 or fewer.
        maxScrollOffset = lastScrollPosition(lineCount);
    }

    public byte loadPreview() {
        byte result = -1;
        try {
            preview = null;
            photos.removeAllElements();
            store.scanPhotos();
            // If the scan leaves photos empty or selected past its end, elementAt throws, the
            // result is -4 and preview stays null.
            preview = store.loadThumbnail((String) photos.elementAt(selected), 0);
            result = 0;
        } catch (Exception e) {
            result = -4;
        }
        return result;
    }

    public void drawList(Graphics g) {
        // At the last offset the 19 px cursor sits at 146, its bottom at 165, inside the 130 px
        // track that starts at 36. At offset 0 it sits at the top of the track.
        if (scroll == (lineCount - 6)) {
            cursorY = 146;
        } else if (scroll == 0) {
            cursorY = 37;
        }

        int y = 50;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);

        g.setColor(16750848);
        g.drawRect(5, 5, width - 20, height - 10);

        //rect for drawing the scroll bar
        g.drawRect(120, 36, 8, 130);

        //scroll cursor
        g.setColor(16750848);
        g.fillRect(120, cursorY, 8, 19);

        //heading
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(16750848);
        g.drawString(LanguageStrings.getString(21), 10, 15, Graphics.LEFT | Graphics.TOP);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(16750848);

        //visible message lines
        for (int i = scroll; i < (scroll + 6); i++) {
            g.drawString((String) lines.elementAt(i), 10, y, Graphics.LEFT | Graphics.TOP);
            y += 20;
        }

        g.drawImage(GameController.triangleImage, 120, 165, Graphics.LEFT | Graphics.TOP);

    }

    public void drawPreview(Graphics g) {
        // Any exception, such as a null preview or an empty photos list, silently ends the drawing
        // at that point.
        try {
            g.setColor(0);
            g.fillRect(0, 0, 132, 176);
            g.drawImage(preview, 25, 55, Graphics.LEFT | Graphics.TOP);

            g.setColor(16776960);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(LanguageStrings.getString(21), 27, 4, Graphics.LEFT | Graphics.TOP);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString((String) photos.elementAt(selected), 24, 22, Graphics.LEFT | Graphics.TOP);

            g.drawString(LanguageStrings.getString(32), 3, 170, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(LanguageStrings.getString(57), 129, 170,Graphics.RIGHT | Graphics.BOTTOM);

            g.drawImage(GameController.ccIconImage, 60, 158, Graphics.LEFT | Graphics.TOP);

            // The down arrow is drawn only when a later photo exists; with a single photo neither
            // arrow appears.
            if (photos.size() > 1) {
                if (selected < (photos.size() - 1)) {
                    g.drawImage(GameController.triangleImage, 70, 147, Graphics.RIGHT | Graphics.BOTTOM);
                }
            }

            if (photos.size() > 0) {
                if (selected > 0 && selected < photos.size()) {
                    // The up arrow is the triangle image rotated 180 degrees, built anew on each
                    // paint, and shown only when an earlier photo exists.
                    g.drawImage(Image.createImage(GameController.triangleImage, 0, 0, GameController.triangleImage.getWidth(), GameController.triangleImage.getHeight(), Sprite.TRANS_ROT180), 60, 45, Graphics.LEFT | Graphics.TOP);
                }
            }
        } catch (Exception e) {
        }
    }

    public void drawDetails(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 132, 176);

        g.setColor(14803971);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString(LanguageStrings.getString(78), 45, 10, Graphics.LEFT | Graphics.TOP);

        // getFileInfo fields are separated by "#"
        String fingerprint = store.getFileInfo((String) photos.elementAt(selected));
        // Fields are separated by '#' plus one more character. For example, "n# b# 12# d" gives
        // name "n", skips "b", reads size "12" between offsets 6 and 8, and reads date "d" from
        // offset 10.
        int lastIndexHash = fingerprint.indexOf("#");
        int nextIndexHash = fingerprint.indexOf("#", lastIndexHash + 2);
        lastIndexHash = nextIndexHash + 2;
        nextIndexHash = fingerprint.indexOf("#", lastIndexHash);

        String nameLabel = "";
        nameLabel.concat(LanguageStrings.getString(79));
        nameLabel.concat(fingerprint.substring(0, fingerprint.indexOf("#")));

        String size = "";
        size = size.concat(LanguageStrings.getString(80));
        size = size.concat(": ");
        size = size.concat(fingerprint.substring(lastIndexHash, nextIndexHash));
        // The date text after the third separator is wrapped to 100 px with a 3 px margin; at
        // least one line is always returned unless wrapText fails at once.
        Vector dateLines = wrapText(100, 3, 5, fingerprint.substring(nextIndexHash + 2));

        //draw getFileInfo text
        g.setColor(16750848);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The name label and the name are drawn on separate lines, with the name cut at the first
        // '#'.
        nameLabel = LanguageStrings.getString(79);
        nameLabel += ": ";
        String name = fingerprint.substring(0, fingerprint.indexOf("#"));
        g.drawString(nameLabel, 5, 30, Graphics.LEFT | Graphics.TOP);
        g.drawString(name, 5, 47, Graphics.LEFT | Graphics.TOP);

        size += " bytes";
        g.drawString(size, 5, 67, Graphics.LEFT | Graphics.TOP);

        String date = "";
        date = date.concat(LanguageStrings.getString(81));
        date = date.concat(": ");
        // The date may wrap into one, two or three lines; only the lines it gives are drawn.
        date = date.concat((String) dateLines.elementAt(0));

        g.drawString(date, 5, 85, Graphics.LEFT | Graphics.TOP);
        // The second and third date lines are drawn under the first, at y = 107 and 122.
        if (dateLines.size() > 1) g.drawString(((String) dateLines.elementAt(1)), 5, 107, Graphics.LEFT | Graphics.TOP);

        if (dateLines.size() > 2) g.drawString(((String) dateLines.elementAt(2)), 5, 122, Graphics.LEFT | Graphics.TOP);

        g.setColor(14803971);
        g.drawString(LanguageStrings.getString(9), 124, 163, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private int lastScrollPosition(int length) {
        int steps = 0;
        int cursor = 1;
        // For length 7 or more, the inner loop runs length - 5 times once, which pushes cursor
        // past length - 6. For example, length 10 gives steps 5 and a result of 4.
        while (cursor <= (length - 6)) {
            for (int i = 6; i <= length; i++) {
                cursor++;
                steps++;
            }
        }
        return steps - 1;
    }

    /**
     * Splits text into lines whose measured width plus leftMargin stays within maxWidth. It breaks at
     * the last space, or mid-word when the line has no space. vPos changes only locally. On any
     * exception the lines built so far are returned.
     */
    public Vector wrapText(int maxWidth, int leftMargin, int vPos, String text) {
        Vector lines = new Vector();
        try {
            int lineHeight = font.getHeight();
            String line = "init";
            int lineWidth = 0;
            int lastSpace = -1;
            int index = 0;
            int startOfLine = 0;
            int charWidth = 0;
            int i = 0;

            while (i < text.length()) {
                charWidth = font.charWidth(text.charAt(i));
                if (text.charAt(i) == ' ') {
                    lastSpace = i;
                }
                index++;

                // The line overflows when the width so far, the margin and this character exceed
                // maxWidth. With maxWidth 100 and margin 3, text may fill 97 px.
                if ((lineWidth + leftMargin + charWidth) > maxWidth) {
                    if (startOfLine > lastSpace) {
                        // index equals i + 1 here, so the line ends before the overflowing
                        // character. Setting lastSpace to index - 2 makes the next line start with
                        // that character.
                        line = text.substring(startOfLine, index - 1);
                        lastSpace = index - 2;
                    } else {
                        line = text.substring(startOfLine, lastSpace);
                    }
                    lines.addElement(line);
                    vPos += lineHeight + 4;
                    charWidth = 0;
                    lineWidth = 0;
                    // After breaking at a space, the scan resumes just past it, so the space
                    // appears on neither line.
                    i = lastSpace + 1;
                    startOfLine = i;
                    index = startOfLine;
                } else {
                    lineWidth += charWidth;

                    i++;
                }
            }
            // The remainder is always added, so text that fits gives one line, and empty text
            // gives one empty line.
            line = text.substring(startOfLine, i);
            lines.addElement(line);
        } catch (Exception e) {
        }
        return lines;
    }
}
