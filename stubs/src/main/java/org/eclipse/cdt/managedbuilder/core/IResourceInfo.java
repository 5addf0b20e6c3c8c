// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IResourceInfo (CDT managed build is not available
// here): the build settings of a folder or file.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/**
 * Build settings of a project-relative folder or file.
 */
public interface IResourceInfo extends IBuildObject
{
    IConfiguration getParent();

    IPath getPath();

    ITool[] getTools();
}
