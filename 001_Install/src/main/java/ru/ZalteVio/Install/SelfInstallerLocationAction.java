package ru.ZalteVio.Install;

import java.security.CodeSource;
import java.security.PrivilegedAction;

final class SelfInstallerLocationAction implements PrivilegedAction
{

	/**
	 * Выполняет привилегированное действие и возвращает результат.
	 *
	 * @return результат действия
	 */
	public Object run()
	{
		CodeSource codeSource
			= ShellInstaller.class.getProtectionDomain().
			getCodeSource();
		// Null when the protection domain carries no code source; callers must check before using
		// the location.
		return (codeSource != null) ? codeSource.getLocation() : null;
	}
}
