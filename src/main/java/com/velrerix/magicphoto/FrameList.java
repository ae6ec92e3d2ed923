package com.velrerix.magicphoto;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.velrerix.framework.utils.StringResources;

/**
 * Draws the frame list, the preview of the selected file and its info screen. Most fields are
 * static, so all instances share them.
 */
public final class FrameList {

	PhotoFileManager fileManager;
	private static Image preview;
	public static Vector fileNames = new Vector();
	public Font font;
	public static int selected = 0; //selected item
	public static int height;
	public static int width;
	public static int maxScrollOffset = 0;
	public static int scrollOffset = 0;
	public static int cursorY = 37;
	private Vector lines = new Vector();
	private static StringBuffer introBuffer;
	GameController game;
	

	public static int lineCount = 0;

	public FrameList(GameController game) {
		this.game = game;
		fileManager = new PhotoFileManager(game);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		height = game.getCanvas().getHeight();
		width = game.getCanvas().getWidth();
		
		introBuffer = new StringBuffer();
		introBuffer.delete(0, introBuffer.length());
		introBuffer.append(StringResources.get(91));
		
		lines = wrapText(100,3,27, introBuffer.toString());
		lineCount = lines.size();
		// getMaxScrollOffset gives lineCount - 6 for more than six lines, else -1.
		maxScrollOffset = getMaxScrollOffset(lineCount);

	}

	public byte loadPreview() {
		byte ret = 0;
		
		try {
			preview = null;
			// fileNames is emptied first. If it is empty or selected is past its end, elementAt
			// throws and -4 is returned.
			fileNames.removeAllElements();
			fileManager.loadPhotoList();
			preview = fileManager.loadThumbnail((String)fileNames.elementAt(selected),0);
		} catch (Exception e) {
			ret = -4;
		}

		return ret;
	}

	public void paintList(Graphics g) {
		
		// The cursor jumps to the bottom (y 146) at the last six-line window and to the top (y 37)
		// at offset 0. Between those it keeps its last position.
		if (scrollOffset == (lineCount - 6)){//last page
			cursorY = 146;
			}
		else if (scrollOffset == 0){//first page
			cursorY = 37;
			}
		
		int yPos = 50;
		g.setColor(0x0000);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFF9900);
		g.drawRect(5, 5, width-20, height-10);
		//scroll bar
		g.drawRect(120, 36, 8, 130);
		//cursor
		g.setColor(0xFF9900);
		g.fillRect(120, cursorY , 8, 19);
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.setColor(0xFF9900);
		g.drawString(StringResources.get(20), 10, 15, Graphics.LEFT | Graphics.TOP);
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0xFF9900);
		/*List of Frames*/
		for (int i = scrollOffset; i < (scrollOffset + 6); i++){
			g.drawString((String) lines.elementAt(i), 10, yPos, Graphics.LEFT | Graphics.TOP);
			yPos += 20;
		}
		
		//scroll indicators
		g.drawImage(GameController.triangleImage, 120, 165, Graphics.LEFT | Graphics.TOP);
		
		
	}

	public void paintPreview(Graphics g) {
		try {
			g.setColor(0x00);
			g.fillRect(0, 0, 132, 176);
			g.drawImage(preview, 25, 55, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xffff00);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString(StringResources.get(20), 27, 4, Graphics.LEFT | Graphics.TOP);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString((String)fileNames.elementAt(selected), 24, 22, Graphics.LEFT | Graphics.TOP);
			g.drawString(StringResources.get(27), 3, 170, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(StringResources.get(48), 129, 170, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(GameController.ccIconImage, 60, 158, Graphics.LEFT | Graphics.TOP);
			//if selected is not the last
			if ((fileNames.size() > 1) && (selected < fileNames.size()-1)) g.drawImage(GameController.triangleImage, 70, 147, Graphics.BOTTOM | Graphics.RIGHT);
			// The up arrow is triangleImage rotated 180 degrees, shown only when an item precedes
			// the selected one.
			if ((fileNames.size() > 0) && (selected > 0 ) && (selected < fileNames.size())) g.drawImage(Image.createImage(GameController.triangleImage, 0, 0, GameController.triangleImage.getWidth(), GameController.triangleImage.getHeight(),Sprite.TRANS_ROT180), 60, 45, Graphics.LEFT | Graphics.TOP);
			
		} catch (Exception e) {
		}

	}

	
	public void paintInfo(Graphics g) {
			
		
		String sizeText = null;
		String info = null;
		int sizeStart = 0;
		int sizeEnd = 0;
		Vector descriptionLines = new Vector();
		g.setColor(0x00);
		g.fillRect(0, 0, 132, 176);
		g.setColor(0xE1E403);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString(StringResources.get(62), 45, 10, Graphics.LEFT | Graphics.TOP);
				
		
		info = fileManager.getFileInfo((String)fileNames.elementAt(selected));
		// Each field after a "#" starts two characters past it. For "a.jpg#ab#:2048#:text" the
		// name is "a.jpg", the size "2048" (index 10 to 14), and the wrapped rest starts at 16
		// ("text").
		sizeStart = info.indexOf("#", info.indexOf("#") + 2) + 2;
		sizeEnd = info.indexOf("#", sizeStart);
		sizeText = StringResources.get(64).concat(": ").concat(info.substring(sizeStart,sizeEnd));
		descriptionLines = wrapText(100,3,5,info.substring(sizeEnd+2));
		
		g.setColor(0xFF9900);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(StringResources.get(63).concat(": "), 5, 30, Graphics.LEFT | Graphics.TOP);
		g.drawString(info.substring(0, info.indexOf("#")), 5, 47, Graphics.LEFT | Graphics.TOP);				
		g.drawString(sizeText + " bytes", 5, 67, Graphics.LEFT | Graphics.TOP);
		// The wrapped description may give one, two or three lines; only the lines it gives are drawn.
		g.drawString(StringResources.get(65).concat(": ").concat((String)descriptionLines.elementAt(0)), 5, 85, Graphics.LEFT | Graphics.TOP);
		if (descriptionLines.size() > 1) g.drawString((String)descriptionLines.elementAt(1), 5, 107, Graphics.LEFT | Graphics.TOP);
		if (descriptionLines.size() > 2) g.drawString((String)descriptionLines.elementAt(2), 5, 122, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xE1E403);
		g.drawString(StringResources.get(8), 124, 163, Graphics.RIGHT | Graphics.BOTTOM);
		
	}

	
	private int getMaxScrollOffset(int totalLines){
		int count = 0;
		int start = 1;
		
		// With more than six lines, the first pass adds totalLines - 5 to both counters and ends the
		// loop. For 10 lines count is 5 and 4 is returned.
		while (start <= (totalLines - 6)){
				for (int i = 6; i <= totalLines; i++){
						start++;
						count++;
					}
			}
		return (count - 1); 
		}

	/* Method to wrap text */
	public Vector wrapText(int maxWidth, int leftIndentation, int startY, String text) {
		Vector textLines = new Vector();
		try {
			int lineSpacing = font.getHeight();
			int lineWidth = 0;
			int charWidth = 0 ; // width of character
			int currentX = 0;
			int lineStart = 0 ; // start of the current line
			int lastSpace = -1; // start of last space character in
											// current line
			int position = 0; // current position in the input text
			int i = 0;
			String line = "init";

			for (i = 0; i < text.length(); i++) { // scan to the end of the text
				currentX = leftIndentation + lineWidth; // current x position
				charWidth = font.charWidth(text.charAt(i));
				if (text.charAt(i) == ' ') {
					lastSpace = i ; // remember the last space
				}
				position++; // advance current character position
				if (currentX + charWidth > maxWidth) { // if x exceeds right most
													// side
					if (lineStart > lastSpace) {
						line = text.substring(lineStart, position - 1);
						lastSpace = position - 2;
					} else {
						line = text.substring(lineStart,
								lastSpace);
					}
					textLines.addElement(line);
					startY = startY + lineSpacing + 4; // move y to the next line
					// the loop's i++ then moves to the first character of the new line, which is measured
					i = lastSpace;
					lineStart = i + 1;
					position = lineStart;
					lineWidth = 0;
				} else {
					lineWidth += charWidth; // else increment total line width
				}
			}
			// The remainder is always added as the last line, even when empty.
			textLines.addElement(text.substring(lineStart, i));
			return textLines;
		} catch (Exception e) {
		}
		return textLines;
	}
	
}
