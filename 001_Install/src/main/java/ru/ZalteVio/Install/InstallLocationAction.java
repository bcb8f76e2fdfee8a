/*
 * Privileged action returning the location ShellInstaller's code was loaded from, or null when its
 * protection domain has no code source.
 */
package ru.ZalteVio.Install;

import java.security.CodeSource;
import java.security.PrivilegedAction;

final class InstallLocationAction
    implements PrivilegedAction
{

    InstallLocationAction()
    {
    }

    @Override
    public Object run()
    {
        CodeSource codesource = (ru.ZalteVio.Install.ShellInstaller.class).getProtectionDomain().getCodeSource();
        return codesource == null ? null : codesource.getLocation();
    }
}
