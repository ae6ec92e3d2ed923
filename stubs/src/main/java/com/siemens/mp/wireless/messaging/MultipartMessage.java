// Stands in for the Siemens SDK interface com.siemens.mp.wireless.messaging.MultipartMessage: an MMS (JSR-205
// shaped) with a subject and parts, as MessageConnection.newMessage("multipart") makes it.
package com.siemens.mp.wireless.messaging;

public interface MultipartMessage extends javax.wireless.messaging.Message {

	void setSubject(String subject);

	void addMessagePart(MessagePart part);
}
