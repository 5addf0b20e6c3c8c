// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICConfigurationDescription (CDT is not available
// here): one configuration within a project description.
package org.eclipse.cdt.core.settings.model;

/**
 * A configuration of a project description.
 */
public interface ICConfigurationDescription
{
    ICProjectDescription getProjectDescription();

    String getName();

    String getId();

    /**
     * True when the configuration was changed since it was last applied: through this description (user variables,
     * BuildSettingsUtil) or in the managed-build configuration itself (which is then dirty).
     */
    boolean isModified();
}
