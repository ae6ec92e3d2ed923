/*
 * Keeps game screenshots as JPEG files on drive 0: a temporary Screenshot.jpg under
 * Pictures/MagicPhoto/Screenshots/temp/ and numbered MagicPhoto_<n>.jpg files under
 * Pictures/MagicPhoto/Screenshots/MagicPhoto/. scanPhotos rebuilds the shared PhotoScreen.photos
 * list with the temp screenshot first, while photoSaved is false, and then the numbered photos in
 * numeric order. saveNextPhoto takes its next number from that order, and renumberPhotos closes
 * gaps after deletePhoto. Captures render the game model into an off-screen image written with the
 * Siemens image API, and the one file field is reused for each file operation.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.io.file.FileConnection;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenshotFiles {

  ///////////////////////////////////////////////////////////////////////////////////
  // ScreenshotFiles
  ///////////////////////////////////////////////////////////////////////////////////
  // Screenshot file management and processing
  ///////////////////////////////////////////////////////////////////////////////////
  //
  // Supports loading and saving screenshots to the file system
  //
  ///////////////////////////////////////////////////////////////////////////////////

  FileConnection file;

  /**
   * Holds the file name last passed to loadThumbnail.
   */
  public static String currentName = "";
  /**
   * Set by saveNextPhoto after a finished write; once true, scanPhotos no longer lists the temp
   * screenshot.
   */
  public static boolean photoSaved = false;
  public static boolean introPending = false;
  public static boolean canCapture = true;

  private GameController controller = null;

  /**
   * Set by cleanupFiles when any entry of the photo folder is not a MagicPhoto_*.jpg file.
   */
  boolean hasStrayFiles = false; // Indicates whether stale/unexpected files are in the photos folder. 

  /**
   * Filled by cleanupFiles with the names it did not delete; deleteStrayFile removes files but
   * leaves this list unchanged.
   */
  public Vector strayFiles = new Vector(); // List of incompatible/stray files in the photos folder


  public ScreenshotFiles(GameController controller) {

    this.controller = controller;

  }

  /**
   * Renders the current game into a canvas-sized image and writes it to the temp Screenshot.jpg
   * path, rescanning PhotoScreen.photos first.
   */
  public void captureScreenshot() {

    try {

      // Reset the in memory collection of photos
      PhotoScreen.photos.removeAllElements();

      scanPhotos();

      // createImage with a width and height gives a mutable image, so paintAll can draw the whole
      // game model into it off screen.
      Image screenshot = Image.createImage(controller.getCanvas().getWidth(),controller.getCanvas().getHeight());

      Graphics screenshotGraphics = screenshot.getGraphics();

      controller.getGameModel().paintAll(screenshotGraphics);

      screenshotGraphics.drawImage(screenshot,(controller.getCanvas().getWidth()/2),(controller.getCanvas().getHeight()/2),Graphics.HCENTER | Graphics.VCENTER);

      String[] dirStructure = { "Pictures/", "Pictures/MagicPhoto/", "Pictures/MagicPhoto/Screenshots/", "Pictures/MagicPhoto/Screenshots/temp/" };

      // Only when the deepest folder is missing is each level checked and created from the top
      // down, so every parent exists before its child is made.
      file = (FileConnection) Connector.open("file:///0:/" + dirStructure[3]);

      if (!file.exists()) {

        for (int j = 0;j < dirStructure.length; j++) {

          file.close();
          file = (FileConnection) Connector.open("file:///0:/" + dirStructure[j]);

          if (file.exists() != true) {

            file.mkdir();

          }
        }
      }

      com.siemens.mp.lcdui.Image.writeImageToFile(screenshot,"0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg",2);

    } catch (Exception ex) {
    	
    } finally {
    	
    	try {
    		
    		file.close();
    		// canCapture is cleared in finally, so it is false after any capture attempt, whether
    		// or not the write succeeded.
    		canCapture = false;
    		
    	}
    	catch (Exception e) {}
    	
    }

  }

  /**
   * Saves the rendered game as the next numbered photo; returns 0 on success and -1 on any
   * exception.
   */
  public byte saveNextPhoto() {

  	int lastIndex = -1;
  	int status = -1;

    try {

      PhotoScreen.photos.removeAllElements();
      scanPhotos();

      Image screenshot = Image.createImage(controller.getCanvas().getWidth(),controller.getCanvas().getHeight());

      Graphics screenshotGraphics = screenshot.getGraphics();

      controller.getGameModel().paintAll(screenshotGraphics);

      screenshotGraphics.drawImage(screenshot,(controller.getCanvas().getWidth()/2),(controller.getCanvas().getHeight()/2),Graphics.HCENTER | Graphics.VCENTER);

      // Get the next usable photo name based on previous saves and deletions
      for (int j = 0; j < PhotoScreen.photos.size(); j++) {

        String name = (String)PhotoScreen.photos.elementAt(j);

        // Entries starting with Screenshot are the temp capture and carry no number.
        if (name.startsWith("Screenshot") != true) {

          // lastIndex keeps the index from the last non-screenshot entry in list order. With no photos
          // it stays -1, so the first save is MagicPhoto_0.jpg. If the last entry is
          // MagicPhoto_4.jpg, the next save is MagicPhoto_5.jpg.
          lastIndex = Integer.parseInt( name.substring( name.indexOf("_")+1 , name.indexOf(".")));

        }

      }

      String[] dirStructure = {"Pictures/", "Pictures/MagicPhoto/", "Pictures/MagicPhoto/Screenshots/", "Pictures/MagicPhoto/Screenshots/temp/" };

      // Make sure the photo storage structures exist
      for (int j = 0;j < dirStructure.length; j++) {

        file = (FileConnection)Connector.open("file:///0:/" + dirStructure[j]);

        if (file.exists() != true) {

          file.mkdir();

        }

        file.close();

      }

      // The number is lastIndex+1, so a gap left below the highest number is not reused here;
      // renumberPhotos closes such gaps after deletePhoto.
      com.siemens.mp.lcdui.Image.writeImageToFile(screenshot,"0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/MagicPhoto_" + (lastIndex+1) + ".jpg",2);

      photoSaved = true;
      status = 0;
      
    } catch (Exception ex) {
    	
    } finally {
    	
    	try {
    		
    		file.close();
    		
    	} catch (Exception e) {}
    	
    }
    
    // Returns 0 only when the write finished, and photoSaved is set only then. Otherwise it returns
    // -1.
    return((byte)status);

  }

  /**
   * Loads a file as a square thumbnail: level 0 gives 80 by 80 and any other level 130 by 130. Any
   * name starting with Screenshot maps to the fixed temp path, and other names are looked up in
   * the photo folder. Returns null if loading throws.
   */
  public Image loadThumbnail(String fileName, int level) {

    currentName = fileName;
    Image thumbnail = null;

    int thumbSize = -1;
    
    try {
    	
    	if (level == 0) {
    	
	    	thumbSize = 80;
	    	
    	}
    	else {
    	
	    	thumbSize = 130;
	    	
    	}

    	if (fileName.startsWith("Screenshot")) {

         thumbnail = com.siemens.mp.lcdui.Image.createImageFromFile(
         "0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg",
         thumbSize,
         thumbSize

         );
    	}
    	else {

    		thumbnail = com.siemens.mp.lcdui.Image.createImageFromFile(
      	"0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + fileName,
      	 thumbSize,
      	 thumbSize
      	 );

    	}
    } catch (Exception ex) {
    }

    return(thumbnail);

  }

  /**
   * Rebuilds the photo list from the two folders, keeping only .jpg entries with the expected
   * prefix. It returns 0, or -4 on an exception, in which case the list holds whatever was
   * gathered before the failure.
   */
  public byte scanPhotos() {

  	int status = 0;
  	Vector files = new Vector();
  	Enumeration entries;
  	
  	// Clear previous photos list
  	PhotoScreen.photos.removeAllElements();

  	// Ensure empty and bring up new list of photos
  	files.removeAllElements();

    String name = null;

  	try {
    	if (photoSaved != true) {

      	// The temp folder is listed first, so a temp screenshot lands at index 0, which
      	// sortByIndex and renumberPhotos expect.
      	file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/temp/");
      	entries = file.list();
      	
        while (entries.hasMoreElements() == true) {

          name = (String)entries.nextElement();
          if (name.endsWith(".jpg")) {
            if (name.startsWith("Screenshot")){

              files.addElement(name);
              
            }
          }
        }
        
        file.close();
        
    	}
      file = (FileConnection)Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/");
      	
      if (file.exists() != true) {

        file.mkdir();

      }	      
      
      entries = file.list();
      
      while (entries.hasMoreElements() == true) {

        name = (String)entries.nextElement();
      	
        if (name.endsWith(".jpg")) {
          if (name.startsWith("MagicPhoto_")){

            files.addElement(name);
          }
        }
      }
      
      file.close();

	    // Sort the photos by index
	    if (files.size() > 1) {

	    	files = sortByIndex(files);

	    }
			    
  	}
  	catch (Exception ex) {

    	status = -4;
    	try { file.close(); } catch (Exception e) {}

    }

  	// Copy files to models
  	PhotoScreen.photos = files;
	    
    return((byte)status);
  	
  }
  
  /**
   * Bubble-sorts in place on the number between "_" and "."; when element 0 starts with Screenshot
   * the inner loop starts at 1, so the temp screenshot stays first. Each pass moves the largest
   * remaining number to the end: for MagicPhoto_3, _1, _2 the first pass gives 1, 2, 3 by swapping
   * 3 past 1 and then past 2, and the second pass changes nothing.
   */
  public Vector sortByIndex(Vector files) {
  
  	int size = files.size();
  	
  	String current = null;
  	String next = null;

    for (int i = 1; i < size; ++i) {

      for (int j = (((String)files.elementAt(0)).startsWith("Screenshot") ? 1 : 0); j < size - i; ++j) {

      	current = (String)files.elementAt(j);
      	next = (String)files.elementAt(j+1);
      	
        if (Integer.parseInt( current.substring(current.indexOf("_")+1,current.indexOf(".")))
        > Integer.parseInt( next.substring(next.indexOf("_")+1,next.indexOf(".")))) {
          
          files.setElementAt(next, j);
          files.setElementAt(current, j+1);
          
        }
      }	        
    }
    
    return(files);
  	
  }  

  /**
   * Returns the file name, path, size in bytes and last-modified date joined by "##", or null if
   * the file cannot be opened; any name starting with Screenshot reads the temp file.
   */
  public String getFileInfo(String fileName) {

    long size = 0;
    long time = 0;
    Date date = null;
    String info = null;
    String delim = "##";

    try {

      if (fileName.startsWith("Screenshot")) {

      	file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg");

      }
      else {

      	file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + fileName + "");

      }

	    info = file.getName();
	    String fullPath = file.getPath();
	    size = file.fileSize();
	    time = file.lastModified();
	    Long boxedSize = new Long(size);
	    info = info.concat(delim);
	    info = info.concat(fullPath);
	    info = info.concat(delim);
	    info = info.concat(boxedSize.toString());
	    info = info.concat(delim);
	    date = new java.util.Date(time);
	    info = info.concat(date.toString());

      
    } catch (Exception ex) {}
    finally {
    	
    	try {
    		
    		file.close();
    		
    	} catch (Exception e) {}
    	
    }
    return(info);

  }

  /**
   * Deletes one file and renumbers the rest, returning 0; if opening or deleting throws it returns
   * -4 and skips renumbering. Only the exact name Screenshot.jpg maps to the temp folder here.
   */
  public byte deletePhoto(String fileName) {
  	
  	int status = 0;

  	try {

      if (fileName.equals("Screenshot.jpg")) {

      	file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg");

      }
      else {

      	file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + fileName + "");

      }
      
      file.delete();

    } catch (Exception ex) {
    	
    	status = -4;
    	return((byte)status);
    	
    } finally {
    	
    	try {
    		
    		file.close();
    		
    	} catch (Exception e) {}
    	
    }
    
  	// Renumber photos to account for deletion of middle/old photo
    renumberPhotos();

  	return((byte)status);
  	
  }

  // Deletes one stray file of the MagicPhoto folder (state 374); strayFiles is left as it is.
  public void deleteStrayFile(String fileName) {
    try {
      file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + fileName);
      file.delete();
      file.close();
    } catch (Exception ex) {}
  }

  /**
   * Renames photos so their numbers match their sorted positions: after deleting MagicPhoto_1 from
   * 0, 1 and 2, the scan gives 0 and 2, and MagicPhoto_2 becomes MagicPhoto_1.
   */
  public void renumberPhotos() {

    scanPhotos();
    
    Vector files = PhotoScreen.photos;
    
    boolean skip = false;
    
    // Photos exist
    if (files.size() != 0) {

	    // Determine if the first entry is the temporary screenshot
	    if (((String)files.elementAt(0)).startsWith("Screenshot") == true) {
	
	      skip = true;
	      
	    }
	
	    // Rename the photos, skip the first/screenshot
	    try {
	
	      // With the temp screenshot at position 0, the photo at position j is named
	      // MagicPhoto_<j-1>, so numbering starts at 0 in both cases.
	      for (int j = ((skip == true) ? 1 : 0); j < (files.size()); j++) {
	
	      	// A photo that already has its number keeps it: a rename to an existing name throws.
	      	if (files.elementAt(j).equals("MagicPhoto_" + ((skip == true) ? j - 1 : j) + ".jpg")) {
	      	  continue;
	      	}
	      	file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + files.elementAt(j));
	
	      	if (skip == true) {
	
	          file.rename("MagicPhoto_" + (j-1) + ".jpg");
	          
	        }
	        else {
	
	          file.rename("MagicPhoto_" + j + ".jpg");
	          
	        }		      
	        file.close();
	      } 
	    } catch (Exception ex) {}
	    finally {
	    	
	    	try {
	    		
	    		file.close();
	    		
	    	} catch (Exception e) {}
	    	
	    }
	    
	  }
  	
  }

  /**
   * Deletes every MagicPhoto_*.jpg plus the temp screenshot. Other entries are kept in strayFiles
   * and set hasStrayFiles; both are reset before the entries are sorted.
   */
  public byte cleanupFiles() {

  	byte status = 0;

  	Vector files = new Vector();

  	try {

  		file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/");

	    if (!file.exists()) {
	
	      file.mkdir();
	
	    }
	
	    Enumeration entries = file.list();
	
	    while (entries.hasMoreElements() == true) {
	
	      String entry = (String) entries.nextElement();
	      
	      // All names are gathered into a Vector before any file is deleted or sorted.
	      files.addElement(entry);
	      
	      file.close();
	      
	    }
	
	    strayFiles.removeAllElements();
	    hasStrayFiles = false;

	    for (int j = 0; j < files.size(); j++) {
	
	    	String fileName = (String)files.elementAt(j);

	      // An entry is stray unless it both ends with .jpg and starts with MagicPhoto_, so
	      // notes.txt or Screenshot.jpg is listed and kept while MagicPhoto_3.jpg is deleted; the
	      // single | evaluates both tests but gives the same result as ||.
	      if (fileName.endsWith(".jpg") != true | fileName.startsWith("MagicPhoto_") != true) {

	        hasStrayFiles = true;
	
	        strayFiles.addElement(fileName);
	
	      }
	      else {
	

	      	file = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/MagicPhoto/" + fileName);

	        file.delete();
	        
	      }
	
	      file.close();
	      
	    }
	    
	    FileConnection connection = (FileConnection) Connector.open("file:///0:/Pictures/MagicPhoto/Screenshots/temp/Screenshot.jpg");
	
	    // The temp screenshot is deleted only when it exists, so a missing Screenshot.jpg does not
	    // raise an error.
	    if (connection.exists()) {
	
	      connection.delete();
	
	    }
	
	    connection.close();

  	} catch (Exception ex) {
  		
  		// An exception stops the cleanup partway and returns -4; deletions already done stay done.
  		status = -4;
  		
  	} finally {
  		
    	try {
    		
    		file.close();
    		
    	} catch (Exception e) {}
    	
  	}
  	
  	return(status);
  	
  }
}
