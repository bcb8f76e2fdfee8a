/*
 * Reads, writes and prunes installer settings stored through the Java Preferences API. Single
 * settings live in the system node derived from ShellInstaller's package, and every write or
 * removal is followed by flush. Pruning first snapshots the ru/ZalteVio subtree into a Properties
 * table keyed by Preferences node, with each node's key-name array as the value. pruneNodes then
 * walks that table and clears every node that is not named in an optional keep table.
 */
package ru.ZalteVio.Install;

import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Установка и удаление настроечной информации из хранилища настроек. 
 */
public final class PreferenceStore {
	
	/**
	 * Устанавливает параметр реестра '<code>InstallAccess</code>' в '0'.
	 */
	protected static void resetInstallAccess() throws BackingStoreException {		
        // systemNodeForPackage maps package ru.ZalteVio.Install to system node
        // /ru/ZalteVio/Install, the same node used by getSetting, putSetting and removeSetting.
        final Preferences node = Preferences.systemNodeForPackage(ShellInstaller.class);
        node.putInt("InstallAccess", 0); //$NON-NLS-1$
        node.flush();
	}
	
	// ------------------------------------------------------------------------

	/**
	 * Получение параметра реестра.
	 * 
	 * @param key
	 *            Параметр.
	 * @param deflt
	 *            Значение по умолчанию.
	 * 
	 * @return Значение параметра реестра.
	 */
	protected static String getSetting(String key, String deflt) {
		
		final Preferences node = Preferences.systemNodeForPackage(ShellInstaller.class);
		// Returns deflt when the key is absent or the backing store cannot be read.
		return node.get(key, deflt);
	}
	
	/**
	 * Сохранение параметра в реестре.
	 * 
	 * @param key
	 *            Параметр.
	 * @param value
	 *            Значение параметра.
	 */
	protected static void putSetting(String key, String value) throws BackingStoreException {

		final Preferences node = Preferences.systemNodeForPackage(ShellInstaller.class);
		putKey(node, key, value);
	}	
	
	/**
	 * Удаление параметра из реестра.
	 * 
	 * @param key
	 *            Параметр.
	 */
	protected static void removeSetting(String key) throws BackingStoreException {

		final Preferences node = Preferences.systemNodeForPackage(ShellInstaller.class);
		removeKey(node, key);
	}	

	/**
	 * Удаляет данный параметр и его значение из узла.
	 * 
	 * @param preferences
	 *            Узел конфигурации.
	 * @param key
	 *            Имя параметра.
	 * 
	 * @throws BackingStoreException
	 *             В случае нарушения доступа к хранилищу настроек.
	 */
	protected static void removeKey(Preferences preferences, String key) throws BackingStoreException {

		// flush pushes the removal to the backing store before returning; a store failure reaches
		// the caller as BackingStoreException.
		preferences.remove(key);
		preferences.flush();
	}
	
	/**
	 * Создает или заменяет параметр и его значение в данном узле.
	 * 
	 * @param preferences
	 *            Узел конфигурации.
	 * @param key
	 *            Имя параметра.
	 * @param value
	 *            Присваиваемое значение параметру.
	 *            
	 * @throws BackingStoreException
	 *             В случае нарушения доступа к хранилищу настроек.
	 */
	private static void putKey(Preferences preferences, String key, String value)
			throws BackingStoreException {
		
		// flush pushes the new value to the backing store before returning, so a failed write is
		// reported here rather than later.
		preferences.put(key, value);
		preferences.flush();
	}

	/**
	 * Возвращает узел для путя '<code>pathname</code>'. 
	 * Если данный узел не существует, то он будет создан. 
	 *
	 * @return Узел.
	 */
	protected static Preferences nodeFor(String pathname, boolean isUserNode)
		throws BackingStoreException {

		final Preferences root = isUserNode ? 
			Preferences.userRoot() : 
			Preferences.systemRoot();
		
		// node() creates the node and any missing ancestors, resolving pathname against the user
		// or system root chosen by isUserNode.
		return root.node(pathname);
	}
	
	/**
	 * Очищает узлы дерева системных настроек, кроме перечисленных
	 * узлов с сохраняемыми параметрами.
	 */
	protected static void pruneStaleSettings() throws BackingStoreException {
		
		// The two arrays are parallel: keptKeyNames[i] lists the keys kept for keptNodeNames[i],
		// so both must keep the same length and order.
		final String keptNodeNames[] = {"/ru/ZalteVio", //$NON-NLS-1$
				"/ru/ZalteVio/JCP/tools", //$NON-NLS-1$
				"/ru/ZalteVio/ssl"}; //$NON-NLS-1$
		
		final String keptKeyNames[][] = {{"SSLCheckSum", "JCPCheckSum" }, //$NON-NLS-1$ //$NON-NLS-2$
				{"License_class_license" }, //$NON-NLS-1$
				{"License" }}; //$NON-NLS-1$;
		
		Preferences root	= Preferences.systemRoot();
		Properties fileTree	= snapshotSettings(root);
		Properties updFileTree	= new Properties();
		
		// The keep table has the same shape that snapshotNode produces, node to key-name array.
		for (int i = 0; i < keptNodeNames.length; i++)			
			updFileTree.put(root.node(keptNodeNames[i]), keptKeyNames[i]);
		
		pruneNodes(updFileTree, fileTree);
	}
	
	/**
	 * Очищает все настроечные параметры, имеющиеся в пользовательском дереве
	 * настроек, и все поддеревья.
	 */
	protected static void clearUserSettings() throws BackingStoreException {

		Preferences root	= Preferences.userRoot();
		Properties fileTree	= snapshotSettings(root);
		
		// A null keep table makes pruneNodes clear every node in the user ru/ZalteVio subtree;
		// clear() removes keys only, so the nodes themselves remain.
		pruneNodes(null, fileTree);
	}
	
	/**
	 * Очищает все узлы, имеющиеся в дереве настроек
	 * '<code>fileTree</code>', которых нет в дереве настроек
	 * '<code>updFileTree</code>'.
	 */
	private static void pruneNodes(Properties updFileTree, Properties fileTree) 
		throws BackingStoreException {

		Enumeration fileKeys = fileTree.keys();
		
		while (fileKeys.hasMoreElements()) {

			Object keyObj = fileKeys.nextElement();		
	    	boolean removeNode = true;
	    	
	    	// A node survives only if it equals a key of updFileTree; with a null table every node
	    	// is cleared.
	    	if (updFileTree != null) {

	    		Enumeration updFileKeys = updFileTree.keys();
	
	    	    while (updFileKeys.hasMoreElements())
	    	    	if (keyObj.equals(updFileKeys.nextElement())) {
	    	    		removeNode = false;
	    	    		break;
	    	    	}
	    	}
	    		
	    	Preferences node = (Preferences)keyObj;
	    	
	    	if (removeNode)			
	    		node.clear();
	    	else {	    		
				// For a kept node, each key of the snapshot that is not listed in the keep table is
				// removed; listed keys stay.
				String updFileVals[] = (String[])updFileTree.get(keyObj);				
				String fileVals[] = (String[])fileTree.get(keyObj);				
				
				for (int i = 0; i < fileVals.length; i++) {
					
					boolean removeValue = true;

			    	for (int j = 0; j < updFileVals.length; j++)
			    		if (fileVals[i].equals(updFileVals[j])) {

				    		removeValue = false;
				    		break;
			    		}				    	
			    	
			    	if (removeValue)
			    		node.remove(fileVals[i]);
				}
	    	}

			node.flush();
		}
	}
	
	// ------------------------------------------------------------------------

	/**
	 * Снимок настроечных параметров в дереве настроек.
	 */
	private static Properties snapshotSettings(Preferences root) throws BackingStoreException {
		
		Properties snapshot = new Properties();
		
		// nodeExists is checked before node() so that taking a snapshot never creates ru or
		// ru/ZalteVio; if either is missing, an empty table is returned and pruning does nothing.
		if (root.nodeExists("ru")) {			//$NON-NLS-1$
			
			Preferences node = root.node("ru");	//$NON-NLS-1$

			if (node.nodeExists("ZalteVio"))	//$NON-NLS-1$
				snapshot = snapshotNode(node.node("ZalteVio")); //$NON-NLS-1$
		}
		
		return snapshot;
	}
	
	/**
	 * Снимок всех настроечных параметров и подуровней в узле дерева
	 * настроечных параметров.
	 */
	private static Properties snapshotNode(Preferences node)
		throws BackingStoreException {
		
		Properties map = new Properties();		
	    String keys[] = node.keys();    	
	  
		// Recurses depth-first: the node's own key names go in under the node itself, then each
		// child subtree is merged, so the root is included. For example, /ru/ZalteVio with child
		// JCP and grandchild tools yields three entries.
		map.put(node, keys);
		
		String children[] = node.childrenNames();
		
		for (int i = 0; i < children.length; i++)
			map.putAll(snapshotNode(node.node(children[i])));

		return map;
	}

	// ------------------------------------------------------------------------
}
