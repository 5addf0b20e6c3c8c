// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IResourceConfiguration (CDT managed build is not
// available here): the build settings of a file.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Build settings of a file.
 */
public interface IResourceConfiguration extends IResourceInfo
{
}
