/*
 * Runs each installer job end to end through ShellInstaller, either by way of
 * InstallerTestCase.run or through makeActionNoEx, and checks three results: which jars land in
 * the destination folder, the saved list of installed class names in system preferences, and the
 * console text. The VariantOne set puts JCPinst.jar and JCP.jar in place, the VariantTwo set also
 * adds JCryptoP.jar, and SelfInstaller's set puts only JCPinst.jar.
 */
package ru.ZalteVio.Install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import ru.ZalteVio.Crypto.JCryptoPInstaller;
import ru.ZalteVio.JCP.Install.JCPInstaller;

/** One test for each job of the installer, through ShellInstaller as the entry points join it. */
public class InstallJobsTest extends InstallerTestCase {
	/**
	 * These are the class names that the saved list holds, separated by commas. The tests compare
	 * them as sets, so their order in the list does not matter.
	 */
	static final String SELF = SelfInstaller.class.getName();
	static final String JCP = JCPInstaller.class.getName();
	static final String JCRYPTOP = JCryptoPInstaller.class.getName();

	/**
	 * Runs the VariantOne set with -dest appended, so that jars go to this test's own folder.
	 */
	void variantOne(String[] args) throws Exception {
		run(VariantOne.ALL_INSTALL, VariantOne.ALL_JARS, withDest(args));
	}

	@Test
	public void installsTheComponentSet() throws Exception {
		variantOne(new String[] {"-install"});
		assertTrue(installed("JCPinst.jar"));
		assertTrue(installed("JCP.jar"));
		assertFalse(installed("JCryptoP.jar"));
		// Both JCPinst.jar and JCP.jar are copied and both classes are saved, while JCryptoP.jar
		// stays out because the set does not include its installer.
		assertEquals(set(new String[] {SELF, JCP}), saved());
		// optional installers that are absent are reported and skipped
		assertTrue(ERR.toString().contains("Package " + VariantOne.OCF_INSTALL_CLASS + " not found."));
	}

	@Test
	public void uninstallsAndClearsTheListWhenNothingStays() throws Exception {
		variantOne(new String[] {"-install"});
		// This key shows which step clears the JCP/tools node. Removing JCP alone keeps it, and
		// only removing the last package, Installer, drops it along with the saved list.
		Preferences.systemRoot().node("ru/ZalteVio/JCP/tools").put("SelfTester_jar_names", "x");
		variantOne(new String[] {"-uninstall", "JCP"});
		assertFalse(installed("JCP.jar"));
		assertTrue(installed("JCPinst.jar"));
		assertEquals(set(new String[] {SELF}), saved());
		assertEquals("x", Preferences.systemRoot().node("ru/ZalteVio/JCP/tools").get("SelfTester_jar_names", null));

		variantOne(new String[] {"-uninstall", "Installer"});
		assertFalse(installed("JCPinst.jar"));
		assertNull(saved());
		assertNull(Preferences.systemRoot().node("ru/ZalteVio/JCP/tools").get("SelfTester_jar_names", null));
	}

	@Test
	public void listsInstalledPackages() throws Exception {
		variantOne(new String[] {"-install"});
		OUT.reset();
		// -installed lists what the first run saved, so it needs that install before it.
		variantOne(new String[] {"-installed"});
		String out = OUT.toString();
		assertTrue(out.contains("Installed packages:"));
		assertTrue(out.contains("JCP"));
		assertTrue(out.contains("Installer"));
	}

	@Test
	public void printsHelpWithTheOptionsOfInstalledPackages() throws Exception {
		variantOne(new String[] {"-install"});
		OUT.reset();
		// Help prints the general options at a fixed column width and reports that JCP, which
		// declares no options, has none.
		variantOne(new String[] {"-help"});
		String out = OUT.toString();
		assertTrue(out.contains("Usage:"));
		assertTrue(out.contains("   -dest <dir>            - "));
		assertTrue(out.contains("   -installed             - "));
		assertTrue(out.contains("Package JCP has no options."));
	}

	@Test
	public void installsAndRemovesTheJCryptoPSetInDependencyOrder() throws Exception {
		run(VariantTwo.ALL_INSTALL, VariantTwo.ALL_JARS, withDest(new String[] {"-install"}));
		String out = OUT.toString();
		// The order of the output lines proves that JCP, which JCryptoP depends on, is installed
		// first. The uninstall below reverses that order.
		assertTrue(out.indexOf("Package JCP installed.") < out.indexOf("Package JCryptoP installed."));
		assertTrue(installed("JCPinst.jar") && installed("JCP.jar") && installed("JCryptoP.jar"));
		assertEquals(set(new String[] {SELF, JCP, JCRYPTOP}), saved());

		OUT.reset();
		run(VariantTwo.ALL_INSTALL, VariantTwo.ALL_JARS, withDest(new String[] {"-uninstall", "JCP,JCryptoP"}));
		out = OUT.toString();
		assertTrue(out.indexOf("Package JCryptoP uninstalled.") < out.indexOf("Package JCP uninstalled."));
		assertFalse(installed("JCP.jar") || installed("JCryptoP.jar"));
		assertEquals(set(new String[] {SELF}), saved());
	}

	@Test
	public void installsAndRemovesTheInstallerItself() throws Exception {
		run(SelfInstaller.ALL_INSTALL, SelfInstaller.ALL_JARS, withDest(new String[] {"-install"}));
		assertTrue(installed(SelfInstaller.SELF_JAR));
		// This run of -installed passes no -dest.
		run(SelfInstaller.ALL_INSTALL, SelfInstaller.ALL_JARS, new String[] {"-installed"});
		assertTrue(OUT.toString().contains(SelfInstaller.PACKAGE_NICKNAME));
		// Removing the only installed package deletes the saved list, so saved() returns null
		// rather than an empty set.
		run(SelfInstaller.ALL_INSTALL, SelfInstaller.ALL_JARS, withDest(new String[] {"-uninstall"}));
		assertFalse(installed(SelfInstaller.SELF_JAR));
		assertNull(saved());
	}

	@Test
	public void silentInstallCopiesTheInstallerIntoTheExtFolder() throws Exception {
		// SilentInstall takes JCPinst.jar from the folder that holds its own class.
		File classes = new File(SilentInstall.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// SilentInstall is given no arguments, yet the copy must end up in EXT, the ext folder
		// that InstallerTestCase points the installer at. The finally block deletes both copies so
		// that later tests do not see them.
		File jar = new File(classes, SelfInstaller.SELF_JAR);
		File ext = new File(EXT, SelfInstaller.SELF_JAR);
		write(jar, "installer");
		try {
			SilentInstall.main(new String[0]);
			assertTrue(ext.isFile());
			assertEquals(set(new String[] {SELF}), saved());
		} finally {
			jar.delete();
			ext.delete();
		}
	}

	@Test
	public void installsFromCodeWithAListOfClasses() throws Exception {
		URL url = src.toURI().toURL();
		// makeActionNoEx takes the classes as a comma-separated string and reports the outcome as
		// a boolean instead of throwing.
		assertTrue(ShellInstaller.makeActionNoEx(url, SELF + "," + JCP, VariantOne.ALL_JARS,
				withDest(new String[] {"-install"})));
		assertTrue(installed("JCPinst.jar") && installed("JCP.jar"));
		assertEquals(set(new String[] {SELF, JCP}), saved());
		// -dest with no value is rejected, and here that shows as false rather than as an
		// exception.
		assertFalse(ShellInstaller.makeActionNoEx(url, SELF, VariantOne.ALL_JARS, new String[] {"-dest"}));

		// the component jars may also lie in an archive
		File zip = new File(tmp.getRoot(), "src.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("JCPinst.jar"));
		out.write("archived".getBytes());
		out.close();
		// A jar: URL names an entry inside the zip, and the test expects the archived text to be
		// copied. -force is needed because the first call already saved SelfInstaller, and the
		// installer skips a package it has already saved.
		url = new URL("jar:" + zip.toURI() + "!/JCPinst.jar");
		assertTrue(ShellInstaller.makeActionNoEx(url, SELF, SelfInstaller.ALL_JARS,
				withDest(new String[] {"-install", "-force"})));
		assertEquals("archived", read(new File(dest, "JCPinst.jar")));
	}
}
