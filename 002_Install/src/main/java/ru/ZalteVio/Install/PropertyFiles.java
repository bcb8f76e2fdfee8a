/*
 * Reads and updates single key=value entries in a properties file. getProperty and setProperty
 * both go through loadProperties, which reads the whole file into a Properties object on each
 * call. setProperty rewrites the file through PropertyTools with a PropertySetter, and only when
 * the stored value differs from the requested one.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Методы работы с property файлами:
 * <UL>
 * <LI>
 * {@link #getProperty(String, File, String)}
 * </LI>
 * <LI>
 * {@link #setProperty(String, String, File)}
 * </LI>
 * </UL>
 * Пример:
 * <PRE><CODE>
 * setProperty("server.interface", "127.0.0.1:17000",
 *             new File("C:/ZalteVio/CSP/javaw.cfg"));
 * </CODE></PRE>
 */
public final class PropertyFiles {

    /** Запрещаем создавать экземпляры данного класса. */
    private PropertyFiles() { }

    /**
     * Возвращает значение property с указанным ключом в указанном файле.
     * @param key ключ property.
     * @param propFile файл property.
     * @param defaultValue значение по умолчанию, если файл не содержит такой
     * property.
     * @return значение property с указанным ключом в указанном файле;
     * значение по умолчанию, если файл не содержит такой property.
     * @throws IOException что-нибудь не так с файлом.
     */
    public static String getProperty(String key, File propFile,
                                     String defaultValue) throws IOException {
        // The file is read anew on every call, so the result reflects its current contents; a
        // missing key yields defaultValue.
        final Properties properties = loadProperties(propFile);
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Устанавливает в указанном файле property с указанным ключом и 
     * значением, если файл не содержит такой property.
     * @param key ключ property.
     * @param value значение property.
     * @param propFile файл property.
     * @return <code>true</code>, если файл был изменён (property добавлен
     * или уже содержит другое значение); <code>false</code>, если файл был
     * не изменён (уже содержит property с указанным ключом и значением).
     * @throws IOException что-нибудь не так с файлом.
     */
    public static boolean setProperty(String key, String value,
                                      File propFile) throws IOException {
        boolean updated = false;
        Properties properties = loadProperties(propFile);
        // null here means the key is absent from the file.
        String valueS = properties.getProperty(key);
        if (valueS != null) {
            // updated is true when nothing needs changing, because the key already holds exactly
            // this value.
            if (valueS.equals(value)) {
                updated = true;
            }
        }
        if (!updated) {
            // Добавляем в файл новое поле
            final PropertyInterface pInt = new PropertySetter(key, value);
            PropertyTools propTools = new PropertyTools(pInt);
            propTools.parseProperties(propFile);
        }
        // Inverted so that the result is true only when the file was rewritten.
        return !updated;
    }

    /**
     * Returns the properties defined in propFile (properties format).
     */
    public static Properties loadProperties(File propFile) throws IOException {
        // Properties.load on an InputStream reads ISO-8859-1 text with the usual escapes. A
        // missing file makes FileInputStream throw FileNotFoundException, which is an IOException,
        // before any stream exists.
        Properties properties=new Properties();
        InputStream stream = null;
        try {
            stream = new FileInputStream(propFile);
            properties.load( stream );
        } finally {
            // не допускаем утечки файлового дескриптора.
            if (stream != null) {
                // Closing in finally releases the file handle even if load throws.
                stream.close();
                stream = null;
            }
        }
        return properties;
    }

}
