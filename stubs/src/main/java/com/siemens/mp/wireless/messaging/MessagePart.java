// Stands in for the Siemens SDK class com.siemens.mp.wireless.messaging.MessagePart: one part of an MMS (JSR-205
// shaped): its bytes, MIME type, content id, content location (a file name) and encoding. The getters besides
// getLength are what the mms: handler (org.microemu.cldc.mms.Connection) reads when it sends a message.
package com.siemens.mp.wireless.messaging;

public class MessagePart {

	private final byte[] contents;

	private final String mimeType;

	private final String contentId;

	private final String contentLocation;

	private final String encoding;

	public MessagePart(byte[] contents, String mimeType, String contentId, String contentLocation, String encoding) {
		this.contents = contents;
		this.mimeType = mimeType;
		this.contentId = contentId;
		this.contentLocation = contentLocation;
		this.encoding = encoding;
	}

	public byte[] getContent() {
		return contents;
	}

	public String getMIMEType() {
		return mimeType;
	}

	public String getContentID() {
		return contentId;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public String getEncoding() {
		return encoding;
	}

	/** Bytes in the part. */
	public int getLength() {
		return contents == null ? 0 : contents.length;
	}
}
