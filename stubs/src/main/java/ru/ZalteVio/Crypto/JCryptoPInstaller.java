/*
 * Stand-in for the installer of the JCryptoP component, which is another product and is served by
 * no registry. It copies and removes its own jar and depends on JCP.
 */
package ru.ZalteVio.Crypto;

import ru.ZalteVio.Install.VariantOne;
import ru.ZalteVio.Install.VariantTwo;
import ru.ZalteVio.JCP.Install.JCPInstaller;

public class JCryptoPInstaller extends JCPInstaller {

	public JCryptoPInstaller() {
		super(VariantTwo.JCRYPTOP_NICKNAME, VariantTwo.JCRYPTOP_JAR, VariantOne.JCP_NICKNAME);
	}
}
