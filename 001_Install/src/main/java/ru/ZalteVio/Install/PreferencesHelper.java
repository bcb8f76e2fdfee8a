/*
 * Reads and writes keys in the system and user Java Preferences trees, mostly in the system node
 * for ShellInstaller's package. Every method that writes flushes right after, so changes reach the
 * backing store at once. The cleanup methods first flatten the /ru/ZalteVio subtree into a
 * Properties map from each node object to the key names it held. syncNodes then walks that map and
 * clears or prunes each node against a keep list. Matching nodes relies on equals between
 * Preferences objects.
 */
package ru.ZalteVio.Install;

import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesHelper
{
  protected static void resetInstallAccess() throws BackingStoreException
  { Preferences p = Preferences.systemNodeForPackage(ShellInstaller.class);
    // The flush makes the zero value persist at once rather than at some later automatic sync.
    p.putInt("InstallAccess", 0);
    p.flush();
  }
  
  protected static String getPreference(String name, String defval)
  { Preferences p = Preferences.systemNodeForPackage(ShellInstaller.class);
    // Preferences.get returns defval when the key is absent or the backing store cannot be read.
    return p.get(name, defval);
  }
   
  protected static void putPreference(String name, String value) throws BackingStoreException
  { putKey(Preferences.systemNodeForPackage(ShellInstaller.class), name, value);
  }

  protected static void removePreference(String name) throws BackingStoreException
  { removeKey(Preferences.systemNodeForPackage(ShellInstaller.class), name);
  }

  protected static void removeKey(Preferences parent, String name) throws BackingStoreException
  { parent.remove(name);
    parent.flush();
  }
  
  protected static void putKey(Preferences parent, String name, String value) throws BackingStoreException
  { parent.put(name, value);
    parent.flush();
  }
    
  protected static Preferences getNode(String nodeName, boolean doUser) throws BackingStoreException
  { Preferences root         = doUser ? Preferences.userRoot() : Preferences.systemRoot();
    Preferences preferences  = root.node(nodeName);
    return      preferences; 
  }

  /**
   * Clears every node under /ru/ZalteVio in the system root. In the four nodes listed here, only
   * the named keys survive. Node.node() creates a listed node if it is missing.
   */
  protected static void cleanupLicenses() throws BackingStoreException
  { Preferences root         = Preferences.systemRoot();
    // The snapshot is taken before keepNodes is built, because root.node() below creates a listed
    // node that is missing.
    Properties  lstNodes     = collectProperties(root);
    Properties  keepNodes    = new Properties();
    // Each entry maps a node to the key names kept in it; for example, SSLCheckSum survives in
    // /ru/ZalteVio while any other key there is removed.
    keepNodes.put(root.node("/ru/ZalteVio"),                       new String[]{"SSLCheckSum",
                                                                                 "SSLCheckSum_2_0", 
                                                                                 "JCPCheckSum",
                                                                                 "JCPCheckSum_2_0",
                                                                                 "JCSPCheckSum"});
    keepNodes.put(root.node("/ru/ZalteVio/JCP/tools"),             new String[]{"License_class_license",
                                                                                 "License_class_license_2_0"});
    keepNodes.put(root.node("/ru/ZalteVio/ssl"),                   new String[]{"License",
                                                                                 "License_2_0"});
    keepNodes.put(root.node("/ru/ZalteVio/JCSP"),                  new String[]{"License"});

    syncNodes(keepNodes, lstNodes);
  }

  /**
   * With no list of keys to keep, every node under /ru/ZalteVio in the user root loses all its
   * keys. Child nodes themselves remain.
   */
  protected static void restoreUserPrefs() throws BackingStoreException
  { Properties availNodes  = collectProperties(Preferences.userRoot());
    syncNodes(null, availNodes);
  }

  // Nodes absent from defNodes are cleared; in listed nodes only the listed keys are kept.
  private static void syncNodes(Properties defNodes, Properties availNodes) throws BackingStoreException
  { Enumeration e  = availNodes.keys();
    while(e.hasMoreElements())
    { Object    o  = e.nextElement();
      // Membership is a linear scan with equals; when defNodes is null, keep stays false and every
      // collected node is cleared.
      boolean keep = false;
      if(defNodes != null)
      { Enumeration e2 = defNodes.keys();
        while(e2.hasMoreElements())
          if(o.equals(e2.nextElement()))
          { keep = true;
            break;
          }
      }
      Preferences pr = (Preferences)o;
      if(!keep)
        pr.clear();
      else
      { String[] delKeys    = (String[])availNodes.get(o);
        String[] existKeys  = (String[])defNodes.get(o);
        for(int j = 0; j < delKeys.length; j++)
        { boolean hasKey = false;
          for(int k = 0; k < existKeys.length; k++)
          if(delKeys[j].equals(existKeys[k]))
          { hasKey = true;
            break;
          }
          if(!hasKey)
            pr.remove(delKeys[j]);
        }
      }
      // Each node is flushed once, after its clear or removals, so its changes are persisted
      // before the next node.
      pr.flush();
    }
  }

  /**
   * Returns an empty Properties when /ru or /ru/ZalteVio does not exist, so nothing is touched.
   */
  private static Properties collectProperties(Preferences root) throws BackingStoreException
  { Properties res = new Properties();
    // nodeExists checks for the node without creating it, so a missing /ru or /ru/ZalteVio is not
    // created by this look-up.
    if(root.nodeExists("ru"))
    { Preferences ru = root.node("ru");
      if(ru.nodeExists("ZalteVio"))
        res = flattenNode(ru.node("ZalteVio"));
    }
    return res;
  }
  
  private static Properties flattenNode(Preferences root) throws BackingStoreException
  { 
  	String[]   keys = root.keys();
  	Properties res  = new Properties(); 
  	// The map gets this node with its keys, then putAll merges each child's map, so it ends with
  	// the start node and every descendant.
  	res.put(root, keys);
    String children[] = root.childrenNames();
    for(int i = 0; i < children.length; i++)
      res.putAll(flattenNode(root.node(children[i])));
    return res;
  }

}
