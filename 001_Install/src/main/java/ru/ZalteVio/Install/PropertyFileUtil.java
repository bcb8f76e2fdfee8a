package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Класс содержит вспомогательные утилиты для работы с файлами свойств.
 */
public class PropertyFileUtil {

    /**
     * Возвращает значение свойства из указанного файла свойств.
     * 
     * @param property Имя свойства.
     * @param file Файл свойств, в котором ищется свойство.
     * @param defaultValue Значение по умолчанию.
     * @return Если свойства нет, то возвращает {@code defaultValue}.
     * @throws IOException При ошибках при работе с файлом.
     */
    public static String getPropertyOrDefault(String property, File file, String defaultValue) throws IOException {
        Properties properties = loadProperties(file);
        // defaultValue is returned only when the key is absent from the file.
        return properties.getProperty(property, defaultValue);
    }

    /**
     * Записывает свойство в файл, если оно отсутствует или имеет другое значение.
     * 
     * @param property Имя свойства.
     * @param value Значение свойства.
     * @param file Файл свойств, в котором ищется свойство.
     * @return {@code false} если свойство найдено и содержит указанное значение, {@code true} если свойство записано.
     * @throws IOException При ошибках при работе с файлом.
     */
    public static boolean setValueIfChanged(String property, String value, File file)
            throws IOException {
        // The file must exist. Otherwise FileNotFoundException is thrown and nothing is written.
        Properties properties = loadProperties(file);
        boolean found = false;
        String oldValue = properties.getProperty(property);
        // An absent key or a different value leads to a rewrite. The comparison is exact.
        if (oldValue != null && oldValue.equals(value))
            found = true;
        // The file is rewritten only on change, so an unchanged value leaves it untouched.
        if (found == false) {
            PropertyInterface propertySetter = new SinglePropertyWriter(property, value);
            PropertyTools propertyTools = new PropertyTools(propertySetter);
            propertyTools.parseProperties(file);
        }
        return !found;
    }
    
    /**
     * Загружает свойства из файла.
     * @param propertyFile Файл свойств.
     * @return Свойства, загруженные из файла.
     * @throws IOException При ошибках при работе с файлом.
     */
    public static Properties loadProperties(File propertyFile) throws IOException {
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream(propertyFile);
            // Properties.load reads the stream as ISO 8859-1 and handles escapes.
            properties.load(is);
        } finally {
            // The stream is closed even when load throws.
            if (is != null)
                is.close();
        }
        return properties;
    }

}
