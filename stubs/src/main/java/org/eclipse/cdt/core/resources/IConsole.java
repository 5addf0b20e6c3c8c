// Stand-in for Eclipse CDT's org.eclipse.cdt.core.resources.IConsole (CDT is not available here): the build console;
// the plug-in only passes it on, so no members are needed.
package org.eclipse.cdt.core.resources;

/**
 * A build console.
 */
public interface IConsole
{
}
