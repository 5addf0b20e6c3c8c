// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IFolderInfo (CDT managed build is not available here):
// the build settings of a folder.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Build settings of a folder (the root folder info stands for the whole project).
 */
public interface IFolderInfo extends IResourceInfo
{
    /**
     * Returns the tools that build the folder's files, that is, those that are not custom build steps.
     */
    ITool[] getFilteredTools();
}
