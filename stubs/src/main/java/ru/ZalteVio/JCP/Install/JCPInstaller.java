/*
 * Stand-in for the installer of the JCP component, which is another product and is served by no
 * registry. It only copies and removes its own jar, like SelfInstaller, and has no options.
 */
package ru.ZalteVio.JCP.Install;

import java.util.BitSet;

import ru.ZalteVio.Install.FileTools;
import ru.ZalteVio.Install.GeneralSettingsInterface;
import ru.ZalteVio.Install.PackageInterface;
import ru.ZalteVio.Install.VariantOne;

public class JCPInstaller implements PackageInterface {

	private final String nickname;
	private final String jarName;
	private final String depends;
	private GeneralSettingsInterface settings = null;

	public JCPInstaller() {
		this(VariantOne.JCP_NICKNAME, VariantOne.JCP_JAR, "");
	}

	protected JCPInstaller(String nickname, String jarName, String depends) {
		this.nickname = nickname;
		this.jarName = jarName;
		this.depends = depends;
	}

	public String nickname() {
		return nickname;
	}

	public void parseArgs(String[] optionNames, String[] optionValues, BitSet usedOptions,
			GeneralSettingsInterface settings) {
		this.settings = settings;
	}

	public void install() throws Exception {
		FileTools.copyFile(jarName, settings);
	}

	public void uninstall() throws Exception {
		FileTools.removeFile(jarName, settings);
	}

	public String[] options() {
		return new String[0];
	}

	public String[] optionsAnnotation() {
		return new String[0];
	}

	public String depends() {
		return depends;
	}
}
