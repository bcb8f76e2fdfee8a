/*
 * Describes the component set of a JCP installation and starts the shell installer for it. Jar
 * names and installer class names are joined into comma-separated strings. The jar string is split
 * into ALL_JARS. ALL_INSTALL maps each installer class name to a "true" or "false" string. main
 * finds where ShellInstaller was loaded from and passes that URL, ALL_INSTALL, ALL_JARS and the
 * command-line arguments to ShellInstaller.makeActionNoEx. The static initializers read the name
 * of SelfInstaller.class, so SelfInstaller must be loadable when this class initializes.
 */
package ru.ZalteVio.Install;

import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

public class VariantOne {

	/** Jar-файлы КриптоПро JCP */
	public static final String JCP_JAR			= "JCP.jar";		//$NON-NLS-1$
	/**
	 * A jar is included only if it is appended to ALL_JARS_STR, since ALL_JARS is split from that
	 * string alone; the current string yields 11 names, starting with JCPinst.jar.
	 */
	public static final String ASN_LITE_JAR		= "AsnLite.jar";	//$NON-NLS-1$
	public static final String ASN_JAR			= "JCP_ASN.jar";	//$NON-NLS-1$
	public static final String ASN1RT_JAR		= "asn1rt.jar";		//$NON-NLS-1$
	public static final String FORMS_RT_JAR		= "forms_rt.jar";	//$NON-NLS-1$
	public static final String REQUEST_JAR		= "JCPRequest.jar";	//$NON-NLS-1$
	public static final String OCF_JAR			= "OCF.jar";		//$NON-NLS-1$
	public static final String OSCAR_JAR		= "Oscar.jar";		//$NON-NLS-1$
	public static final String XML_JAR			= "JCPxml.jar";		//$NON-NLS-1$
	public static final String REVCHECK_JAR		= "JCPRevCheck.jar";//$NON-NLS-1$
    public static final String REVTOOLS_JAR     = "JCPRevTools.jar";//$NON-NLS-1$
	
	/** Инсталлирующие классы компонент КриптоПро JCP */
	public static final String JCP_INSTALL_CLASS 	= "ru.ZalteVio.JCP.Install.JCPInstaller";      //$NON-NLS-1$
	/**
	 * Each installer class name is both a key of ALL_INSTALL and an entry of ALL_INSTALL_CLASS;
	 * nothing derives one from the other, so a new installer must be added to both.
	 */
	public static final String REQUEST_INSTALL_CLASS= "ru.ZalteVio.JCPRequest.RequestInstall";     //$NON-NLS-1$
	public static final String OCF_INSTALL_CLASS 	= "ru.ZalteVio.JCP.KeyStore.OCF.Install";       //$NON-NLS-1$
	public static final String OSCAR_INSTALL_CLASS 	= "ru.ZalteVio.JCP.KeyStore.Oscar.Installer";   //$NON-NLS-1$
	public static final String XML_INSTALL_CLASS 	= "ru.ZalteVio.JCPxml.XMLInstall";             //$NON-NLS-1$
	public static final String ASN_INSTALL_CLASS 	= "ru.ZalteVio.JCP.Install.JCPAsnInstaller";   //$NON-NLS-1$
	public static final String REVCHECK_INSTALL_CLASS= "ru.ZalteVio.reprov.Install";               //$NON-NLS-1$

	/** Псевдонимы для программной установки компонент КриптоПро JCP */
	public static final String INSTALL_NICKNAME = "Installer";   //$NON-NLS-1$
	public static final String JCP_NICKNAME     = "JCP";         //$NON-NLS-1$
	public static final String REQUEST_NICKNAME = "JCPRequest";  //$NON-NLS-1$
	public static final String ASN_NICKNAME     = "JCPAsn";      //$NON-NLS-1$
	public static final String OCF_NICKNAME     = "OCF";         //$NON-NLS-1$
	public static final String OSCAR_NICKNAME   = "Oscar";       //$NON-NLS-1$
	public static final String XML_NICKNAME     = "JCPxml";      //$NON-NLS-1$
    public static final String REVCHECK_NICKNAME= "JCPRevCheck";      //$NON-NLS-1$

	/** Инсталлирующие классы для всей компонент КриптоПро JCP */
	public static final String ALL_INSTALL_CLASS =
		SelfInstaller.class.getName() 
		+ ',' + JCP_INSTALL_CLASS
		+ ',' + REQUEST_INSTALL_CLASS
		+ ',' + ASN_INSTALL_CLASS
		+ ',' + OCF_INSTALL_CLASS
		+ ',' + OSCAR_INSTALL_CLASS
		+ ',' + XML_INSTALL_CLASS
        + ',' + REVCHECK_INSTALL_CLASS;

	/** Jar-файлы для всей компонент КриптоПро JCP (разделяются запятой) */
	public static final String ALL_JARS_STR =
		"JCPinst.jar" //$NON-NLS-1$
		+ ',' + JCP_JAR
		+ ',' + ASN_LITE_JAR
		+ ',' + ASN_JAR
		+ ',' + ASN1RT_JAR
		+ ',' + FORMS_RT_JAR
		+ ',' + REQUEST_JAR
		+ ',' + OCF_JAR
		+ ',' + OSCAR_JAR
		+ ',' + XML_JAR
		+ ',' + REVCHECK_JAR;
	
	/** Jar-файлы для всей компонент КриптоПро JCP (массив строк) */
	public static final String[] ALL_JARS = ALL_JARS_STR.split(String.valueOf(','));
	
	/** Словарь для всей компонент КриптоПро JCP*/
	public static final Map ALL_INSTALL = new HashMap(8);
	static {
		// SelfInstaller
		ALL_INSTALL.put(SelfInstaller.class.getName(), "true");  //$NON-NLS-1$
		// JCP приватные ресурсы
		ALL_INSTALL.put(JCP_INSTALL_CLASS, "true");  //$NON-NLS-1$
		// JCPRequest приватные ресурсы
		ALL_INSTALL.put(REQUEST_INSTALL_CLASS, "false");  //$NON-NLS-1$
		// JCPAsn приватные ресурсы
		ALL_INSTALL.put(ASN_INSTALL_CLASS, "false");  //$NON-NLS-1$
		// OCF приватные ресурсы
		ALL_INSTALL.put(OCF_INSTALL_CLASS, "false");  //$NON-NLS-1$
		// Oscar приватные ресурсы
		ALL_INSTALL.put(OSCAR_INSTALL_CLASS, "false");  //$NON-NLS-1$
		// XML приватные ресурсы
		ALL_INSTALL.put(XML_INSTALL_CLASS, "false");  //$NON-NLS-1$
        // JCPRevCheck приватные ресурсы
        ALL_INSTALL.put(REVCHECK_INSTALL_CLASS, "false");  //$NON-NLS-1$
	} 
	
	// =================================================================
	
	/**
	 * Точка входа установки и удаления пакета КриптоПро JCP. 
	 */
	public static void main(String[] args) {

		// Определение места размещения класса ShellInstaller.
		PrivilegedAction paTask = new PrivilegedAction() {
				// Runs inside doPrivileged so that getProtectionDomain, which a security manager
				// checks, is evaluated with this class's permissions rather than those of every
				// caller on the stack.
				public final Object run() {
					CodeSource source = ShellInstaller.class
						.getProtectionDomain().getCodeSource();
					// A class with no code source yields null, and that null URL is passed to
					// makeActionNoEx unchanged.
					if (source != null)
						return source.getLocation();
					else
						return null;
				}
			};
		
		URL pathSource = (URL)AccessController.doPrivileged(paTask);
		
		// Exit status 1 is forced only when makeActionNoEx reports failure; on success main simply
		// returns.
		if (!ShellInstaller.makeActionNoEx(
				pathSource, VariantOne.ALL_INSTALL, VariantOne.ALL_JARS, args))
			System.exit(1);
    }
}
