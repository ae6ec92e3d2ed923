// Stands in for the WMA (JSR-120/205) interface javax.wireless.messaging.MessageConnection, which microemu 2.0.4
// does not serve: only the members the game calls. The mms: handler org.microemu.cldc.mms.Connection implements it.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
