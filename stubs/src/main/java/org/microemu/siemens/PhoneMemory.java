// Stands in for the phone memory, drive "0:" of a Siemens phone: it maps paths on that drive to a folder on
// disk named by the system property "phone.memory" (default "target/phone/0", relative to the working dir).
// Used by the file: handler (org.microemu.cldc.file.Connection) and by com.siemens.mp.lcdui.Image.
package org.microemu.siemens;

import java.io.File;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

public final class PhoneMemory {

	/** The only drive the phone has here. */
	public static final String DRIVE = "0:";

	private PhoneMemory() {
	}

	/** The folder that holds the phone memory; made on first use, as the drive of a phone is always there. */
	public static File root() {
		File root = new File(System.getProperty("phone.memory", "target/phone/0"));
		root.mkdirs();
		return root;
	}

	/**
	 * Path on the phone ("0:/Pictures/x.jpg", a leading "/" allowed) to a file on disk. Repeated slashes count
	 * as one, as on a file system. A drive other than "0:" is not found.
	 */
	public static File toFile(String path) throws IOException {
		String p = normalize(path);
		int slash = p.indexOf('/');
		String drive = slash < 0 ? p : p.substring(0, slash);
		if (!DRIVE.equals(drive)) {
			throw new ConnectionNotFoundException("no drive " + drive + " on this phone: " + path);
		}
		String rest = slash < 0 ? "" : p.substring(slash + 1);
		return rest.length() == 0 ? root() : new File(root(), rest);
	}

	/** "/0://Pictures//x" -> "0:/Pictures/x" (no leading slash, single slashes, a trailing one kept). */
	public static String normalize(String path) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/' && (sb.length() == 0 || sb.charAt(sb.length() - 1) == '/')) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
