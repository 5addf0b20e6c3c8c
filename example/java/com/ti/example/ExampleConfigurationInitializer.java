/*
 * Fills in a new build configuration in the phases the base initializer calls: first its artifact
 * name, then device-specific, new-project and remaining build options. Each option is written as a
 * build option keyed by an ExampleModel tool id plus an option tag. The nested delegate only
 * records each phase call it receives in a shared list, so the order of the calls can be read
 * back. It can also decline initialization when an argument names it.
 */
package com.ti.example;

import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * The caller's configuration initializer (from {@link ExampleFactory}): a new configuration builds an artifact named
 * after the project, defines its device's symbol, gets symbolic debug (Debug) or optimization (other configurations),
 * and links to the artifact it names.
 */
public class ExampleConfigurationInitializer extends AConfigurationInitializer
{
    public ExampleConfigurationInitializer(ICConfigurationDescription configurationDescription)
    {
        super(configurationDescription);
    }

    @Override
    protected void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration)
    {
        // A null source configuration means the configuration is not being initialized from
        // another one, and only then is the artifact named after the project. When there is a
        // source configuration, the artifact name is left unchanged here.
        if (s_configuration == null)
            configuration.setArtifactName(project.getName());
    }

    @Override
    protected void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args)
    {
        // Without a device id, no symbol is defined. With the id DEV, the compiler's define option
        // gets __DEV__.
        String deviceId = CTIInitializerCommand.getDeviceId(args);
        if (deviceId != null)
            CTIProjectCoreUtils.setBuildOption(configuration, ExampleModel.COMPILER.getId() + ".define", "__" + deviceId + "__");
    }

    @Override
    protected void doInitializeNewProjectBuildOptions(Map<String, ?> args)
    {
        // The name is compared exactly, so only a configuration named Debug gets the debug flag.
        // Every other name, Release included, gets optimization level 2.
        if ("Debug".equals(configuration.getName()))
            CTIProjectCoreUtils.setBuildOption(configuration, ExampleModel.COMPILER.getId() + ".debug", Boolean.TRUE);
        else
            CTIProjectCoreUtils.setBuildOption(configuration, ExampleModel.COMPILER.getId() + ".optimize", "2");
    }

    @Override
    protected void doInitializeRemainingBuildOptions(Map<String, ?> args, IConfiguration s_configuration)
    {
        // The output file name is derived from the artifact name and extension current when this
        // runs. For example, artifact blink with extension out gives blink.out, in place of the
        // linker option's ${ProjName}.out default.
        CTIProjectCoreUtils.setBuildOption(configuration, ExampleModel.LINKER.getId() + ".output_file",
            configuration.getArtifactName() + "." + configuration.getArtifactExtension());
    }

    /**
     * The caller's configuration initializer delegate. One class serves several contributions: the text after the
     * colon of the contribution's class attribute names it. It writes each phase it runs to {@link #PHASES} as
     * "name.phase", and declines to initialize from an existing configuration when the argument {@link #ARG__DECLINE}
     * holds its name.
     */
    public static class Delegate extends AConfigurationInitializerDelegate implements IExecutableExtension
    {
        /**
         * Argument key whose value, when it equals a delegate's name, makes that delegate's
         * preInitialize return false.
         */
        public static final String ARG__DECLINE = "com.ti.example.declineInitialization";
        /**
         * A synchronized list shared by every instance, so the entries of several delegates land
         * in one list in call order. Nothing in this class ever clears it.
         */
        public static final List<String> PHASES = Collections.synchronizedList(new ArrayList<String>());
        private String name;

        @Override
        public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
        {
            // The contribution data is cast to String and used as the delegate's name. Until this
            // method runs, the name is null.
            name = (String) data;
        }

        @Override
        public void collectInitializerArguments(IConfiguration existingConfiguration, Map<String, Object> args)
        {
            // Each phase method appends exactly one entry. For a delegate named a, the list reads
            // a.collect, a.pre, a.configuration and so on, in the order the calls arrive.
            PHASES.add(name + ".collect");
        }

        @Override
        public boolean preInitialize(IConfiguration configuration, IConfiguration s_configuration, Map<String, Object> args,
            AConfigurationInitializer initializer)
        {
            PHASES.add(name + ".pre");
            // Returns false only when the decline argument equals this delegate's name. A missing
            // argument gives null, which does not equal the name, so the delegate proceeds.
            return !name.equals(args.get(ARG__DECLINE));
        }

        @Override
        public void initializeConfiguration(IConfiguration configuration, IConfiguration s_configuration,
            Map<String, ?> args, AConfigurationInitializer initializer)
        {
            PHASES.add(name + ".configuration");
        }

        @Override
        public void initializeBuildOptions(IConfiguration configuration, IConfiguration s_configuration,
            Map<String, ?> args, AConfigurationInitializer initializer)
        {
            PHASES.add(name + ".buildOptions");
        }

        @Override
        public void copyBuildOptions(IConfiguration configuration, IConfiguration s_configuration, Map<String, ?> args,
            AConfigurationInitializer initializer)
        {
            PHASES.add(name + ".copy");
        }

        @Override
        public void postInitialize(IConfiguration configuration, IConfiguration s_configuration, Map<String, ?> args,
            AConfigurationInitializer initializer)
        {
            PHASES.add(name + ".post");
        }
    }
}
