// Stands in for the MMS sending of a Siemens phone: the microemu handler for Connector.open("mms://<address>")
// (microemu loads org.microemu.cldc.<protocol>.Connection). newMessage("multipart") makes a message; send writes
// it into the outbox folder on disk (system property "phone.outbox", default "target/phone/outbox"): one folder
// msg-<n> per message (n counts on from the folders already there) with a message.txt (address, subject, then one
// line per part: content type, content id, location, encoding, length) and each part's bytes in a file named by
// its content location. A bad address (not a phone number or an e-mail address) gives an IOException.
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.wireless.messaging.Message;

import org.microemu.microedition.io.ConnectionImplementation;

import com.siemens.mp.wireless.messaging.MessageConnection;
import com.siemens.mp.wireless.messaging.MessagePart;
import com.siemens.mp.wireless.messaging.MultipartMessage;

public class Connection implements ConnectionImplementation, MessageConnection {

	private static final String SCHEME = "mms://";

	private static final Object outboxLock = new Object();

	/** The address the connection was opened with, the default destination of its messages. */
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		address = name;
		return this;
	}

	public void close() {
	}

	public Message newMessage(String type) {
		if (!"multipart".equals(type)) {
			throw new IllegalArgumentException("an MMS connection makes multipart messages only, not " + type);
		}
		Multipart m = new Multipart();
		m.setAddress(address);
		return m;
	}

	public void send(Message msg) throws IOException {
		Multipart m = (Multipart) msg;
		if (!isValidAddress(m.address)) {
			throw new IOException("bad MMS address: " + m.address);
		}
		synchronized (outboxLock) {
			File outbox = new File(System.getProperty("phone.outbox", "target/phone/outbox"));
			outbox.mkdirs();
			File dir = new File(outbox, "msg-" + nextNumber(outbox));
			if (!dir.mkdir()) {
				throw new IOException("cannot make " + dir);
			}
			StringBuffer txt = new StringBuffer();
			txt.append("address: ").append(m.address).append('\n');
			txt.append("subject: ").append(m.subject).append('\n');
			for (int i = 0; i < m.parts.size(); i++) {
				MessagePart p = (MessagePart) m.parts.elementAt(i);
				txt.append("part: ").append(p.getMIMEType()).append("; id=").append(p.getContentID())
						.append("; location=").append(p.getContentLocation()).append("; encoding=")
						.append(p.getEncoding()).append("; length=").append(p.getLength()).append('\n');
				OutputStream out = new FileOutputStream(new File(dir, p.getContentLocation()));
				try {
					if (p.getContent() != null) {
						out.write(p.getContent());
					}
				} finally {
					out.close();
				}
			}
			Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "message.txt")), "UTF-8");
			try {
				w.write(txt.toString());
			} finally {
				w.close();
			}
		}
	}

	/** "mms://" followed by a phone number ("+" and digits) or an e-mail address. */
	private static boolean isValidAddress(String a) {
		if (a == null || !a.startsWith(SCHEME)) {
			return false;
		}
		String to = a.substring(SCHEME.length());
		if (to.matches("\\+?[0-9]+")) {
			return true;
		}
		return to.matches("[^@\\s/:]+@[^@\\s/:]+\\.[^@\\s/:]+");
	}

	private static int nextNumber(File outbox) {
		int next = 1;
		String[] names = outbox.list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].startsWith("msg-")) {
				try {
					next = Math.max(next, Integer.parseInt(names[i].substring(4)) + 1);
				} catch (NumberFormatException e) {
					// not one of ours
				}
			}
		}
		return next;
	}

	/** The multipart message newMessage makes. */
	static final class Multipart implements MultipartMessage {

		String address;

		String subject;

		final Vector parts = new Vector();

		public void setAddress(String address) {
			this.address = address;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void addMessagePart(MessagePart part) {
			parts.addElement(part);
		}
	}
}
