/*
 * Covers the same numbered and single-entry edits as part 001's test, through part 002's method
 * names. An add returns true only when the value is new, a removal renumbers the entries after it,
 * and setProperty returns true only when the file changes.
 */
package ru.ZalteVio.Install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Numbered and single entries of property files, through part 002's own classes. */
public class PropertyFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addsAndRemovesNumberedEntries() throws Exception {
		File file = tmp.newFile();
		InstallerTestCase.write(file, "p.1=a\np.2=b\nother=z\n");
		assertTrue(IndexedProperties.addIndexedProperty("p.", "c", file));
		assertFalse(IndexedProperties.addIndexedProperty("p.", "c", file));
		assertEquals("p.1=a\np.2=b\np.3=c\nother=z\n", InstallerTestCase.read(file));
		IndexedProperties.removeIndexedProperty("p.", "b", file);
		// No entry holds this value, so the removal leaves the file as it was, as the assertion
		// below confirms.
		IndexedProperties.removeIndexedProperty("p.", "absent", file);
		assertEquals("p.1=a\np.2=c\nother=z\n", InstallerTestCase.read(file));
	}

	@Test
	public void readsAndSetsSingleEntries() throws Exception {
		File file = tmp.newFile();
		InstallerTestCase.write(file, "# c\nk=v\n");
		// getProperty returns the file's value when the key is present and the given default when
		// it is absent.
		assertEquals("v", PropertyFiles.getProperty("k", file, "d"));
		assertEquals("d", PropertyFiles.getProperty("x", file, "d"));
		assertFalse(PropertyFiles.setProperty("k", "v", file));
		assertTrue(PropertyFiles.setProperty("k", "w", file));
		// The absent key x is added, so true here means a new line x=y after the existing ones.
		assertTrue(PropertyFiles.setProperty("x", "y", file));
		assertEquals("# c\nk=w\nx=y\n", InstallerTestCase.read(file));
	}
}
