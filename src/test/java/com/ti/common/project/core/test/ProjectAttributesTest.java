/*
 * Builds initializer arguments with CTIInitializerCommand and checks that each getter returns what
 * was stored. It then checks ProjectAttributes made from that map: macro expansion over strings,
 * paths and URIs, and equality with the attributes read from a new example project's default
 * configuration.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.templates.ProjectTemplate;
import com.ti.common.project.core.templates.ProjectTemplateReference;
import com.ti.example.ExampleConfigurationSettings;
import com.ti.example.ExampleModel;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Project attributes from an initializer map and from a configuration (through the example factory); macros. */
@RunWith(EquinoxRunner.class)
public class ProjectAttributesTest
{
    @Test
    public void attributesFromMapAndConfigurationResolveMacrosAndTheMapRoundTrips() throws Exception
    {
        OutputTypeReference executable = new OutputTypeReference("executable");
        // No tool chain is passed to createArguments, yet getToolChain is expected to return TI,
        // the chain the tool version was parsed with.
        Version toolVersion = Version.parse("20.2.5.LTS", ICommonTypes.ToolChain.TI);
        // The two MSP430F5529 arguments are read back as the device id and the part number, and
        // true marks a real device.
        Map<String, Object> args = CTIInitializerCommand.createArguments(executable, ICommonTypes.DeviceFamily.MSP430,
            ICommonTypes.DeviceVariant.MSP430, "MSP430F5529", "MSP430F5529", true, ICommonTypes.Endianness.LITTLE,
            toolVersion, ICommonTypes.OutputFormat.ELF);
        Set<ProductReference> products = Collections.singleton(new ProductReference("com.ti.example.sdk", Version.parse("2.1.0")));
        CTIInitializerCommand.setProducts(products, args);
        // The attributes are made before the template, append and reinitialize settings are added.
        // The template reference built from them is then stored in the same map.
        ProjectAttributes attributes = ProjectAttributes.createFrom(args);
        ProjectTemplateReference template = new ProjectTemplateReference(new ProjectTemplate("t", null), attributes);
        CTIInitializerCommand.setProjectTemplate(template, args);
        CTIInitializerCommand.setAppendSettings(true, args);
        CTIInitializerCommand.setReinitializeSettings(true, args);

        // assertSame requires the getters to hand back the stored objects themselves.
        assertSame(executable, CTIInitializerCommand.getOutputType(args));
        assertSame(ICommonTypes.DeviceFamily.MSP430, CTIInitializerCommand.getDeviceFamily(args));
        assertSame(ICommonTypes.DeviceVariant.MSP430, CTIInitializerCommand.getDeviceVariant(args));
        assertEquals("MSP430F5529", CTIInitializerCommand.getDeviceId(args));
        assertEquals("MSP430F5529", CTIInitializerCommand.getDevicePartNumber(args));
        assertTrue(CTIInitializerCommand.isRealDevice(args));
        assertSame(ICommonTypes.Endianness.LITTLE, CTIInitializerCommand.getEndianness(args));
        assertSame(toolVersion, CTIInitializerCommand.getToolVersion(args));
        assertSame(ICommonTypes.ToolChain.TI, CTIInitializerCommand.getToolChain(args));
        assertSame(ICommonTypes.OutputFormat.ELF, CTIInitializerCommand.getOutputFormat(args));
        assertSame(products, CTIInitializerCommand.getProducts(args));
        assertSame(template, CTIInitializerCommand.getProjectTemplate(args));
        assertTrue(CTIInitializerCommand.getAppendSettings(args));
        assertTrue(CTIInitializerCommand.getReinitializeSettings(args));

        assertSame(OutputType.fromString("executable"), attributes.outputType);
        assertSame(ICommonTypes.ToolChain.TI, attributes.toolChain);
        // Each $Name$ is replaced by its attribute, and a _lc suffix lower-cases it, so
        // MSP430F5529 becomes msp430f5529. An unknown name such as $Unknown$ stays as written.
        assertEquals("MSP430/msp430f5529/executable TI ELF LITTLE $Unknown$",
            attributes.resolveMacros("$DeviceFamily$/$DeviceId_lc$/$OutputType$ $ToolChain$ $OutputFormat$ $Endianness$ $Unknown$"));
        // The ${PROJECT_ROOT} form is left untouched; only dollar-delimited names are expanded.
        assertEquals("--include_path=${PROJECT_ROOT}/msp430 --define=MSP430F5529",
            attributes.resolveMacros("--include_path=${PROJECT_ROOT}/$DeviceFamily_lc$ --define=$DeviceId$"));
        // The Path and URI overloads expand the same macros inside their text.
        assertEquals(new Path("lib/msp430/MSP430F5529.lib"), attributes.resolveMacros(new Path("lib/$DeviceVariant_lc$/$DeviceId$.lib")));
        assertEquals(new URI("file:/ti/msp430/MSP430F5529.cmd"), attributes.resolveMacros(new URI("file:/ti/$DeviceFamily_lc$/$DeviceId$.cmd")));

        // the example's configuration holds the same device and tool-chain attributes
        IConfiguration configuration = ManagedBuildManager.getBuildInfo(
            ExampleModel.createProject("attributes", ExampleModel.PROJECT_TYPE)).getDefaultConfiguration();
        // Only the output type is set on the configuration's example settings. The device and
        // tool-chain values must already match for the two attribute objects to compare equal.
        ExampleConfigurationSettings.of(configuration).outputType = executable;
        assertEquals(attributes, ProjectAttributes.createFrom(configuration));
    }
}
