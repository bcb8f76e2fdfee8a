/*
 * Tests SecurityProperties against the java.security file that InstallerTestCase prepares under
 * target/. It covers adding and removing numbered security.provider entries, reading and setting
 * single keys, and the rewrite rules: changed entries are written again as plain key=value, while
 * comments, blank lines and untouched entries keep their exact text.
 */
package ru.ZalteVio.Install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Edits of java.security, and the property-file rewriting rules beneath them. */
public class SecurityPropertiesTest extends InstallerTestCase {

	@Test
	public void editsProvidersAndKeys() throws Exception {
		write(SECURITY, "# providers\nsecurity.provider.1=A\nsecurity.provider.2=B\nother=x\n");
		// A new provider gets the next number after the last and is placed right after it, before
		// other=x. A provider that is already listed returns false and changes nothing.
		assertTrue(SecurityProperties.addSecurityLinks("C"));
		assertFalse(SecurityProperties.addSecurityLinks("B"));
		assertEquals("# providers\nsecurity.provider.1=A\nsecurity.provider.2=B\nsecurity.provider.3=C\nother=x\n",
				read(SECURITY));
		// Removing A shifts B and C down to 1 and 2.
		SecurityProperties.delSecurityLinks("A");
		assertEquals("# providers\nsecurity.provider.1=B\nsecurity.provider.2=C\nother=x\n", read(SECURITY));

		assertTrue(SecurityProperties.setSecurityKey("other", "y"));
		assertFalse(SecurityProperties.setSecurityKey("other", "y"));
		assertEquals("y", SecurityProperties.getSecurityKey("other", "d"));
		assertEquals("d", SecurityProperties.getSecurityKey("absent", "d"));
	}

	@Test
	public void probingStopsAtTheFirstGap() throws Exception {
		write(SECURITY, "security.provider.1=A\nsecurity.provider.3=C\n");
		// The numbers are read from 1 upward until one is missing. Number 2 is missing, so C is
		// added there, and the C already at 3 is never seen, which leaves it listed twice.
		assertTrue(SecurityProperties.addSecurityLinks("C"));
		assertEquals("security.provider.1=A\nsecurity.provider.2=C\nsecurity.provider.3=C\n", read(SECURITY));
	}

	@Test
	public void rewritingKeepsCommentsBlanksAndOtherEntries() throws Exception {
		String rest = "# comment \\\n! bang\n\n   \nspace\\ key = 1\nu=\\u0041\n";
		write(SECURITY, "list = one,\\\n    two\n" + rest);
		// Continuation lines are joined and their leading spaces dropped, and an escaped space
		// stays part of the key.
		assertEquals("one,two", SecurityProperties.getSecurityKey("list", null));
		assertEquals("1", SecurityProperties.getSecurityKey("space key", null));
		// an unchanged value leaves the file untouched
		assertFalse(SecurityProperties.setSecurityKey("u", "A"));
		assertTrue(SecurityProperties.setSecurityKey("list", "three"));
		// The new key is written with its space, its = and its tab escaped, and it reads back as
		// the original text.
		assertTrue(SecurityProperties.setSecurityKey("new key", "a=b\t"));
		assertEquals("list=three\n" + rest + "new\\ key=a\\=b\\t\n", read(SECURITY));
		assertEquals("a=b\t", SecurityProperties.getSecurityKey("new key", null));
	}

	@Test
	public void removalRenumbersEntriesWrittenAnew() throws Exception {
		write(SECURITY, "security.provider.1=A\nsecurity.provider.2 : B\\\n  C\nsecurity.provider.3=D\\ E\n");
		// Removing A renumbers the entries after it and writes them anew: the colon and the
		// continuation become key=BC, and the escaped space in the value is written as a plain
		// space.
		SecurityProperties.delSecurityLinks("A");
		assertEquals("security.provider.1=BC\nsecurity.provider.2=D E\n", read(SECURITY));
	}
}
