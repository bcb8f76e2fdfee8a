package ru.ZalteVio.Install;

import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
* Класс с методами, отвечающими за обращение к системным настройкам.
**/
public class InstallAccess {

  /**
  * Сбросить переключатель установки Preferences.
  * 
  * @throws BackingStoreException Ошибка записи определяющей переменной.
  **/
  protected static void resetInstallAccess()
    throws BackingStoreException {

    // Every helper here uses the system node of this package, /ru/ZalteVio/Install, except the
    // clean and node-building methods.
    Preferences root = Preferences.systemNodeForPackage
      (ShellInstaller.class);
    root.putInt("InstallAccess", 0);
    root.flush();
  }

  /**
  * Получение предпочтительного значения параметра.
  * 
  * @param key Имя параметра для получения значения;
  * @param def Значение по умолчанию для данного параметра.
  **/
  protected static String getPreference(String key, String def) {
    return Preferences.systemNodeForPackage
      (ShellInstaller.class).get(key, def);
  }

  /**
  * Установка значения параметра.
  * 
  * @param key Имя параметра;
  * @param value Значение параметра.
  **/
  protected static void putPreference(String key, String value)
      throws BackingStoreException {
    putKey(Preferences.systemNodeForPackage(ShellInstaller.class),
      key, value);
  }

  /**
  * Удаление имени.
  * 
  * @param key Имя параметра, который требуется удалить.
  **/
  protected static void removePreference(String key)
      throws BackingStoreException {
    removeKey
      (Preferences.systemNodeForPackage(ShellInstaller.class), key);
  }

  /**
  * Удаление заданного key, принадлежащего объекту Preferences.
  * 
  * @param key Имя параметра, который требуется удалить.
  **/
  protected static void removeKey
    (Preferences pref, String key)
    throws BackingStoreException {

    // Each change is flushed at once, so it reaches the backing store even if the process ends
    // right after.
    pref.remove(key);
    pref.flush();
  }

  /**
  * Определение заданного key.
  * 
  * @param key Имя параметра, который требуется установить.
  * @param value Значение параметра.
  **/
  protected static void putKey
    (Preferences pref, String key, String value)
    throws BackingStoreException {

    pref.put(key, value);
    pref.flush();
  }

  /**
  * Формирование узла из данного значения.
  * 
  * @param key Значение как имя узла.
  * @param isUserNode Признак: true -- использовать пользовательский корень
  * Preferences, false -- системный.
  **/
  protected static Preferences getPreferenceNode
    (String key, boolean isUserNode)
    throws BackingStoreException {

    Preferences root;
    if (isUserNode)
      root = Preferences.userRoot();
    else
      root = Preferences.systemRoot();
    return root.node(key);
  }

  /**
  * Удаление незначащих Preferences системы.
  **/
  protected static void cleanSystemPreferences()
    throws BackingStoreException {

    // Properties serves as a map from a Preferences node to its String[] of keys. The nodes listed
    // below keep only the named keys, and every other node under /ru/ZalteVio is cleared. node()
    // creates a listed node if it is absent.
    Preferences system = Preferences.systemRoot();
    Properties prop = collectProperties(system);
    Properties realProp = new Properties();
    realProp.put(system.node("/ru/ZalteVio"),
      new String[] {"SSLCheckSum", "JCPCheckSum", "JCSPCheckSum"});
    realProp.put(system.node("/ru/ZalteVio/JCP/tools"),
      new String[] {"License_class_license"});
    realProp.put(system.node("/ru/ZalteVio/ssl"), new String[] {"License"});
    realProp.put(system.node("/ru/ZalteVio/JCSP"), new String[] {"License"});

    removeStaleEntries(realProp, prop);
  }

  /**
  * Удаление незначащих Preferences пользователя.
  **/
  protected static void cleanUserPreferences()
    throws BackingStoreException {

    // With no keep list, every node under the user's /ru/ZalteVio is cleared.
    Properties realProp = null;

    Preferences user = Preferences.userRoot();
    Properties prop = collectProperties(user);

    removeStaleEntries(realProp, prop);
  }

  /**
  * Удаление все незначащих параметров из приватных Preferences.
  * 
  * @param realProp Готовый список необходимых значений
  * для данного корня.
  * @param prop Ассоциированное хранилище всех значений,
  * содержащихся в данном корневом узле.
  **/
  private static void removeStaleEntries(Properties realProp, Properties prop)
    throws BackingStoreException {

    for (Enumeration it = prop.keys(); it.hasMoreElements(); ) {
      Object entry = it.nextElement();
      boolean keep = false;
      // A node found in realProp keeps only the keys listed for it. Any other node loses all its
      // keys, but the node itself stays.
      if (realProp != null) {
        for (Enumeration jt = realProp.keys(); jt.hasMoreElements(); ) {
          if (entry.equals(jt.nextElement())) {
            keep = true;
            break;
          }
        }
      }

      Preferences entryNode = (Preferences)entry;
      if (!keep)
        entryNode.clear();
      else {
        // Only nodes collected in prop are visited, so a listed node absent from prop is left
        // alone.
        String[] keys = (String[])prop.get(entry);
        String[] realKeys = (String[])realProp.get(entry);

        for (int i=0; i<keys.length; i++) {
          boolean keepKey = false;

          for (int j=0; j<realKeys.length; j++)
          if (keys[i].equals(realKeys[j]))
            keepKey = true;

          if (!keepKey)
            entryNode.remove(keys[i]);
        }
      }
      // Each node is flushed on its own, so earlier nodes stay changed if a later one fails.
      entryNode.flush();
    }
  }

  /**
  * Сбор рекурсивных данных о Preferences из узла ru/ZalteVio данного корня.
  * 
  * @param rootSystem Корневой узел Preferences.
  **/
  private static Properties collectProperties
    (Preferences rootSystem)
    throws BackingStoreException {

    Properties prop = new Properties();

    // nodeExists is checked first so that reading does not create ru or ru/ZalteVio. Without them
    // the result is empty.
    if (rootSystem.nodeExists("ru")) {
      Preferences rootRu = rootSystem.node("ru");
      if (rootRu.nodeExists("ZalteVio"))
        prop = collectAllProperties(rootRu.node("ZalteVio"));
    }

    return prop;
  }

  /**
  * Сбор рекурсивных данных о Preferences из данного узла.
  * 
  * @param pref Преференции, информацию по которым следует собирать.
  **/
  private static Properties collectAllProperties(Preferences pref)
    throws BackingStoreException {

    // The walk is depth-first: the node's own keys come first, then those of every descendant, all
    // in one flat table.
    String[] keys = pref.keys();
    Properties props = new Properties();
    props.put(pref, keys);
    String[] names = pref.childrenNames();
    for (int i=0; i<names.length; i++) {
      Preferences currentPref = pref.node(names[i]);
      Properties p = collectAllProperties(currentPref);
      props.putAll(p);
    }

    return props;
  }
}
