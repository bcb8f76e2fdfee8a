/*
 * Reads and edits the JVM's java.security file under java.home, handing the actual file work to
 * PropertyFiles and PropertyIndexUtils. The file's location is resolved once, when the class
 * loads, and every method works on that same file.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class SecurityProperties {
	// path of java.security relative to java.home
	private static final String relativePath =
		"lib" + File.separator + "security" + File.separator + "java.security";
	private static final File securityFile = resolveSecurityFile();
	private SecurityProperties() {}
	
	private static File resolveSecurityFile() {
		String path = System.getProperty("java.home");
		File fpath = new File(path);
		return new File(fpath, relativePath);
	}

	public static boolean addSecurityLinks(String link) throws IOException {
		return PropertyIndexUtils.addPropertyIfMissing(
			"security.provider.",
			link,
			securityFile
		);
	}
	
	public static void delSecurityLinks(String link) throws IOException {
		PropertyIndexUtils.removeIndexedProperty(
			"security.provider.",
			link,
			securityFile
		);
	}
	
	public static boolean setSecurityKey(
		String key,
		String value
	) throws IOException {
		return PropertyFiles.updateProperty(key, value, securityFile);
	}
	
	public static String getSecurityKey(
		String key,
		String defaultValue
	) throws IOException {
		return PropertyFiles.getProperty2(key, securityFile, defaultValue);
	}
	
	public static Properties getSecurityProperties() throws IOException {
		return PropertyFiles.loadProperties(securityFile);
	}

	// clean some security lines
	public static void cleanSecurity(String[] marker) throws IOException {
		// Works from a snapshot loaded before any change is made. A property matches when its
		// value contains any marker as a substring, and an empty marker array changes nothing.
		Properties old = getSecurityProperties();
		for (Enumeration oldKeys = old.keys();
				oldKeys.hasMoreElements();) {
			//  enumerate all key/values
			//  property key
			String thisKey = (String)oldKeys.nextElement();
			// property value
			String thisValue = old.getProperty(thisKey);
			boolean found = false;
			// Control marker values
			for(int i = 0; i < marker.length; i++)
				if (thisValue.indexOf(marker[i]) != -1) {
					found = true;
					break;
				}
			// Matching provider entries are removed through the indexed helper, using their value.
			// Any other matching key is kept but its value is set to empty.
			if (found) 
				if (thisKey.indexOf("security.provider.") != -1)
					delSecurityLinks(thisValue);
				else
					setSecurityKey(thisKey, "");
		}
	}


}
