/*
 * Hands the project core its host-specific objects: a lazily created tool discovery manager, one
 * shared project settings object, configuration initializers, tool-chain property providers and
 * project attributes. Both initializer methods end in the configuration overload, which builds the
 * initializer from the configuration's description. Project attributes come either from a live
 * configuration, through a property provider for its tool-chain, or from initializer arguments.
 * Both routes pass the values in the same order. Project initializers and the creation and
 * modification services are returned as null.
 */
package com.ti.example;

import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.IProjectCoreInterfaceFactory;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AProjectInitializer;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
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
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * The caller's interface factory, contributed to {@code com.ti.common.project.core.projectCoreInterfaceFactory}.
 * It hands in what the example host provides; project creation and modification services are not provided.
 */
public class ExampleFactory implements IProjectCoreInterfaceFactory
{
    /**
     * Null until first requested. The synchronized getter creates a single instance.
     */
    private ExampleToolDiscoveryManager toolDiscoveryManager;

    /** Creates the code-generation tool discovery manager once, initialised with the plug-in's bundle context. */
    @Override
    public synchronized AToolDiscoveryManager getCodegenToolDiscoveryManager()
    {
        // The bundle context comes from the core plug-in's default instance on first request, not
        // when the factory is constructed.
        if (toolDiscoveryManager == null)
            toolDiscoveryManager = new ExampleToolDiscoveryManager(CommonProjectCorePlugin.getDefault().getBundle().getBundleContext());
        return toolDiscoveryManager;
    }

    /**
     * One settings object serves every project. It stores nothing itself and reads each project's
     * persistent properties.
     */
    private final AProjectSettings projectSettings = new ExampleProjectSettings();

    @Override
    public AProjectSettings getProjectSettingsManager()
    {
        return projectSettings;
    }

    @Override
    public AProjectInitializer createProjectInitializer(IManagedProject managedProject)
    {
        return null;
    }

    @Override
    public AConfigurationInitializer createConfigurationInitializer(ICConfigurationDescription cfgDescription)
    {
        // Turns the description into its configuration, which the other overload turns back into a
        // description. Both entry points therefore build the initializer the same way.
        return createConfigurationInitializer(ManagedBuildManager.getConfigurationForDescription(cfgDescription));
    }

    @Override
    public AConfigurationInitializer createConfigurationInitializer(IConfiguration configuration)
    {
        return new ExampleConfigurationInitializer(ManagedBuildManager.getDescriptionForConfiguration(configuration));
    }

    @Override
    public IToolChainPropertyProvider createToolChainPropertyProvider(IToolChain toolChain)
    {
        return new ExampleToolChainPropertyProvider(toolChain);
    }

    @Override
    public ProjectAttributes createProjectAttributes(IConfiguration configuration)
    {
        // A fresh provider is created on each call, from the configuration's tool-chain.
        IToolChainPropertyProvider p = createToolChainPropertyProvider(configuration.getToolChain());
        OutputTypeReference outputType = p.getOutputType();
        // A missing output type reference becomes a null output type. The last argument is null in
        // both variants.
        return new ProjectAttributes(outputType != null ? outputType.getOutputType() : null, p.getDeviceFamily(),
            p.getDeviceVariant(), p.getDeviceId(), p.getDevicePartNumber(), p.isRealDevice(), p.getEndianness(),
            p.getToolVersion(), p.getOutputFormat(), null);
    }

    @Override
    public ProjectAttributes createProjectAttributes(Map<String, ?> args)
    {
        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);
        // The same fields in the same order as the configuration variant, here read from the
        // initializer arguments instead of a property provider.
        return new ProjectAttributes(outputType != null ? outputType.getOutputType() : null,
            CTIInitializerCommand.getDeviceFamily(args), CTIInitializerCommand.getDeviceVariant(args),
            CTIInitializerCommand.getDeviceId(args), CTIInitializerCommand.getDevicePartNumber(args),
            CTIInitializerCommand.isRealDevice(args), CTIInitializerCommand.getEndianness(args),
            CTIInitializerCommand.getToolVersion(args), CTIInitializerCommand.getOutputFormat(args), null);
    }

    @Override
    public AProjectCreationService getProjectCreationService()
    {
        return null;
    }

    @Override
    public AProjectModificationService getProjectModificationService()
    {
        return null;
    }
}
