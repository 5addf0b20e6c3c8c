// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.settings.model.CProjectDescription (CDT is not available
// here): a snapshot of a project's managed-build configurations, taken when the description is handed out.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;

/**
 * A project description built from the project's managed-build info.
 */
public class CProjectDescription implements ICProjectDescription
{
    private final IProject project;
    private final List<ICConfigurationDescription> configurations = new ArrayList<>();
    private ICConfigurationDescription active;

    CProjectDescription(IProject project, IManagedBuildInfo info)
    {
        this.project = project;
        IConfiguration defaultConfiguration = info.getDefaultConfiguration();
        for (IConfiguration configuration : info.getManagedProject().getConfigurations())
        {
            CConfigurationDescription description = new CConfigurationDescription(this, configuration);
            configurations.add(description);
            if (configuration == defaultConfiguration)
            {
                active = description;
            }
        }
    }

    @Override
    public IProject getProject()
    {
        return project;
    }

    @Override
    public ICConfigurationDescription[] getConfigurations()
    {
        return configurations.toArray(new ICConfigurationDescription[configurations.size()]);
    }

    @Override
    public ICConfigurationDescription getActiveConfiguration()
    {
        return active;
    }

    @Override
    public void setActiveConfiguration(ICConfigurationDescription configuration)
    {
        // This stub accepts any configuration and has no write-access check, unlike CDT, whose
        // setActiveConfiguration throws WriteAccessException on a read-only description.
        active = configuration;
    }
}
