// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo (CDT managed build is not available
// here): a project's managed-build information.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed-build information of a project.
 */
public interface IManagedBuildInfo
{
    IManagedProject getManagedProject();

    /**
     * Returns the active configuration: the one set last, else the project's first configuration (null if none).
     */
    IConfiguration getDefaultConfiguration();

    void setDefaultConfiguration(IConfiguration configuration);

    String[] getConfigurationNames();

    /**
     * True when the information is usable, that is, it has a configuration.
     */
    boolean isValid();
}
