// Stands in for the Siemens SDK interface com.siemens.mp.wireless.messaging.MessageConnection: the phone's MMS
// connection, a WMA MessageConnection (the game casts the same object to both). Connector.open("mms://<number>")
// gives one through the mms: handler org.microemu.cldc.mms.Connection.
package com.siemens.mp.wireless.messaging;

public interface MessageConnection extends javax.wireless.messaging.MessageConnection {
}
