// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo (CDT managed build is not
// available here): a generated command line and its parts.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A generated command line.
 */
public interface IManagedCommandLineInfo
{
    String getCommandLine();

    String getFlags();
}
