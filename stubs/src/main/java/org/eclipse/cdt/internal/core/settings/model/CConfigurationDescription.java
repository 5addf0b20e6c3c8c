// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription (CDT is not
// available here): one managed-build configuration within a description, with its own copy of the configuration's user
// variables.
package org.eclipse.cdt.internal.core.settings.model;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariables;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;

/**
 * A configuration description backed by a managed-build configuration.
 */
public class CConfigurationDescription implements ICConfigurationDescription
{
    private final ICProjectDescription projectDescription;
    private final IConfiguration configuration;
    private final StorableCdtVariables variables;
    private boolean modified;

    CConfigurationDescription(ICProjectDescription projectDescription, IConfiguration configuration)
    {
        this.projectDescription = projectDescription;
        this.configuration = configuration;
        this.variables = new StorableCdtVariables(((Configuration) configuration).getUserVariables());
    }

    /**
     * Returns the managed-build configuration this description stands for.
     */
    public IConfiguration getConfiguration()
    {
        return configuration;
    }

    /**
     * Returns this description's copy of the configuration's user variables.
     */
    public StorableCdtVariables getVariables()
    {
        return variables;
    }

    /**
     * Marks the configuration as changed through this description.
     */
    public void setModified()
    {
        modified = true;
    }

    /**
     * Hands this description's user variables to the configuration.
     */
    void applyVariables()
    {
        ((Configuration) configuration).getUserVariables().set(variables);
    }

    /**
     * Marks the configuration as unchanged once the description was applied.
     */
    void clearModified()
    {
        modified = false;
        configuration.setDirty(false);
    }

    @Override
    public ICProjectDescription getProjectDescription()
    {
        return projectDescription;
    }

    @Override
    public String getName()
    {
        return configuration.getName();
    }

    @Override
    public String getId()
    {
        return configuration.getId();
    }

    @Override
    public boolean isModified()
    {
        return modified || configuration.isDirty();
    }
}
