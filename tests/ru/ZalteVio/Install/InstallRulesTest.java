/*
 * Checks the rules that the jobs rest on: how arguments are checked, with the exception type and
 * message for each case; skipping packages already installed, or not installed, unless -force is
 * given; how the saved list handles a class that no longer loads; what a full uninstall with
 * -rmsetting removes from java.security and from preferences; and what -skipFiles and -verbose do.
 * Most tests run SelfInstaller's set alone.
 */
package ru.ZalteVio.Install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.Test;

/** The rules that the installer jobs rest on. */
public class InstallRulesTest extends InstallerTestCase {
	static final String SELF = SelfInstaller.class.getName();

	void self(String[] args) throws Exception {
		run(SelfInstaller.ALL_INSTALL, SelfInstaller.ALL_JARS, args);
	}

	/**
	 * Passes only if the run throws an ArgumentException of exactly this subclass with exactly
	 * this message. A run that returns normally fails the test.
	 */
	void assertRejected(Class type, String message, String[] args) throws Exception {
		try {
			self(args);
			fail("accepted " + java.util.Arrays.asList(args));
		} catch (ArgumentException e) {
			assertEquals(type, e.getClass());
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void rejectsWrongArguments() throws Exception {
		// Giving no command at all raises an ExpectedArgumentException that names all four
		// commands.
		assertRejected(ExpectedArgumentException.class,
				"One of the commands is expected: -install, -uninstall, -help, -installed", new String[0]);
		// The message names -install as the option that conflicts, even though -uninstall came
		// first.
		assertRejected(InvalidArgumentException.class, "Option -install conflicts with -uninstall.",
				new String[] {"-uninstall", "-install"});
		assertRejected(ExpectedArgumentException.class, "Option -dest needs a value.",
				new String[] {"-install", "-dest"});
		// A repeated option is reported as a conflict with itself.
		assertRejected(InvalidArgumentException.class, "Option -dest conflicts with -dest.",
				new String[] {"-install", "-dest", "a", "-dest", "b"});
		// x is rejected as a value of -rmsetting. The full-uninstall test below gives -rmsetting
		// with no value.
		assertRejected(InvalidValueException.class, "Invalid value of -rmsetting: x",
				new String[] {"-uninstall", "all", "-rmsetting", "x"});
		assertRejected(InvalidArgumentException.class, "Invalid argument: installed",
				new String[] {"-installed", "x"});
		// A bare word that comes before the command is rejected.
		assertRejected(InvalidArgumentException.class, "Invalid argument: word",
				new String[] {"word", "-install"});
		// Foo names no package in SelfInstaller's set, so it is rejected as a value of -install.
		assertRejected(InvalidValueException.class, "Invalid value of -install: Foo",
				withDest(new String[] {"-install", "Foo"}));
		String log = new File(dest, "no/such/folder/log").getPath();
		// A log path whose folders do not exist is rejected as a value of -verbose.
		assertRejected(InvalidValueException.class, "Invalid value of -verbose: " + log,
				new String[] {"-installed", "-verbose", log});
		// The jar is still missing, so none of the rejected runs copied it.
		assertFalse(installed("JCPinst.jar"));
	}

	@Test
	public void onlyReportsAnOptionThatNoPackageClaims() throws Exception {
		// An option that no package claims does not stop the install. It is reported on standard
		// error, without its dash.
		self(withDest(new String[] {"-install", "-bogus"}));
		assertTrue(installed("JCPinst.jar"));
		assertTrue(ERR.toString().contains("Options ignored: bogus"));
	}

	@Test(expected = InstallError.class)
	public void failsWhenARequiredPackageIsMissing() throws Exception {
		// A copy of the set with a class that cannot be loaded, given the value true, must make
		// the install throw InstallError. In InstallJobsTest an absent optional installer is only
		// reported.
		Map packages = new HashMap(SelfInstaller.ALL_INSTALL);
		packages.put("no.such.Installer", "true");
		run(packages, SelfInstaller.ALL_JARS, withDest(new String[] {"-install"}));
	}

	@Test
	public void skipsInstalledPackagesUnlessForced() throws Exception {
		self(withDest(new String[] {"-install"}));
		// With the jar deleted but the class still in the saved list, the second install goes by
		// the list: it skips, and the jar stays missing until -force is given.
		new File(dest, "JCPinst.jar").delete();
		self(withDest(new String[] {"-install"}));
		assertFalse(installed("JCPinst.jar"));
		assertTrue(OUT.toString().contains("Package Installer is already installed, skipped."));
		self(withDest(new String[] {"-install", "-force"}));
		assertTrue(installed("JCPinst.jar"));
		assertEquals(set(new String[] {SELF}), saved());
	}

	@Test
	public void skipsUninstallOfPackagesNotInstalledUnlessForced() throws Exception {
		// The jar is on disk but the saved list is empty, so uninstall treats the package as not
		// installed and keeps the jar until -force is given.
		write(new File(dest, "JCPinst.jar"), "x");
		self(withDest(new String[] {"-uninstall"}));
		assertTrue(installed("JCPinst.jar"));
		assertTrue(OUT.toString().contains("Package Installer is not installed, skipped."));
		self(withDest(new String[] {"-uninstall", "-force"}));
		assertFalse(installed("JCPinst.jar"));
	}

	@Test
	public void keepsASavedClassThatNoLongerLoadsOnUninstall() throws Exception {
		// The saved list names a class that cannot be loaded before SELF. -installed throws
		// InstallError for it, but uninstall removes SELF and leaves that name in the list.
		installNode().put(AbstractInstaller.getKeyUninstall(), "no.such.Installer," + SELF);
		try {
			self(new String[] {"-installed"});
			fail("a saved class that does not load is an error for -installed");
		} catch (InstallError e) {
		}
		write(new File(dest, "JCPinst.jar"), "x");
		self(withDest(new String[] {"-uninstall"}));
		assertFalse(installed("JCPinst.jar"));
		assertEquals(set(new String[] {"no.such.Installer"}), saved());
	}

	@Test
	public void fullUninstallCleansSecurityFileAndSettings() throws Exception {
		self(withDest(new String[] {"-install"}));
		// JCP sits at provider 2, between two other providers, so its removal must renumber the
		// one after it.
		write(SECURITY, "security.provider.1=sun.security.provider.Sun\n"
				+ "security.provider.2=ru.ZalteVio.JCP.JCP\n"
				+ "security.provider.3=sun.security.rsa.SunRsaSign\n"
				+ "ssl.KeyManagerFactory.algorithm=GostX509\n"
				+ "keystore.type=jks\n");
		Preferences company = Preferences.systemRoot().node("ru/ZalteVio");
		company.put("JCPCheckSum", "1");
		company.put("Stray", "2");
		Preferences user = Preferences.userRoot().node("ru/ZalteVio/Install");
		user.put("Last", "3");

		self(withDest(new String[] {"-uninstall", "all", "-rmsetting"}));
		assertFalse(installed("JCPinst.jar"));
		assertNull(saved());
		java.util.Properties security = SecurityProperties.getSecurityProperties();
		// In the java.security file, the JCP provider is gone and the third provider moved to slot
		// 2. The GOST key manager setting is emptied, not removed, and keystore.type is left
		// alone.
		assertEquals("sun.security.rsa.SunRsaSign", security.getProperty("security.provider.2"));
		assertNull(security.getProperty("security.provider.3"));
		assertEquals("", security.getProperty("ssl.KeyManagerFactory.algorithm"));
		assertEquals("jks", security.getProperty("keystore.type"));
		// The -rmsetting run cleaned both preference roots. The system node keeps only listed keys
		// such as JCPCheckSum and drops Stray, while the user node loses every key.
		assertEquals("1", company.get("JCPCheckSum", null));
		assertNull(company.get("Stray", null));
		assertNull(user.get("Last", null));
	}

	@Test
	public void skipFilesDeletesNothingAndLogsThePaths() throws Exception {
		// With -skipFiles and no path, no jar is copied, yet the class is still saved as
		// installed.
		self(withDest(new String[] {"-install", "-skipFiles"}));
		assertFalse(installed("JCPinst.jar"));
		assertEquals(set(new String[] {SELF}), saved());

		File log = new File(dest, "skip.log");
		write(log, "old\n");
		write(new File(dest, "JCPinst.jar"), "x");
		self(withDest(new String[] {"-uninstall", "all", "-skipFiles", log.getPath()}));
		assertTrue(installed("JCPinst.jar"));
		String path = new File(dest, "JCPinst.jar").getAbsolutePath();
		// The log file is overwritten, so the old line is gone; it now holds the absolute path of
		// each file left in place, and the console lists the same paths.
		assertEquals(path + "\n", read(log));
		assertTrue(OUT.toString().contains("Files left in place:\n" + path));
		assertNull(saved());
	}

	@Test
	public void verboseLogGetsDetailsAndOutput() throws Exception {
		File log = new File(tmp.getRoot(), "verbose.log");
		self(withDest(new String[] {"-install", "-verbose", log.getPath()}));
		String text = read(log);
		assertTrue(text.contains("Loading " + SELF));
		assertTrue(text.contains("Installation completed."));
		assertTrue(OUT.toString().contains("Installation completed."));
		// The -verbose file gets both the Loading details and the completion line. The console
		// gets only the completion line.
		assertFalse(OUT.toString().contains("Loading " + SELF));
	}
}
