/*
 * Loads a fixed number of localized strings from a bundled resource into a shared static array,
 * which get reads by index.
 */
package com.velrerix.framework.utils;

import java.io.DataInputStream;
import java.io.InputStream;

public class StringResources {
	private static StringResources instance;
	private static int count = 116;
	public static String[] strings = new String[count];

	public StringResources() {
		super();

		load();
	}

	public static synchronized StringResources getInstance() {
		if (instance == null) {
			instance = new StringResources();
		}

		return instance;
	}

	/**
	 * Loads the strings for the current locale.
	 *
	 * @return number of strings read, or the negated count on failure
	 */
	public int load() {
		InputStream is = null;
		DataInputStream dis = null;
		String lang = null;
		StringBuffer path = new StringBuffer();
		int i = 0;

		try {
			// A locale such as de-DE selects /lang/de-DE.lng; a missing file falls back to en,
			// then en-us.
			lang = System.getProperty("microedition.locale");

			if (lang == null) {
				lang = "en";
			}


			path.append("/lang/").append(lang).append(".lng");
			is = getClass().getResourceAsStream(path.toString());

			if (is == null) {
				is = getClass().getResourceAsStream("/lang/en.lng");

				if (is == null) {
					is = getClass().getResourceAsStream("/lang/en-us.lng");
				}
			}

			// If no resource was found, the first read throws, which is caught and gives 0.
			dis = new DataInputStream(is);

			// Exactly count strings are read in order, so the file must hold at least that many
			// UTF entries.
			for (i = 0; i < StringResources.count; i++) {
				strings[i] = dis.readUTF();
			}
		} catch (Exception e) {
			return -1 * i;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e2) {
				}
			}
		}

		return i;
	}

	public static String get(int stringID) {
		return strings[stringID];
	}
}
