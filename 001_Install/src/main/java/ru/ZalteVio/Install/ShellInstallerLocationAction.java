/*
 * Returns the URL that ShellInstaller's code was loaded from as a PrivilegedAction result.
 */
package ru.ZalteVio.Install;

import java.security.CodeSource;
import java.security.PrivilegedAction;

/**
 * Получение расположения кода класса ShellInstaller.
 */
final class ShellInstallerLocationAction implements PrivilegedAction {

	/**
	 * @see java.security.PrivilegedAction#run()
	 */
	public Object run ( ) {
		Object res;
		CodeSource source = ShellInstaller.class.getProtectionDomain()
		    .getCodeSource();
		// A protection domain can lack a code source, so null is returned then.
		if ( source !=null ) {
			res =source.getLocation();
		} else {
			res =null;
		}
		return res;
	}

}
