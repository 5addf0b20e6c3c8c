package com.ti.common.project.core.internal.initializer;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;

/**
 * A per-project-type hook into every phase of {@link AConfigurationInitializer}, contributed through the
 * {@code com.ti.common.project.core.configurationInitializerDelegates} extension point. The phases run in this order:
 * collect arguments (only from an existing configuration), pre-initialize, initialize the configuration, initialize
 * build options (copying them from an existing configuration in between), post-initialize.
 * <p>
 * Every hook does nothing by default. <code>s_configuration</code> is the existing configuration the target is
 * initialized from, or <code>null</code> when it is initialized from scratch.
 */
public abstract class AConfigurationInitializerDelegate
{
    // ******** Public Methods ********
    //
    /**
     * Adds arguments collected from an existing configuration to <code>args</code>.
     */
    public void collectInitializerArguments(IConfiguration existingConfiguration, Map<String, Object> args)
    {
    }

    /**
     * Prepares the initialization.
     *
     * @return <code>false</code> to stop initializing from an existing configuration, else <code>true</code>
     */
    public boolean preInitialize(IConfiguration configuration, IConfiguration s_configuration, Map<String, Object> args,
        AConfigurationInitializer initializer)
    {
        return true;
    }

    /**
     * Initializes the configuration itself (not its build options).
     */
    public void initializeConfiguration(IConfiguration configuration, IConfiguration s_configuration,
        Map<String, ?> args, AConfigurationInitializer initializer) throws CoreException
    {
    }

    /**
     * Initializes the build options of the configuration.
     */
    public void initializeBuildOptions(IConfiguration configuration, IConfiguration s_configuration,
        Map<String, ?> args, AConfigurationInitializer initializer)
    {
    }

    /**
     * Copies build options from <code>s_configuration</code> beyond those the initializer copies tool by tool.
     */
    public void copyBuildOptions(IConfiguration configuration, IConfiguration s_configuration, Map<String, ?> args,
        AConfigurationInitializer initializer)
    {
    }

    /**
     * Finishes the initialization.
     */
    public void postInitialize(IConfiguration configuration, IConfiguration s_configuration, Map<String, ?> args,
        AConfigurationInitializer initializer) throws CoreException
    {
    }
}
