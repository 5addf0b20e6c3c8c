// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IConfiguration (CDT managed build is not available
// here): a build configuration.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A build configuration of a managed project, or an extension configuration (one that belongs to no project).
 */
public interface IConfiguration extends IBuildObject
{
    /**
     * Returns the owning project, or null for an extension configuration.
     */
    IResource getOwner();

    IManagedProject getManagedProject();

    /**
     * Returns the configuration this one was derived from, or null.
     */
    IConfiguration getParent();

    IToolChain getToolChain();

    /**
     * Returns the tools of the tool-chain.
     */
    ITool[] getTools();

    /**
     * Returns the tools of the tool-chain that are, or derive from, the tool with that id.
     */
    ITool[] getToolsBySuperClassId(String id);

    String getArtifactName();

    void setArtifactName(String name);

    String getArtifactExtension();

    void setArtifactExtension(String extension);

    /**
     * True if a tool of the tool-chain takes files with that extension.
     */
    boolean buildsFileType(String extension);

    ICSourceEntry[] getSourceEntries();

    void setSourceEntries(ICSourceEntry[] entries);

    IBuilder getBuilder();

    /**
     * Returns a builder of this configuration that may be changed (a child of an extension builder).
     */
    IBuilder getEditableBuilder();

    IFolderInfo getRootFolderInfo();

    IResourceInfo[] getResourceInfos();

    /**
     * Returns the resource info of the project-relative path, or (unless exactPath) of its nearest ancestor.
     */
    IResourceInfo getResourceInfo(IPath path, boolean exactPath);

    void removeResourceInfo(IPath path);

    IFolderInfo createFolderInfo(IPath path);

    IFileInfo createFileInfo(IPath path);

    boolean isDirty();

    void setDirty(boolean dirty);
}
