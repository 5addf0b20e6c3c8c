// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.ResourceInfo (CDT managed build is not
// available here): what the build settings of a folder and of a file share.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IPath;

/**
 * The build settings of a resource (by its project-relative path) in a configuration.
 */
public abstract class ResourceInfo implements IResourceInfo
{
    private final Configuration configuration;
    protected final IPath path;
    private final String id;

    ResourceInfo(Configuration configuration, IPath path)
    {
        this.configuration = configuration;
        this.path = path;
        this.id = ManagedBuildManager.calculateChildId(configuration.getId(), null);
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public IConfiguration getParent()
    {
        return configuration;
    }

    @Override
    public IPath getPath()
    {
        return path;
    }
}
