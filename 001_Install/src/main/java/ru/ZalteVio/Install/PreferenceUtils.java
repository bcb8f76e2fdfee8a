/*
 * Writes and removes Java preferences. Single keys go to the system node for ShellInstaller's
 * package. The clean methods first snapshot every node under /ru/ZalteVio into a Properties map
 * from node to its key-name array, using collectTree and collectNode. removeStaleEntries then
 * walks that snapshot and clears or prunes each node, keeping only the names listed for that node
 * in an optional spec map. Each change is flushed so it reaches the backing store at once.
 */
package ru.ZalteVio.Install;

import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferenceUtils {
	
	protected static void clearInstallAccess() throws BackingStoreException {
	    Preferences prefs = Preferences.systemNodeForPackage(
								    ShellInstaller.class );
	    prefs.putInt("InstallAccess", 0);
	    prefs.flush();
	}
	
	protected static void putPreference(String key, String value)
			throws BackingStoreException {
	    Preferences prefs = Preferences.systemNodeForPackage(ShellInstaller.class );
	    prefs.put(key, value);
	    prefs.flush();
	}

	protected static void removePreference(String key)
		throws BackingStoreException 
	{
	    
	    Preferences prefs = Preferences.systemNodeForPackage(ShellInstaller.class );
	    
	    removeKey(prefs, key);
	}

	protected static void removeKey(Preferences node, String key)
		throws BackingStoreException
	{
		node.remove(key);
		node.flush();
	}

	/**
	 * Clears all system preferences under /ru/ZalteVio except the checksum and license keys
	 * listed in spec.
	 */
	protected static void cleanSystemPrefs() throws BackingStoreException {
	Preferences root = Preferences.systemRoot();
	Properties fix = collectTree(root);
	// root.node creates a missing node, but such a node is not in the snapshot, so its spec entry
	// is never matched.
	Properties spec = new Properties();
	// ключи, которые сохраняются
	spec.put(root.node("/ru/ZalteVio"), new String[] { 
	    										"SSLCheckSum",
	    										"JCPCheckSum" 
							    						});
	spec.put(root.node("/ru/ZalteVio/JCP/tools"), new String[]{
										"License_class_license"
							    });
	spec.put(root.node("/ru/ZalteVio/ssl"), new String[]{
										"License"
							    });
	removeStaleEntries(spec, fix);
	}
	/**
	 * User preferences under /ru/ZalteVio are cleared with no exceptions.
	 */
	protected static void cleanUserPrefs() throws BackingStoreException {
	Preferences root = Preferences.userRoot();
	Properties fix = collectTree(root);
	removeStaleEntries(null, fix);
	}
	/**
	 * A node absent from spec loses all its keys, and a null spec clears every collected node. The
	 * nodes themselves remain, because clear removes only keys.
	 */
	private static void removeStaleEntries(Properties spec, Properties fix) throws BackingStoreException { 
	for(Enumeration keys = fix.keys(); keys.hasMoreElements(); ){
	    Object key = keys.nextElement();
	    boolean spec_flag = false;
	    if(spec != null){
		for(Enumeration specKeys = spec.keys(); specKeys.hasMoreElements(); ){
		    if(key.equals(specKeys.nextElement())) {
			spec_flag = true;
			break;
		    }
		}
	    }
	    // Properties serves as a plain Hashtable here: its keys are Preferences nodes and its
	    // values are String arrays.
	    Preferences node = (Preferences) key;
	    if(!spec_flag){ 
		node.clear();
	    } else {
		String[] names = (String[]) fix.get(key);
		String[] keepNames = (String[]) spec.get(key);
		// For example, names {SSLCheckSum, X} against keep names {SSLCheckSum, JCPCheckSum}
		// removes only X; keep names missing from the node are ignored.
		for (int i = 0; i < names.length; i++) {
		    boolean keep = false;
		    for (int j = 0; j < keepNames.length; j++) {
			if (names[i].equals(keepNames[j])) {
			    keep = true;
			}
		    }
		    if (!keep) {
			node.remove(names[i]);
		    }
		}
	    }
	
	    node.flush();
	}
	}
	private static Properties collectTree(Preferences prefs)
		 		throws BackingStoreException
	{
	    Properties map = new Properties();
	    // Returns an empty map when /ru/ZalteVio does not exist, so nothing is removed.
	    if(prefs.nodeExists("ru")){
	    prefs = prefs.node("ru");
	    if(prefs.nodeExists("ZalteVio")){
		prefs = prefs.node("ZalteVio");
		map = collectNode(prefs);
	    }
	    }
	    return map;
	}
	    
	    private static Properties collectNode(Preferences prefs)
	    	throws BackingStoreException
	    {
	    	String[] names = prefs.keys();
		Properties tmp = new Properties();
		// The node's own key names are stored before its subtree is walked, so the map holds one
		// entry for each node in the subtree, the top node included.
		tmp.put(prefs, names);
        	names = prefs.childrenNames();
        	for (int i = 0; i < names.length; i++) {
        	    tmp.putAll(collectNode(prefs.node(names[i])));
        	}
		return tmp;
            }

}
