// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.BuildSettingsUtil (CDT managed build is not
// available here): brings configurations into a project description and applies it.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Build settings helpers.
 */
public final class BuildSettingsUtil
{
    private BuildSettingsUtil()
    {
    }

    /**
     * Marks the description's configuration for cfg as modified when forced or when cfg is dirty; returns whether it
     * did (false also when the description has no such configuration).
     */
    public static boolean applyConfiguration(IConfiguration cfg, ICProjectDescription description, boolean force)
            throws CoreException
    {
        for (ICConfigurationDescription configuration : description.getConfigurations())
        {
            if (configuration.getId().equals(cfg.getId()) && (force || cfg.isDirty()))
            {
                ((CConfigurationDescription) configuration).setModified();
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the description to the project (CoreModel.setProjectDescription).
     */
    public static void checkApplyDescription(IProject project, ICProjectDescription description,
            boolean avoidSerialization) throws CoreException
    {
        CoreModel.getDefault().setProjectDescription(project, description);
    }
}
