/*
 * Tests check the example fragment's project templates for a device context. Before the class, a
 * product "com.ti.example.sdk" 2.1.0 is written to a temporary folder and discovered; after it,
 * that folder leaves the discovery path again. context() builds attributes for an executable
 * project from a device family and part number, and templates() asks the plugin for the matching
 * templates and keys them by id. The tests cover names and values filled in from the context,
 * per-configuration data, file locations, a template set's when and except rules, and the two
 * flags that drop fragment or whole-project templates.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.internal.tools.ADiscoveryManager;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.templates.ProjectTemplateGroup;
import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The example fragment's templates, template set and provider give the right templates for a context. */
@RunWith(EquinoxRunner.class)
public class ProjectTemplatesTest
{
    /**
     * Shared by the setup and cleanup so the same folder is added to and removed from the
     * discovery path.
     */
    private static File products;

    /** The "com.ti.example.sdk" product the template names without a version, discovered before templates load. */
    @BeforeClass
    public static void discoverSdk() throws Exception
    {
        products = Files.createTempDirectory("templates-products").toFile();
        TestProducts.write(products, "com.ti.example.sdk", "2.1.0");
        TestProducts.discover(products);
    }

    @AfterClass
    public static void forgetSdk()
    {
        // The removed entry uses the same absolute path and DIRECTORY type as the one discovery
        // added.
        ProductDiscoveryManager.INSTANCE.removeFromDiscoveryPath(Collections.singleton(new ADiscoveryManager.PathEntry(
            new Path(products.getAbsolutePath()), ADiscoveryManager.PathEntryType.DIRECTORY)), null);
    }

    private static ProjectAttributes context(ICommonTypes.DeviceFamily family, String partNumber)
    {
        // The part number fills two argument positions; every other optional argument is null
        // except the true flag.
        return ProjectAttributes.createFrom(CTIInitializerCommand.createArguments(new OutputTypeReference("executable"),
            family, null, partNumber, partNumber, true, null, null, null));
    }

    private static Map<String, ProjectTemplateReference> templates(ProjectAttributes context, boolean noFragments, boolean noWhole)
    {
        // A TreeMap sorts by id, so its keySet can be compared with a TreeSet; a repeated id would
        // keep only the last template.
        Map<String, ProjectTemplateReference> result = new TreeMap<String, ProjectTemplateReference>();
        for (ProjectTemplateReference template : CommonProjectCorePlugin.getDefault().getProjectTemplates(context, noFragments, noWhole).getTemplates())
            result.put(template.getId(), template);
        return result;
    }

    private static Map<String, ProjectTemplateReference> templates(ICommonTypes.DeviceFamily family, String partNumber)
    {
        return templates(context(family, partNumber), false, false);
    }

    @Test
    public void templatesApplyWithValuesResolvedFromTheContext()
    {
        Map<String, ProjectTemplateReference> templates = templates(ICommonTypes.DeviceFamily.MSP430, "MSP430F5529");
        // For the F5529 all four example templates apply: two whole-project and two fragment
        // templates, as the flag test shows.
        assertEquals(new TreeSet<String>(Arrays.asList("com.ti.example.blink", "com.ti.example.emptyProject",
            "com.ti.example.mainFile", "com.ti.example.startupCode")), templates.keySet());
        // The part number is filled into the template names, here in "Blink LED on MSP430F5529".
        assertEquals("Blink LED on MSP430F5529", templates.get("com.ti.example.blink").getName());
        assertEquals("Startup code for MSP430F5529", templates.get("com.ti.example.startupCode").getName());

        ProjectTemplateReference empty = templates.get("com.ti.example.emptyProject");
        assertEquals("Empty Project (MSP430F5529)", empty.getName());
        assertEquals("An empty MSP430 project", empty.getDescription());
        assertEquals("--define=__MSP430F5529__", empty.getCompilerBuildOptions());
        assertEquals("--device MSP430F5529", empty.getSysConfigBuildOptions());
        assertEquals(OutputType.fromString("executable"), empty.getOutputType());
        // The product carries version 2.1.0, the one discovered in discoverSdk.
        assertEquals(Collections.singleton(new ProductReference("com.ti.example.sdk", Version.parse("2.1.0"))), empty.getProducts());
        assertEquals(Collections.singleton("com.ti.example.templates.basic"), empty.getParentGroups());
        // The first configuration is the template's Debug one, whose options differ from the
        // template-level ones checked above.
        IProjectTemplate.ConfigurationData debug = empty.getConfigurations().iterator().next();
        assertEquals("-g", debug.compilerBuildOptions); // its own settings, not the template's
        assertTrue(debug.enableHexTool);

        ProjectTemplateReference main = templates.get("com.ti.example.mainFile");
        IProjectTemplate.FileData file = main.getFiles().iterator().next();
        assertEquals(new Path("src/msp430"), file.targetDirectory);
        // The location is resolved against a project handle that need not exist, yet it points to
        // a real main.c file in a folder named templates.
        File location = new File(file.resolveLocation(ResourcesPlugin.getWorkspace().getRoot().getProject("templates")));
        assertTrue(location.isFile());
        assertTrue(location.getPath().endsWith("templates" + File.separator + "main.c"));
        // The build variable's value is the part number from the context.
        assertEquals("MSP430F5529", main.getBuildVariables().iterator().next().value);

        ProjectTemplateGroup group = CommonProjectCorePlugin.getDefault().getProjectTemplateGroup("com.ti.example.templates.basic");
        assertEquals(Collections.singleton(group), CommonProjectCorePlugin.getDefault().findProjectTemplateGroupsWithProperty("category", "starter"));
        // A null value matches the property whatever its value, giving the same single group as
        // "starter".
        assertEquals(Collections.singleton(group), CommonProjectCorePlugin.getDefault().findProjectTemplateGroupsWithProperty("category", null));
    }

    @Test
    public void templateSetAppliesByWhenAndExcept()
    {
        // the wildcard device id matches the F5529 and not the G2553; the except for the F5510 wins over the when
        assertTrue(templates(ICommonTypes.DeviceFamily.MSP430, "MSP430F5529").containsKey("com.ti.example.blink"));
        // The G2553 fails the wildcard device id, and the F5510 matches it but is named in the
        // except.
        assertFalse(templates(ICommonTypes.DeviceFamily.MSP430, "MSP430G2553").containsKey("com.ti.example.blink"));
        assertFalse(templates(ICommonTypes.DeviceFamily.MSP430, "MSP430F5510").containsKey("com.ti.example.blink"));
        // the second context: variant, endianness, tool chain and output format
        ProjectAttributes msp432 = new ProjectAttributes(null, ICommonTypes.DeviceFamily.MSP432, ICommonTypes.DeviceVariant.CORTEXM,
            null, "MSP432P401R", true, ICommonTypes.Endianness.LITTLE, Version.parse("20.2.5.LTS", ICommonTypes.ToolChain.TI),
            ICommonTypes.OutputFormat.ELF, null);
        Map<String, ProjectTemplateReference> templates = templates(msp432, false, false);
        assertTrue(templates.containsKey("com.ti.example.blink"));
        // the set whose context names an unknown device family is left out; the other templates still apply
        assertFalse(templates.containsKey("com.ti.example.unknownFamily"));
        assertTrue(templates.containsKey("com.ti.example.emptyProject"));
    }

    @Test
    public void fragmentAndWholeTemplatesFilteredByTheFlags()
    {
        // noFragments keeps only whole-project templates (blink, emptyProject); noWhole keeps only
        // fragments (mainFile, startupCode).
        ProjectAttributes context = context(ICommonTypes.DeviceFamily.MSP430, "MSP430F5529");
        assertEquals(new TreeSet<String>(Arrays.asList("com.ti.example.blink", "com.ti.example.emptyProject")),
            templates(context, true, false).keySet());
        assertEquals(new TreeSet<String>(Arrays.asList("com.ti.example.mainFile", "com.ti.example.startupCode")),
            templates(context, false, true).keySet());
    }
}
