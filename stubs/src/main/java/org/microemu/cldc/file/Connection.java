// Stands in for the file system of a Siemens phone: the microemu handler for Connector.open("file:///0:/...")
// (microemu loads org.microemu.cldc.<protocol>.Connection). It gives a com.siemens.mp.io.file.FileConnection on
// a file or folder under the phone-memory folder on disk (system property "phone.memory", default
// "target/phone/0"; see org.microemu.siemens.PhoneMemory). JSR-75 behaviour: a URL ending in "/" names a folder.
package org.microemu.cldc.file;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.microemu.microedition.io.ConnectionImplementation;
import org.microemu.siemens.PhoneMemory;

import com.siemens.mp.io.file.FileConnection;

public class Connection implements ConnectionImplementation, FileConnection {

	/** "0:/Pictures/x.jpg" or "0:/Pictures/" (normalized, no leading slash). */
	private String path;

	private File file;

	private boolean open;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!name.startsWith("file://")) {
			throw new IllegalArgumentException("not a file URL: " + name);
		}
		setPath(name.substring("file://".length()));
		open = true;
		return this;
	}

	private void setPath(String p) throws IOException {
		path = PhoneMemory.normalize(p);
		file = PhoneMemory.toFile(path);
	}

	private boolean isFolderUrl() {
		return path.endsWith("/") || path.indexOf('/') < 0;
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		open = false;
	}

	public InputStream openInputStream() throws IOException {
		if (file.isDirectory()) {
			throw new IOException("a folder: " + path);
		}
		return new FileInputStream(file);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	/** Writes from the start of the existing file over its old bytes, without cutting it (JSR-75). */
	public OutputStream openOutputStream() throws IOException {
		if (!file.isFile()) {
			throw new IOException("no such file: " + path);
		}
		final RandomAccessFile raf = new RandomAccessFile(file, "rw");
		return new OutputStream() {
			public void write(int b) throws IOException {
				raf.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				raf.write(b, off, len);
			}

			public void close() throws IOException {
				raf.close();
			}
		};
	}

	/** Bytes in the file, -1 when it does not exist. */
	public long fileSize() throws IOException {
		if (file.isDirectory()) {
			throw new IOException("a folder: " + path);
		}
		return file.exists() ? file.length() : -1;
	}

	/** Names in the folder, sorted; folders end in "/". */
	public Enumeration list() throws IOException {
		File[] entries = file.listFiles();
		if (entries == null) {
			throw new IOException("not a folder: " + path);
		}
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			names[i] = entries[i].getName() + (entries[i].isDirectory() ? "/" : "");
		}
		Arrays.sort(names);
		Vector v = new Vector();
		for (int i = 0; i < names.length; i++) {
			v.addElement(names[i]);
		}
		return v.elements();
	}

	public void create() throws IOException {
		if (isFolderUrl()) {
			throw new IOException("create() names a file, not the folder " + path);
		}
		if (!file.createNewFile()) {
			throw new IOException("exists or cannot be made: " + path);
		}
	}

	public void mkdir() throws IOException {
		if (!file.mkdir()) {
			throw new IOException("exists or cannot be made: " + path);
		}
	}

	public boolean exists() {
		return isFolderUrl() ? file.isDirectory() : file.exists();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public void delete() throws IOException {
		if (!file.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}

	/** New bare name in the same folder (an existing name, its own too, throws); the connection then names the renamed file. */
	public void rename(String newName) throws IOException {
		if (newName.indexOf('/') >= 0) {
			throw new IllegalArgumentException("not a bare name: " + newName);
		}
		File target = new File(file.getParentFile(), newName);
		if (!file.exists() || target.exists() || !file.renameTo(target)) {
			throw new IOException("cannot rename " + path + " to " + newName);
		}
		setPath(getPath() + newName + (path.endsWith("/") ? "/" : ""));
	}

	/** Last element of the URL; a folder's name ends in "/" ("" for the drive itself). */
	public String getName() {
		if (path.indexOf('/') < 0 || path.indexOf('/') == path.length() - 1) {
			return "";
		}
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		String name = p.substring(p.lastIndexOf('/') + 1);
		return (path.endsWith("/") || file.isDirectory()) ? name + "/" : name;
	}

	/** The folder part of the URL with a leading "/", e.g. "/0:/Pictures/". */
	public String getPath() {
		if (path.indexOf('/') < 0 || path.indexOf('/') == path.length() - 1) {
			return "/" + (path.endsWith("/") ? path : path + "/");
		}
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return "/" + p.substring(0, p.lastIndexOf('/') + 1);
	}

	public long lastModified() {
		return file.lastModified();
	}
}
