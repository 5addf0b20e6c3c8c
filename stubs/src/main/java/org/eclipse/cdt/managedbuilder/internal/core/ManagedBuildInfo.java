// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo and ManagedProject (CDT
// managed build is not available here): a project's managed-build info and managed project in one in-memory object.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The managed-build info of a project, which is also its managed project. Configurations add themselves when they
 * are created with this object as their owner.
 */
public class ManagedBuildInfo implements IManagedBuildInfo, IManagedProject
{
    private final IProject project;
    private final IProjectType projectType;
    private final List<IConfiguration> configurations = new CopyOnWriteArrayList<>();
    private volatile IConfiguration defaultConfiguration;

    public ManagedBuildInfo(IProject project, IProjectType projectType)
    {
        this.project = project;
        this.projectType = projectType;
    }

    void addConfiguration(IConfiguration configuration)
    {
        configurations.add(configuration);
    }

    @Override
    public IManagedProject getManagedProject()
    {
        return this;
    }

    @Override
    public IConfiguration getDefaultConfiguration()
    {
        IConfiguration configuration = defaultConfiguration;
        return configuration != null || configurations.isEmpty() ? configuration : configurations.get(0);
    }

    @Override
    public void setDefaultConfiguration(IConfiguration configuration)
    {
        defaultConfiguration = configuration;
    }

    @Override
    public String[] getConfigurationNames()
    {
        return configurations.stream().map(IConfiguration::getName).toArray(String[]::new);
    }

    @Override
    public boolean isValid()
    {
        return getDefaultConfiguration() != null;
    }

    @Override
    public IResource getOwner()
    {
        return project;
    }

    @Override
    public IProjectType getProjectType()
    {
        return projectType;
    }

    @Override
    public IConfiguration[] getConfigurations()
    {
        return configurations.toArray(new IConfiguration[0]);
    }
}
