/*
 * Package entry that installs and uninstalls the installer's own jar, and also provides a
 * command-line entry point. It defines no options. parseArgs only keeps the settings, so it must
 * run before install or uninstall, both of which pass those settings to FileTools.
 */
package ru.ZalteVio.Install;

import java.net.URL;
import java.security.AccessController;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class SelfInstaller implements PackageInterface{
	
	public static final String SELF_JAR = "JCPinst.jar";

	private GeneralSettingsInterface settings = null;

	public static final String[] ALL_JARS = {SELF_JAR};
	public static final String ALL_INSTALL_CLASS =
		SelfInstaller.class.getName();
	public static final String PACKAGE_NICKNAME = "Installer";
	public static final Map ALL_INSTALL = new HashMap(1);
		
	static {
		// The map is keyed by this class's name and is passed to ShellInstaller together with
		// ALL_JARS.
		ALL_INSTALL.put(SelfInstaller.class.getName(), "true");
	}

	// constructor
	public SelfInstaller() {
		super();
	}
	
	public String nickname() {
		return PACKAGE_NICKNAME;
	}

	public void parseArgs(
		String[] optionNames,
		String[] optionValues,
		BitSet usedOptions,
		GeneralSettingsInterface settings
	) {
		this.settings = settings;
	}

	public void install() throws Exception {
		FileTools.copyFile(SELF_JAR, settings);
	}

	public void uninstall() throws Exception {
		FileTools.removeFile(SELF_JAR, settings);
	}

	public String[] options() {
		return new String[] {};
	}
	
	public String[] optionsAnnotation() {
		return new String[] {};
	}
	
	public String depends() { return ""; }
	
	public static void main(String[] args) {
		// installation source location, resolved with privileges
		final URL source =
			(URL)AccessController.doPrivileged(
				new SelfInstallerLocationAction()
			);
		// The source URL is resolved inside a privileged block before the action runs. A false
		// result from the action ends the process with exit status 1.
		if (!ShellInstaller.makeActionNoEx(
			source, ALL_INSTALL, ALL_JARS, args
		))
			System.exit(1);
	}
}
