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
		// The class is looked up by name once and cached in SelfInstaller's static field for later
		// calls.
		Class shellInstallerClass = SelfInstaller.shellInstallerClass;
		if (shellInstallerClass == null)
			shellInstallerClass = SelfInstaller.shellInstallerClass
				= SelfInstaller.classForName("ru.ZalteVio.Install.ShellInstaller");

		CodeSource codeSource
			= shellInstallerClass.getProtectionDomain().
			getCodeSource();
		// Null when the protection domain carries no code source; callers must check before using
		// the location.
		return (codeSource != null) ? codeSource.getLocation() : null;
	}
}
