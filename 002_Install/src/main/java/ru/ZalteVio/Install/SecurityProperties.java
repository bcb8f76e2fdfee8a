/*
 * Edits the security properties file of the running Java installation, found under java.home at
 * lib/security/java.security and resolved once when the class loads. Provider registration goes
 * through IndexedProperties with the security.provider. prefix, and plain keys go through
 * PropertyFiles, so every method reads or rewrites that one file.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class SecurityProperties {
   private static final String SECURITY_FILE_PATH = "lib" + File.separator + "security" + File.separator + "java.security";
   private static final File SECURITY_FILE = resolveSecurityFile();

   private SecurityProperties() {
   }

   private static File resolveSecurityFile() {
      String javaHome = System.getProperty("java.home");
      return new File(new File(javaHome), SECURITY_FILE_PATH);
   }

   public static boolean addSecurityLinks(String provider) throws IOException {
      return IndexedProperties.addIndexedProperty("security.provider.", provider, SECURITY_FILE);
   }

   public static void delSecurityLinks(String provider) throws IOException {
      IndexedProperties.removeIndexedProperty("security.provider.", provider, SECURITY_FILE);
   }

   public static boolean setSecurityKey(String key, String value) throws IOException {
      return PropertyFiles.setProperty(key, value, SECURITY_FILE);
   }

   public static String getSecurityKey(String key, String defaultValue) throws IOException {
      return PropertyFiles.getProperty(key, SECURITY_FILE, defaultValue);
   }

   public static Properties getSecurityProperties() throws IOException {
      return PropertyFiles.loadProperties(SECURITY_FILE);
   }

   /**
    * Every property whose value contains any pattern as a case-sensitive substring is cleared.
    * Provider entries are removed through delSecurityLinks; any other key is set to an empty value
    * rather than deleted.
    */
   public static void cleanSecurity(String[] patterns) throws IOException {
      Properties properties = getSecurityProperties();
      Enumeration keys = properties.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         String value = properties.getProperty(key);
         boolean matches = false;

         for(int i = 0; i < patterns.length; ++i) {
            if (value.indexOf(patterns[i]) != -1) {
               matches = true;
               break;
            }
         }

         if (matches) {
            if (key.indexOf("security.provider.") != -1) {
               delSecurityLinks(value);
            } else {
               setSecurityKey(key, "");
            }
         }
      }

   }
}
