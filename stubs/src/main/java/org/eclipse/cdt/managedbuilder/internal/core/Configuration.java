// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Configuration (CDT managed build is not
// available here): a build configuration kept in memory, with its root folder info, resource infos, builder, source
// entries and user variables.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariables;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A configuration. Its tool-chain is created with {@code new ToolChain(configuration, ...)}. Changes made through
 * its setters (and option values set through ManagedBuildManager) make it dirty.
 */
public class Configuration implements IConfiguration
{
    private final ManagedBuildInfo project;
    private final IConfiguration parent;
    private final String id;
    private final String name;
    private final FolderInfo rootFolderInfo;
    private final List<IResourceInfo> resourceInfos = new ArrayList<>();
    private final StorableCdtVariables userVariables = new StorableCdtVariables();
    private String artifactName;
    private String artifactExtension;
    private ICSourceEntry[] sourceEntries = { new CSourceEntry(Path.EMPTY, new IPath[0]) };
    private IBuilder builder;
    private boolean dirty;

    /**
     * Creates a configuration and adds it to the managed project.
     *
     * @param project the owning managed project (the IManagedBuildInfo of a project), or null for an extension
     *            configuration
     * @param parent the configuration this one derives from (its artifact name and extension and its builder are
     *            inherited), or null
     */
    public Configuration(IManagedProject project, IConfiguration parent, String id, String name)
    {
        this.project = (ManagedBuildInfo) project;
        this.parent = parent;
        this.id = id;
        this.name = name;
        this.rootFolderInfo = new FolderInfo(this, Path.EMPTY);
        this.builder = parent != null ? parent.getBuilder()
                : new Builder(id + ".builder", project == null); //$NON-NLS-1$
        resourceInfos.add(rootFolderInfo);
        if (project != null)
        {
            this.project.addConfiguration(this);
        }
    }

    /**
     * Returns the configuration's user variables (as last applied through a project description).
     */
    public StorableCdtVariables getUserVariables()
    {
        return userVariables;
    }

    /**
     * Sets the source entries; the configuration becomes dirty when setRebuildState is true.
     */
    public void setSourceEntries(ICSourceEntry[] entries, boolean setRebuildState)
    {
        sourceEntries = entries;
        dirty |= setRebuildState;
    }

    @Override
    public void setSourceEntries(ICSourceEntry[] entries)
    {
        setSourceEntries(entries, true);
    }

    @Override
    public ICSourceEntry[] getSourceEntries()
    {
        return sourceEntries;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public IResource getOwner()
    {
        return project == null ? null : project.getOwner();
    }

    @Override
    public IManagedProject getManagedProject()
    {
        return project;
    }

    @Override
    public IConfiguration getParent()
    {
        return parent;
    }

    @Override
    public IToolChain getToolChain()
    {
        return rootFolderInfo.toolChain;
    }

    @Override
    public ITool[] getTools()
    {
        return rootFolderInfo.getTools();
    }

    @Override
    public ITool[] getToolsBySuperClassId(String superClassId)
    {
        List<ITool> result = new ArrayList<>();
        for (ITool tool : getTools())
        {
            for (ITool t = tool; t != null; t = t.getSuperClass())
            {
                if (t.getId().equals(superClassId))
                {
                    result.add(tool);
                    break;
                }
            }
        }
        return result.toArray(new ITool[result.size()]);
    }

    /**
     * Returns the artifact name set here or by the parent, else the project's name.
     */
    @Override
    public String getArtifactName()
    {
        String declaredName = artifactName != null ? artifactName : parent != null ? parent.getArtifactName() : ""; //$NON-NLS-1$
        return declaredName.isEmpty() && project != null ? project.getOwner().getName() : declaredName;
    }

    @Override
    public void setArtifactName(String name)
    {
        artifactName = name;
        dirty = true;
    }

    @Override
    public String getArtifactExtension()
    {
        if (artifactExtension != null || parent == null)
        {
            return artifactExtension != null ? artifactExtension : ""; //$NON-NLS-1$
        }
        return parent.getArtifactExtension();
    }

    @Override
    public void setArtifactExtension(String extension)
    {
        artifactExtension = extension;
        dirty = true;
    }

    @Override
    public boolean buildsFileType(String extension)
    {
        return Arrays.stream(getTools()).anyMatch(t -> t.buildsFileType(extension));
    }

    @Override
    public IBuilder getBuilder()
    {
        return builder;
    }

    @Override
    public synchronized IBuilder getEditableBuilder()
    {
        if (builder.isExtensionElement())
        {
            builder = new Builder(ManagedBuildManager.calculateChildId(((Builder) builder).getId(), null), false);
        }
        return builder;
    }

    @Override
    public IFolderInfo getRootFolderInfo()
    {
        return rootFolderInfo;
    }

    @Override
    public synchronized IResourceInfo[] getResourceInfos()
    {
        return resourceInfos.toArray(new IResourceInfo[resourceInfos.size()]);
    }

    @Override
    public synchronized IResourceInfo getResourceInfo(IPath path, boolean exactPath)
    {
        IResourceInfo found = null;
        for (IResourceInfo info : resourceInfos)
        {
            IPath infoPath = info.getPath();
            if (exactPath ? infoPath.equals(path) : infoPath.isPrefixOf(path)
                    && (found == null || infoPath.segmentCount() > found.getPath().segmentCount()))
            {
                found = info;
            }
        }
        return found;
    }

    @Override
    public synchronized void removeResourceInfo(IPath path)
    {
        dirty |= resourceInfos.removeIf(info -> info != rootFolderInfo && info.getPath().equals(path));
    }

    /**
     * Creates the info of a folder; its tools derive from those of the nearest enclosing folder info.
     */
    @Override
    public synchronized IFolderInfo createFolderInfo(IPath path)
    {
        FolderInfo enclosing = (FolderInfo) getResourceInfo(path.removeLastSegments(1), false);
        FolderInfo info = new FolderInfo(this, path);
        if (enclosing.toolChain != null)
        {
            new ToolChain(info, enclosing.toolChain);
        }
        return add(info);
    }

    /**
     * Creates the info of a file; its tools derive from those of the nearest enclosing folder info.
     */
    @Override
    public synchronized IFileInfo createFileInfo(IPath path)
    {
        return add(new FileInfo(this, path, getResourceInfo(path.removeLastSegments(1), false)));
    }

    private <T extends IResourceInfo> T add(T info)
    {
        resourceInfos.add(info);
        dirty = true;
        return info;
    }

    @Override
    public boolean isDirty()
    {
        return dirty;
    }

    @Override
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }
}
