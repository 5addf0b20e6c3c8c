// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICProjectDescription (CDT is not available here): a
// snapshot of a project's configurations and its active configuration.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * The description of a C/C++ project, as handed out by CoreModel.
 */
public interface ICProjectDescription
{
    IProject getProject();

    ICConfigurationDescription[] getConfigurations();

    ICConfigurationDescription getActiveConfiguration();

    /**
     * Makes one of this description's configurations the active one; it takes effect when the description is applied.
     */
    void setActiveConfiguration(ICConfigurationDescription configuration);
}
