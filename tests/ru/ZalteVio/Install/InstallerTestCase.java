package ru.ZalteVio.Install;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Common set-up of the installer tests, compiled into both parts. Before anything of the
 * installer runs in the JVM, java.home points for a moment at a Java 8 layout under target/, so
 * that FileTools caches its ext folder and SecurityProperties its java.security there. Console
 * output is kept for the tests to read, and the saved list is cleared before each test.
 */
public abstract class InstallerTestCase {
	static final File JAVA8_HOME = new File("target/java8home").getAbsoluteFile();
	static final File EXT = new File(JAVA8_HOME, "lib/ext");
	static final File SECURITY = new File(JAVA8_HOME, "lib/security/java.security");
	static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();

	static {
		EXT.mkdirs();
		SECURITY.getParentFile().mkdirs();
		System.setOut(new PrintStream(new TeeOutputStream(System.out, OUT), true));
		System.setErr(new PrintStream(new TeeOutputStream(System.err, ERR), true));
		String javaHome = System.getProperty("java.home");
		try {
			System.setProperty("java.home", JAVA8_HOME.getPath());
			FileTools.getExtDirectory(NullOutputStream.nullPrintWriter());
			Class.forName("ru.ZalteVio.Install.SecurityProperties");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} finally {
			System.setProperty("java.home", javaHome);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/** Folder of the component jars, in place of the folder of JCPinst.jar. */
	File src;
	File dest;

	@Before
	public void setUpFolders() throws Exception {
		src = tmp.newFolder("src");
		dest = tmp.newFolder("dest");
		String[] jars = {"JCPinst.jar", "JCP.jar", "JCryptoP.jar"};
		for (int i = 0; i < jars.length; i++)
			write(new File(src, jars[i]), jars[i]);
		installNode().remove(AbstractInstaller.getKeyUninstall());
		installNode().flush();
		OUT.reset();
		ERR.reset();
	}

	static Preferences installNode() {
		return Preferences.systemRoot().node("/ru/ZalteVio/Install");
	}

	/** The saved list of installed classes, as a set, or null when there is none. */
	static Set saved() {
		String list = installNode().get(AbstractInstaller.getKeyUninstall(), null);
		return list == null ? null : new HashSet(Arrays.asList(list.split(",")));
	}

	static Set set(String[] names) {
		return new HashSet(Arrays.asList(names));
	}

	static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/** The text of the file, with the platform's line ends as \n. */
	static String read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		byte[] text = new byte[(int)file.length()];
		in.read(text);
		in.close();
		return new String(text).replace(System.getProperty("line.separator"), "\n");
	}

	void run(Map packages, String[] jars, String[] args) throws Exception {
		ShellInstaller.makeAction(src.toURI().toURL(), packages, jars, args);
	}

	/** The arguments followed by -dest and the test's own destination folder. */
	String[] withDest(String[] args) {
		String[] result = new String[args.length + 2];
		System.arraycopy(args, 0, result, 0, args.length);
		result[args.length] = "-dest";
		result[args.length + 1] = dest.getPath();
		return result;
	}

	boolean installed(String jar) {
		return new File(dest, jar).isFile();
	}
}
