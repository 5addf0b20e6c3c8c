/*
 * Drives the initializer that the plug-in returns for a configuration's project type, together
 * with the test delegates, and checks both what they change and the order in which they run. Each
 * delegate's work shows up as delegate.phase entries in the shared Delegate.PHASES list, so each
 * test clears the list before a run and compares it with phases(), which lists the given phases in
 * order with all four delegates inside each phase. initialize works from an argument map.
 * initializeFromExisting first collects arguments from a source configuration, then copies its
 * settings, build options, products and dependencies. A delegate that declines ends the run after
 * its pre phase.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.internal.settings.AConfigurationSettings.ConfigurationReference;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleConfigurationInitializer.Delegate;
import com.ti.example.ExampleConfigurationSettings;
import com.ti.example.ExampleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The caller's configuration initializer with the delegates contributed for the project type. */
@RunWith(EquinoxRunner.class)
public class ConfigurationInitializerTest
{
    private static final String COMPILER = ExampleModel.COMPILER.getId();
    /**
     * A product reference the tests assign to configurations and expect to read back unchanged.
     */
    private static final ProductReference SDK = new ProductReference("com.ti.example.sdk", Version.parse("1.0.0"));

    /** The phases in the order the delegates run them: "any", then by id ("dependent" requires "base"), then patterns. */
    private static List<String> phases(String... phases)
    {
        // Phase-major order: phases("pre", "post") gives any.pre, base.pre, dependent.pre,
        // pattern.pre, then any.post, base.post, dependent.post and pattern.post.
        List<String> calls = new ArrayList<String>();
        for (String phase : phases)
            for (String delegate : new String[] { "any", "base", "dependent", "pattern" })
                calls.add(delegate + "." + phase);
        return calls;
    }

    private static AConfigurationInitializer initializer(IConfiguration configuration)
    {
        // The initializer is looked up through the plug-in from the configuration's project
        // description.
        return CommonProjectCorePlugin.getDefault().getConfigurationInitializer(ManagedBuildManager.getDescriptionForConfiguration(configuration));
    }

    private static Object value(Object[] toolAndOption)
    {
        return ((IOption) toolAndOption[1]).getValue();
    }

    @Test
    public void initializeRunsTheDelegatesThroughEveryPhase() throws Exception
    {
        IProject project = ExampleModel.createProject("initNew", ExampleModel.PROJECT_TYPE);
        IConfiguration release = CTIProjectCoreUtils.findBuildConfigurationByName("Release", project);
        // The argument map carries the output type, device family and variant, device ids,
        // endianness, a version and an output format; setProducts then adds the SDK to the same
        // map.
        Map<String, Object> args = CTIInitializerCommand.createArguments(new OutputTypeReference("executable"),
            ICommonTypes.DeviceFamily.MSP430, ICommonTypes.DeviceVariant.MSP430X, "MSP430FR5969", "MSP430FR5969", true,
            ICommonTypes.Endianness.LITTLE, Version.parse("21.6.0.LTS"), ICommonTypes.OutputFormat.ELF);
        CTIInitializerCommand.setProducts(Collections.singleton(SDK), args);
        // PHASES is static and shared by every test, so it is cleared right before the call whose
        // order is checked.
        Delegate.PHASES.clear();
        initializer(release).initialize(args);

        // A fresh initialize runs pre, configuration, buildOptions and post, with no collect or
        // copy phase.
        assertEquals(phases("pre", "configuration", "buildOptions", "post"), Delegate.PHASES);
        assertEquals("initNew", release.getArtifactName());
        // The device id becomes the single define __MSP430FR5969__, and the artifact and output
        // file follow the project name initNew.
        assertEquals(Collections.singletonList("__MSP430FR5969__"), value(CTIProjectCoreUtils.getOption(release, COMPILER + ".define")));
        assertEquals(COMPILER + ".optimize.2", value(CTIProjectCoreUtils.getOption(release, COMPILER + ".optimize")));
        assertEquals("initNew.out", value(CTIProjectCoreUtils.getOption(release, ExampleModel.LINKER.getId() + ".output_file")));
        assertEquals("executable", CTIProjectCoreUtils.getOutputType(release).id);
        assertEquals(Collections.singleton(SDK), CTIProjectCoreUtils.getProducts(release));
        // The configuration is left dirty, so its changes are still unsaved when initialize
        // returns.
        assertTrue(release.isDirty());
    }

    @Test
    public void initializeFromExistingCopiesSettingsAndBuildOptions() throws Exception
    {
        IProject source = ExampleModel.createProject("initSource", ExampleModel.PROJECT_TYPE);
        IProject target = ExampleModel.createProject("initTarget", ExampleModel.PROJECT_TYPE);
        IProject lib = ExampleModel.createProject("initLib", ExampleModel.PROJECT_TYPE);
        IConfiguration s = CTIProjectCoreUtils.findBuildConfigurationByName("Debug", source);
        IConfiguration t = CTIProjectCoreUtils.findBuildConfigurationByName("Release", target);
        // The source gets a value in each area the copy should carry: artifact name, optimize and
        // define options, a file-level define, endianness, products and a project dependency.
        s.setArtifactName("firmware");
        CTIProjectCoreUtils.setBuildOption(s, COMPILER + ".optimize", "0");
        CTIProjectCoreUtils.setBuildOption(s, COMPILER + ".define", Arrays.asList("A", "B"));
        CTIProjectCoreUtils.setBuildOption(s.createFileInfo(new Path("src/a.c")), COMPILER + ".define", "FILE");
        ExampleConfigurationSettings.of(s).endianness = ICommonTypes.Endianness.BIG;
        CTIProjectCoreUtils.setProducts(s, Collections.singleton(SDK));
        CTIProjectCoreUtils.setDependency(source, lib);

        Map<String, Object> overrides = new HashMap<String, Object>();
        // Overrides replace values collected from the source, as the COFF output format read back
        // below shows.
        CTIInitializerCommand.setOutputFormat(ICommonTypes.OutputFormat.COFF, overrides);
        // A null override for CTI.DEVICE_ID does not blank the device id: the collected arguments
        // still hold MSP430F5529.
        overrides.put("CTI.DEVICE_ID", null);
        Map<String, Object> collected = initializer(t).collectInitializerArguments(s, overrides);
        assertSame(ICommonTypes.OutputFormat.COFF, CTIInitializerCommand.getOutputFormat(collected));
        assertEquals("MSP430F5529", CTIInitializerCommand.getDeviceId(collected));

        Map<String, Object> args = new HashMap<String, Object>();
        // In append mode the source's defines are kept and the device define is added after them,
        // giving A, B, __MSP430F5529__.
        CTIInitializerCommand.setAppendSettings(true, args);
        Delegate.PHASES.clear();
        assertTrue(initializer(t).initializeFromExisting(s, true, args));
        // Copying adds collect before pre, and copy between configuration and buildOptions.
        assertEquals(phases("collect", "pre", "configuration", "copy", "buildOptions", "post"), Delegate.PHASES);
        assertEquals("firmware", t.getArtifactName());
        assertEquals(COMPILER + ".optimize.0", value(CTIProjectCoreUtils.getOption(t, COMPILER + ".optimize")));
        assertEquals(Arrays.asList("A", "B", "__MSP430F5529__"), value(CTIProjectCoreUtils.getOption(t, COMPILER + ".define")));
        // The file-level define reaches the target's resource configuration for src/a.c.
        assertTrue(((List<?>) value(CTIProjectCoreUtils.getOption((IResourceConfiguration) t.getResourceInfo(new Path("src/a.c"), true), COMPILER + ".define"))).contains("FILE"));
        assertSame(ICommonTypes.Endianness.BIG, CTIProjectCoreUtils.getEndianness(t));
        assertEquals(Collections.singleton(SDK), CTIProjectCoreUtils.getProducts(t));
        // The dependency on lib is recorded against lib's active configuration.
        assertEquals(Collections.singletonMap(lib, ConfigurationReference.ACTIVE), CTIProjectCoreUtils.getDependencies(t));

        // a configuration cannot be initialized from itself: the problem is logged
        List<IStatus> logged = new ArrayList<IStatus>();
        // The failure is reported through the platform log rather than thrown, so a listener
        // collects the logged statuses.
        ILogListener log = (status, plugin) -> logged.add(status);
        Platform.addLogListener(log);
        // Initializing a configuration from itself returns false.
        assertFalse(initializer(t).initializeFromExisting(t, true, new HashMap<String, Object>()));
        // Removed right after the call so that later logging is not collected.
        Platform.removeLogListener(log);
        // The logged status names the project, and its first child carries ERROR severity.
        assertTrue(logged.stream().anyMatch(status -> status.getMessage().equals("Build model changes in project initTarget")
            && status.getChildren()[0].getSeverity() == IStatus.ERROR));
    }

    @Test
    public void delegateDecliningStopsInitializeFromExisting() throws Exception
    {
        IProject project = ExampleModel.createProject("initDeclined", ExampleModel.PROJECT_TYPE);
        IConfiguration debug = CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project);
        IConfiguration release = CTIProjectCoreUtils.findBuildConfigurationByName("Release", project);
        debug.setArtifactName("firmware");
        Map<String, Object> args = new HashMap<String, Object>();
        // Makes the base delegate decline.
        args.put(Delegate.ARG__DECLINE, "base");
        Delegate.PHASES.clear();
        // The return value is not checked; the outcome shows in the phases and in the artifact
        // name.
        initializer(release).initializeFromExisting(debug, true, args);

        // Every delegate collects, then any and base run pre; base declines, so dependent, pattern
        // and every later phase are skipped.
        List<String> expected = phases("collect");
        expected.addAll(Arrays.asList("any.pre", "base.pre"));
        assertEquals(expected, Delegate.PHASES);
        // Nothing was copied: the Debug artifact name did not reach Release.
        assertNotEquals("firmware", release.getArtifactName());
    }
}
