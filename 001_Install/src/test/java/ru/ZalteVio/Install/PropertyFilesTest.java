/*
 * Exercises two groups of property-file helpers against a temporary file: numbered entries that
 * share a prefix, such as p.1 and p.2, and single key=value entries. Each test writes the starting
 * text, calls the helpers and then compares the whole file text, so it also checks line order,
 * comment lines and the keys it leaves alone.
 */
package ru.ZalteVio.Install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Numbered and single entries of property files, through part 001's own classes. */
public class PropertyFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Makes a new file in the temporary folder that holds the given text. The TemporaryFolder rule
	 * deletes it after each test, so the tests share no files.
	 */
	File file(String text) throws Exception {
		File file = tmp.newFile();
		InstallerTestCase.write(file, text);
		return file;
	}

	@Test
	public void addsFindsAndRemovesNumberedEntries() throws Exception {
		File file = file("p.1=a\np.2=b\nother=z\n");
		// The first add returns true and stores c at index 3, one past the last number in the
		// file. The second add of the same value finds it and returns false.
		assertTrue(IndexedProperties.addEntryIfAbsent("p.", "c", file));
		assertFalse(IndexedProperties.addEntryIfAbsent("p.", "c", file));
		assertEquals(3, IndexedProperties.indexOfEntry("p.", "c", file));
		assertFalse(IndexedProperties.containsEntry("p.", "absent", file));
		// Removing b, at index 2, closes the gap: c moves from p.3 down to p.2, and other=z keeps
		// its place after the numbered entries.
		IndexedProperties.removeEntry("p.", "b", file);
		assertEquals("p.1=a\np.2=c\nother=z\n", InstallerTestCase.read(file));
	}

	@Test
	public void indexUtilsAndHelperAddAfterTheLastEntryAndRenumber() throws Exception {
		File file = file("p.1=a\np.2=b\nother=z\n");
		// The new entry goes right after the last numbered one, p.3=c before other=z, not at the
		// end of the file.
		assertTrue(PropertiesIndexHelper.addIfAbsent("p.", "c", file));
		assertFalse(PropertiesIndexHelper.addIfAbsent("p.", "c", file));
		assertEquals("p.1=a\np.2=b\np.3=c\nother=z\n", InstallerTestCase.read(file));
		// Removing a from p.1 shifts b and c down to 1 and 2, as the expected text shows.
		PropertiesIndexHelper.replaceIfPresent("p.", "a", file);
		assertEquals("p.1=b\np.2=c\nother=z\n", InstallerTestCase.read(file));

		assertTrue(PropertyIndexUtils.addPropertyIfMissing("p.", "d", file));
		assertFalse(PropertyIndexUtils.addPropertyIfMissing("p.", "d", file));
		PropertyIndexUtils.removeIndexedProperty("p.", "b", file);
		assertEquals("p.1=c\np.2=d\nother=z\n", InstallerTestCase.read(file));
	}

	@Test
	public void readsAndSetsSingleEntries() throws Exception {
		File file = file("# c\nk=v\n");
		// The fallback d comes back only for a key the file lacks; the comment line is not read as
		// a key.
		assertEquals("v", PropertyFiles.getProperty2("k", file, "d"));
		assertEquals("d", PropertyFileUtil.getPropertyOrDefault("x", file, "d"));
		// Setting a key to the value it already has returns false. A new key x returns true and is
		// appended as the last line.
		assertFalse(PropertyFiles.updateProperty("k", "v", file));
		assertTrue(PropertyFiles.updateProperty("k", "w", file));
		assertFalse(PropertyFileUtil.setValueIfChanged("k", "w", file));
		assertTrue(PropertyFileUtil.setValueIfChanged("x", "y", file));
		assertEquals("# c\nk=w\nx=y\n", InstallerTestCase.read(file));
	}
}
