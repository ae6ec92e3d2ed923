// Stands in for the Siemens SDK interface com.siemens.mp.io.file.FileConnection (the phone's file system API,
// JSR-75 shaped), with only the members the game calls. Connector.open("file:///0:/...") gives one through the
// file: handler org.microemu.cldc.file.Connection.
package com.siemens.mp.io.file;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileConnection extends javax.microedition.io.Connection {

	boolean isOpen();

	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	long fileSize() throws IOException;

	Enumeration list() throws IOException;

	void create() throws IOException;

	void mkdir() throws IOException;

	boolean exists();

	boolean isDirectory();

	void delete() throws IOException;

	void rename(String newName) throws IOException;

	String getName();

	String getPath();

	long lastModified();
}
