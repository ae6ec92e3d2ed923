package com.velrerix.framework.utils;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * This class handles the locale specific language strings read from a language resource file
 *
 */
public class LanguageStrings {

    /**
     * Every instance reloads into the same static array.
     */
    public LanguageStrings() {
        load();
    }

    /** the singleton for this class */
    private static LanguageStrings instance = null;

    // this has to match the number of strings in the language file
    private static int stringCount = 152;

    /** the string cache which is filled when an instance is created */
    public static String[] strings = new String[stringCount];

    /**
     * return the exclusive LanguageStrings instance
     * by instantiating it if necessary.
     *
     * @return the LanguageStrings instance
     */
    public synchronized static LanguageStrings getInstance() {
        if (instance == null) {
            instance = new LanguageStrings();
        }
        return instance;
    }

    /**
     * Read language strings from current language resource file.
     */
    public int load() {
        DataInputStream dataInput = null;
        int i = 0;
        try {
            StringBuffer strFileName = new StringBuffer();
            String strLangCountry = System.getProperty("microedition.locale");
            // if language is null set to default
            if (strLangCountry == null) {
                strLangCountry = "en";
            }

            // set language data file
            strFileName.append("/lang/").append(strLangCountry).append(".lng");

            // get language data file
            InputStream langData = this.getClass().getResourceAsStream(strFileName.toString());

            // if language data file could not be found
            if (langData == null) {
                // fall back to English
                langData = this.getClass().getResourceAsStream("/lang/en.lng");
                if (langData == null){
                               langData = this.getClass().getResourceAsStream("/lang/en-us.lng");
                }
            }

            // If none of the three files exists, this wraps null and the first read fails.
            dataInput = new DataInputStream(langData);

            // Entries are read in file order, so getString(n) is the n-th UTF string in the file.
            // A file with fewer than 152 entries ends the loop with an exception.
            for (i = 0; i < stringCount; i++) {
                strings[i] = dataInput.readUTF();
            }

            return i;

        } catch (Exception e) {
            // Returns minus the count read before the failure: failing on the 11th read gives -10,
            // and failing on the first gives 0. Unread slots keep earlier values, which are null
            // on a first load.
            return -1 * i;
        } finally {
            if (dataInput != null) {
                try {
                    dataInput.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Get a requested language specific string.<br>
     *
     * @param index - determines which string to return
     * @return one of the requested language specific strings
     */
    public static String getString(int index) {
        return strings[index];
    }

}
