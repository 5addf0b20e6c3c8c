package com.ti.common.project.core.internal.model;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;

/**
 * Walks the managed build model of a project: each configuration, then each of its resource configurations (the
 * file-level resource infos). The build information is saved once at the end if any visit changed the model.
 */
public abstract class AManagedBuildProjectModelVisitor
{
    // ******** Public Methods ********
    //
    /**
     * Visits every configuration of the project and its resource configurations, and saves the project's build
     * information if a visit reported a change.
     */
    public void visit(IManagedProject project) throws CoreException
    {
        boolean changed = false;
        for (IConfiguration configuration : project.getConfigurations())
        {
            changed |= visit(configuration, project);
            for (IResourceInfo resourceInfo : configuration.getResourceInfos())
            {
                if (resourceInfo instanceof IResourceConfiguration)
                {
                    changed |= visit((IResourceConfiguration)resourceInfo, project);
                }
            }
        }
        if (changed)
        {
            ManagedBuildManager.saveBuildInfo(project.getOwner().getProject(), true);
        }
    }

    // ******** Protected Methods ********
    //
    /**
     * @return <code>true</code> if the configuration was changed
     */
    protected abstract boolean visit(IConfiguration configuration, IManagedProject project) throws CoreException;

    /**
     * @return <code>true</code> if the resource configuration was changed
     */
    protected abstract boolean visit(IResourceConfiguration resConfiguration, IManagedProject project)
        throws CoreException;
}
