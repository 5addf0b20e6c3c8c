package com.ti.common.project.core.internal;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AProjectInitializer;
import com.ti.common.project.core.internal.services.AProjectCreationService;
import com.ti.common.project.core.internal.services.AProjectModificationService;
import com.ti.common.project.core.internal.settings.AProjectSettings;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Generates some of the service instances used by this plug-in.
 */
public interface IProjectCoreInterfaceFactory {

    /**
     * @see CommonProjectCoreServiceLocator#getCodegenToolDiscoveryManager()
     */
    public abstract AToolDiscoveryManager getCodegenToolDiscoveryManager();

    /**
     * @see CommonProjectCoreServiceLocator#getProjectSettingsManager()
     */
    public abstract AProjectSettings getProjectSettingsManager();

    /**
     * @see CommonProjectCoreServiceLocator#getProjectInitializerFor(IManagedProject)
     */
    public abstract AProjectInitializer createProjectInitializer(IManagedProject managedProject);

    /**
     * @see CommonProjectCoreServiceLocator#getConfigurationInitializerFor(ICConfigurationDescription)
     */
    public abstract AConfigurationInitializer createConfigurationInitializer(ICConfigurationDescription cfgDescription);

    /**
     * @see CommonProjectCoreServiceLocator#getConfigurationInitializerFor(IConfiguration)
     * @deprecated this method has been superseded by
     *             {@link #createConfigurationInitializer(ICConfigurationDescription)}
     */
    @Deprecated
    public abstract AConfigurationInitializer createConfigurationInitializer(IConfiguration configuration);

    /**
     * @see CommonProjectCoreServiceLocator#getToolChainPropertyProvider(IToolChain)
     */
    public abstract IToolChainPropertyProvider createToolChainPropertyProvider(IToolChain toolChain);

    /**
     * Generates a new instance of {@link ProjectAttributes} from a build
     * configuration.
     *
     * @param configuration
     *            a build configuration, cannot be <code>null</code>
     * @return an instance of {@link ProjectAttributes}
     */
    public abstract ProjectAttributes createProjectAttributes(final IConfiguration configuration);

    /**
     * Generates a new instance of {@link ProjectAttributes} from a property
     * map that can be used to feed a project or configuration initializer.
     *
     * @param initializerCommand
     *            the command structure used to initialize a build
     *            configuration, cannot be <code>null</code>
     * @return an instance of {@link ProjectAttributes}
     */
    public abstract ProjectAttributes createProjectAttributes(final Map<String, ?> initializerCommand);

    /**
     * @return an instance of {@link AProjectCreationService}
     */
    public AProjectCreationService getProjectCreationService();

    /**
     * @return an instance of {@link AProjectModificationService}
     */
    public AProjectModificationService getProjectModificationService();
}
