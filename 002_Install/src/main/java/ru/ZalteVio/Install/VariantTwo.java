/*
 * Extends the JCP component set with JCryptoP and starts the shell installer for the combined set.
 * The installer-class string, jar string and ALL_INSTALL map are built by appending to
 * VariantOne's, so reading them here first initializes VariantOne. main then repeats VariantOne's
 * launch steps with these larger collections.
 */
package ru.ZalteVio.Install;

import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

public class VariantTwo {
	
	/** Jar-файлы КриптоПро JCryptoP */
	public static final String JCRYPTOP_JAR         = "JCryptoP.jar";   //$NON-NLS-1$
	public static final String CPSSL_JAR			= "cpSSL.jar";      //$NON-NLS-1$
	
	/** Инсталлирующие классы компонент КриптоПро JCryptoP */
	public static final String JCRYPTOP_INSTALL_CLASS 	= "ru.ZalteVio.Crypto.JCryptoPInstaller"; //$NON-NLS-1$
	public static final String CPSSL_INSTALL_CLASS 		= "ru.ZalteVio.ssl.JTLSInstall"; 			//$NON-NLS-1$
	
	/** Псевдонимы для программной установки компонент КриптоПро JCryptoP */
	public static final String JCRYPTOP_NICKNAME = "JCryptoP";  //$NON-NLS-1$
	public static final String CPSSL_NICKNAME    = "cpSSL";     //$NON-NLS-1$

	/** Инсталлирующие классы для всей компонент КриптоПро JCryptoP */
	public static final String ALL_INSTALL_CLASS = 
		VariantOne.ALL_INSTALL_CLASS	 
		+ ',' + JCRYPTOP_INSTALL_CLASS;
		
	/** Jar-файлы для всей компонент КриптоПро JCP (разделяются запятой) */
	public static final String ALL_JARS_STR =
		VariantOne.ALL_JARS_STR
		+ ',' + JCRYPTOP_JAR;
	
	/** Jar-файлы для всей компонент КриптоПро JCP (массив строк) */
	public static final String[] ALL_JARS = ALL_JARS_STR.split(String.valueOf(','));
	
	/** Словарь для всей компонент КриптоПро JCryptoP*/
	public static final Map ALL_INSTALL = new HashMap(VariantOne.ALL_INSTALL);
	static {
        // JCryptoPInstaller приватные ресурсы
		ALL_INSTALL.put(JCRYPTOP_INSTALL_CLASS, "true"); //$NON-NLS-1$
	} 
		
	// =================================================================
	
	/**
	 * Точка входа установки и удаления пакета КриптоПро JCryptoP. 
	 */
	public static void main(String[] args) {

		// Определение места размещения класса ShellInstaller.
		PrivilegedAction paTask = new PrivilegedAction() {
				// Looks up ShellInstaller's code location with this class's own permissions; a
				// null code source gives a null URL.
				public final Object run() {
					CodeSource source = ShellInstaller.class
						.getProtectionDomain().getCodeSource();
					if (source != null)
						return source.getLocation();
					else
						return null;
				}
			};
		
		URL pathSource = (URL)AccessController.doPrivileged(paTask);
		
		// The JCryptoP map and jar list are passed on, and exit status 1 marks a failed action.
		if (!ShellInstaller.makeActionNoEx(
				pathSource, VariantTwo.ALL_INSTALL, VariantTwo.ALL_JARS, args))
			System.exit(1);
    }
}
