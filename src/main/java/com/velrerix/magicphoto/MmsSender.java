/*
 * Sends a multipart MMS with an optional text part and an optional JPEG read from a file, saves a
 * bundled image as a splash JPEG, and measures text part size. Both connections live in shared
 * fields, so sendMms, readFile and saveSplash overwrite each other's fileConnection if run
 * together. Methods return 0 for success and 6 for any failure.
 */
package com.velrerix.magicphoto;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.wireless.messaging.MessageConnection;
import com.siemens.mp.wireless.messaging.MessagePart;
import com.siemens.mp.wireless.messaging.MultipartMessage;
import com.velrerix.framework.utils.LanguageStrings;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

public final class MmsSender{

  /**
   * Connection to Send MessagePart
   */
  private MessageConnection messageConnection;
  
  /**
   * Connection to the file being read
   */
    
  private FileConnection fileConnection = null;

  public byte sendMms(String subject, String text, String imagePath) {
  	byte result = 0;
    // The recipient number is read at send time from the form's field, so it must be filled in
    // before calling.
    String address = "mms://" + PhotoForm.phoneNumberField.getString();
    String fileName = "Picture.jpg"; 
    byte[] bytes = null;
    MessagePart messagePart = null;
    try {
 	      messageConnection = (MessageConnection) Connector.open(address);
        MultipartMessage message = (MultipartMessage) ((javax.wireless.messaging.MessageConnection) messageConnection).newMessage("multipart");
        message.setAddress(address);
        
        // An empty subject is replaced by the localized string at index 0; a null subject throws
        // and yields 6.
        if (subject.equals("")) subject = LanguageStrings.getString(0);
    	  message.setSubject(subject);
        if (!text.equals(""))
        	{
        	   byte[] bytesText = text.getBytes("UTF-8");
     	       messagePart =  new MessagePart(bytesText, "text/plain", "Id3", "text.txt","UTF-8");
             message.addMessagePart(messagePart);
        	}
        // A null imagePath sends the message without a picture part, under the fixed name
        // Picture.jpg otherwise.
        if (imagePath != null)
        	{
            bytes = readFile(imagePath);
     	    messagePart =  new MessagePart(bytes, "image/jpeg", "Id2", fileName, "UTF-8");
            message.addMessagePart(messagePart);
        	}
        ((javax.wireless.messaging.MessageConnection) messageConnection).send(message);

        ((javax.microedition.io.Connection) messageConnection).close();
    
    } catch(Exception e) { 
    	// Any failure opening, reading the image or sending maps to the single code 6.
    	result = 6;
    } finally {
    	// The finally block also closes on failure paths; close errors are ignored and the field
    	// is cleared.
    	try {
			((javax.microedition.io.Connection) messageConnection).close();
			messageConnection = null;
		    }
		    catch (Exception e) 
		    {
		    	// Just trying to clean everything
		    }
    	
    }
    return result;
    
  }
  
//****************************************************************************
// reads file to byte for MessagePart
//****************************************************************************
  public byte[] readFile(String imagePath) throws IOException {
      byte[] bytes = null;

      fileConnection = (FileConnection) Connector.open(imagePath);
      DataInputStream inputStream = fileConnection.openDataInputStream();
      try {
      // The buffer is sized from the reported file size, and readFully throws if fewer bytes
      // arrive.
      bytes = new byte[(int)fileConnection.fileSize()];
      inputStream.readFully(bytes);
      } finally {
      ((Connection) fileConnection).close();
      inputStream.close();
      }
      return bytes;
}
  
  public byte saveSplash(String imgName) {
    try {
     imgName.substring(5);
     Image origImage = Image.createImage(imgName);

     String savingURL = "0:/Pictures/";
     // When the system pictures folder does not exist, the splash is written to the root of drive
     // 0 instead.
     fileConnection = (FileConnection)Connector.open("file:///" + System.getProperty("com.siemens.mp.systemfolder.pictures") + "/");
   	 if(!fileConnection.exists())
     {
   	 	 savingURL = "0:/";
     }
     ((Connection) fileConnection).close();
    
     com.siemens.mp.lcdui.Image.writeImageToFile(origImage, savingURL + "splash" + ".jpg", 2);
     return 0;
    }
    catch(Exception e) 
    {
      return 6;
    }
    
  }
  

/**
 * Returns the encoded part length for the text, or 0 if building the part fails.
 */
public static int measureMessagePart(String text) {
    int size=0;
	try {
		MessagePart part = new MessagePart(text.getBytes(), "text/plain", "Id3","text.txt", "UTF-8");
	    size = part.getLength();	
	} catch (Exception e) {}
	return size;
}  

}
