/*
 * Reads and updates Java properties files, loading the file again from disk on every call and
 * keeping no state between calls. getProperty2 looks a key up with a fallback value.
 * updateProperty reads the current value first and passes the file to PropertyTools with a
 * ValueReplacer only when that value differs.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Общая часть функций для работы с файлами свойств.
 */
public class PropertyFiles {

    private PropertyFiles() {
        super();
    }

    public static String getProperty2(String key, File toFile, String defaultValue)
            throws IOException {
        Properties props = loadProperties(toFile);
        String value = props.getProperty(key, defaultValue);
        return value;
    }

    public static boolean updateProperty(String key, String value,
                                         File toFile) throws IOException {
        Properties props = loadProperties(toFile);
        // same stays false when the key is absent, so a missing key also causes a rewrite. A
        // stored "on" with a new value of "on" returns false and leaves the file untouched.
        boolean same = false;
        String oldValue = props.getProperty(key);
        if (oldValue != null) {
            if (oldValue.equals(value)) {
                same = true;
            }
        }
        if (!same) {
            ValueReplacer valReplacer = new ValueReplacer(key, value);
            PropertyTools tools = new PropertyTools(valReplacer);
            tools.parseProperties(toFile);
        }
        return !same;
    }

    public static Properties loadProperties(File fromFile) throws IOException {
        Properties props = new Properties();
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(fromFile);
            props.load(inStream);
        } finally {
            if (inStream != null) {
                inStream.close();
            }
        }
        return props;
    }
}
