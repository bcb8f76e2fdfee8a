/*
 * Keeps a numbered family of properties (prefix1, prefix2, and so on) in a properties file, and
 * adds or removes one value while keeping the numbers contiguous. Both public methods first load
 * the file into a Properties object only to search it. They probe indices from 1 upward until a
 * key is missing or its value equals the given one. The rewrite itself is handed to
 * PropertyTools.parseProperties with an IndexedPropertyInserter or IndexedPropertyRemover built
 * from that probe, so the index found in the first read is what the second pass acts on.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Общие вспомогательные методы для записи индексированных property файлов.
 * Пример:
 * <PRE><CODE>
 * addIndexedProperty("NSS_ALLOW_GOST_09_MAC_ALG_ID.", "35", new File("C:/WINDOWS/nss.properties"));
 * </CODE></PRE>
 * добавит в файл C:/WINDOWS/nss.properties, если его нет там, строку 
 * <CODE>NSS_ALLOW_GOST_09_MAC_ALG_ID.n=35</CODE>,
 * где n - первый не существующий у данному алгоритму номер.
 */
public final class IndexedProperties {

    /**
     * Запрещаем создавать экземпляры данного класса.
     */
    private IndexedProperties() {
    }

    /**
     * Добавляет в файл property с указанным ключом и значением, если он
     * не содержит такой property.
     * @param propKey ключ property.
     * @param propValue значение property.
     * @param propFile файл property.
     * @return <code>true</code>, если файл был изменён (property добавлен);
     * <code>false</code>, если файл был не изменён (уже содержит property).
     * @throws IOException в случае проблем с файлом.
     */
    public static boolean addIndexedProperty(String propKey, String propValue,
                             File propFile) throws IOException {
        // A missing or unreadable file throws IOException here, before anything is written; the
        // finally block closes the stream even when load throws.
        Properties properties=new Properties();
        InputStream stream = null;
        try {
            stream = new FileInputStream( propFile );
            properties.load( stream );
        } finally { // не допускаем утечки файлового дескриптора
            if ( stream != null ) {
                stream.close();
                stream = null;
            }
        }
        // i ends where the probe stopped: the index of the matching entry if one was found,
        // otherwise the first missing index.
        int i=0;
        StringBuffer key=new StringBuffer( propKey );
        boolean updated=false;
        final int keyLength=key.length();
        String value="";

        // Only the unbroken run starting at 1 is examined, because a gap ends the loop. Example:
        // P1=a, P2=b and propValue c give a at i=1, b at i=2 and null at i=3, so the loop ends
        // with i=3.
        while((!updated) && (value != null)) {
            i++;
            // Replaces everything after the prefix with the new number, so the key goes P1, P2 and
            // so on in the same buffer.
            key.replace(keyLength, key.length(), Integer.toString(i));
            value=properties.getProperty(key.toString(), null);
            if (value != null) {
                if (value.equals(propValue)) {
                    updated=true;
                }
            }
        }
        if (!updated) {
            // i-1 is the last existing index, so the new entry prefix+i goes right after that
            // line; in the example P3=c follows P2. With no entries at all, lastExisting is 0 and
            // the line is appended at the end unless a prefix0 line exists.
            PropertyInterface pInt=new IndexedPropertyInserter(propKey,
                    i-1, propValue);
            PropertyTools propTools=new PropertyTools(pInt);
            // Добавляем в файл новое поле
            propTools.parseProperties(propFile);
        }

        // updated really means the value was already present, so the result is inverted: true only
        // when a new line was written.
        return (! updated);
    }

    /**
     * Удаляет из файла property с указанным ключом и значением, если
     * он содержит такой property.
     * @param propKey ключ property.
     * @param propValue значение property.
     * @param propFile файл property.
     * @throws IOException в случае проблем с файлом.
     */
    public static void removeIndexedProperty(String propKey, String propValue,
                             File propFile) throws IOException {
        Properties properties=new Properties();
        InputStream stream = null;
        try {
            stream = new FileInputStream( propFile );
            properties.load( stream );
        } finally { // не допускаем утечки файлового дескриптора
            if ( stream != null ) {
                stream.close();
                stream = null;
            }
        }
        int i=0;
        StringBuffer key=new StringBuffer( propKey );
        boolean found=false;
        final int keyLength=key.length();
        String value="";

        // Same probe as in addIndexedProperty; here i stops at the matching index.
        while((!found) && (value != null)) {
            i++;
            key.replace(keyLength, key.length(), Integer.toString(i));
            value=properties.getProperty(key.toString(), null);
            if (value != null) {
                if (value.equals(propValue)) {
                    found=true;
                }
            }
        }
        if (found) {
            // The remover drops entry i and shifts every higher index down by one, so the family
            // stays contiguous.
            PropertyInterface pInt=new IndexedPropertyRemover(propKey, i);
            PropertyTools propTools=new PropertyTools(pInt);
            // Удаляем из файла найденное поле
            propTools.parseProperties(propFile);
        }
    }

}
