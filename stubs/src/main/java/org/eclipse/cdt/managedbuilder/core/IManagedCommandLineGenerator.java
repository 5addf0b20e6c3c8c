// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator (CDT managed build is not
// available here): a generator of a tool's command line.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Generates a tool's command line from its parts and the command-line pattern.
 */
public interface IManagedCommandLineGenerator
{
    IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags, String outputFlag,
            String outputPrefix, String outputName, String[] inputResources, String commandLinePattern);
}
