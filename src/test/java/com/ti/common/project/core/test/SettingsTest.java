/*
 * Tests read and write build settings through the utility facade for the example model. The first
 * test sets fields on the example configuration settings of the active Debug configuration and
 * reads them back through CTIProjectCoreUtils, then covers link order, project dependencies and
 * products, including a product discovered from a temporary folder. The second test uses the
 * project settings manager to turn a project into a legacy MSP432 one and then marks it fixed.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.settings.AConfigurationSettings.ConfigurationReference;
import com.ti.common.project.core.internal.settings.AProjectSettings;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleConfigurationSettings;
import com.ti.example.ExampleModel;
import com.ti.example.ExampleProjectSettings;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The project settings manager from the factory and the configuration settings facade with its contributors. */
@RunWith(EquinoxRunner.class)
public class SettingsTest
{
    @Test
    public void configurationSettingsThroughTheFacade() throws Exception
    {
        IProject project = ExampleModel.createProject("settingsApp", ExampleModel.PROJECT_TYPE);
        IProject lib = ExampleModel.createProject("settingsLib", ExampleModel.PROJECT_TYPE);
        IConfiguration debug = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
        ExampleConfigurationSettings settings = ExampleConfigurationSettings.of(debug);
        // Fields are assigned directly on the object from of(debug) and read back through the
        // facade with no save step in between.
        settings.endianness = ICommonTypes.Endianness.BIG;
        settings.outputFormat = ICommonTypes.OutputFormat.COFF;
        settings.linkerCommandFile = new Path("/ti/lnk_msp430f5529.cmd");
        settings.runtimeSupportLibrary = new Path("/ti/lib/rts430x.lib");
        // The project-level getters read the active configuration, which is the Debug one changed
        // above.
        assertSame(ICommonTypes.Endianness.BIG, CTIProjectCoreUtils.getEndianness(project));
        assertSame(ICommonTypes.OutputFormat.COFF, CTIProjectCoreUtils.getOutputFormat(project));
        assertEquals(settings.linkerCommandFile, CTIProjectCoreUtils.getLinkerCommandFile(debug));
        assertEquals(settings.runtimeSupportLibrary, CTIProjectCoreUtils.getRuntimeSupportLibrary(debug));

        List<String> linkOrder = Arrays.asList("-i/ti/lib", "main.obj", "rts430x.lib");
        CTIProjectCoreUtils.setLinkOrder(linkOrder, debug);
        assertEquals(linkOrder, CTIProjectCoreUtils.getLinkOrder(debug));
        CTIProjectCoreUtils.setDependency(project, lib);
        assertEquals(Collections.singleton(lib), CTIProjectCoreUtils.getDependencies(project));
        // A dependency set on the project also shows for the Release configuration, mapped to the
        // ACTIVE configuration of lib.
        assertEquals(Collections.singletonMap(lib, ConfigurationReference.ACTIVE),
            CTIProjectCoreUtils.getDependencies(CTIProjectCoreUtils.findBuildConfigurationByName("Release", project)));

        // products; the example's settings contributor adds each product's "source" folder to the lookup path
        File products = TestProducts.tempDir();
        TestProducts.write(products, "com.ti.example.settingsSdk", "2.0.0");
        TestProducts.discover(products);
        // The product is looked up by its type and the version written above.
        IProduct sdk = ProductDiscoveryManager.INSTANCE.getProduct(
            ProductDiscoveryManager.INSTANCE.getProductType("com.ti.example.settingsSdk"), Version.parse("2.0.0"));
        CTIProjectCoreUtils.addProduct(debug, sdk);
        assertEquals(new ProductReference(sdk), CTIProjectCoreUtils.getProduct("com.ti.example.settingsSdk", debug));
        assertTrue(CTIProjectCoreUtils.getProductSourceLookupPath(project).contains(sdk.getLocation().append("source")));
        // Returns true here, where the one product added above is removed, leaving the list empty.
        assertTrue(CTIProjectCoreUtils.setProducts(debug, Collections.<ProductReference>emptySet()));
        assertTrue(CTIProjectCoreUtils.getProducts(debug).isEmpty());
    }

    @Test
    public void projectSettingsFromTheFactory() throws Exception
    {
        IProject project = ExampleModel.createProject("settingsMsp432", ExampleModel.PROJECT_TYPE);
        CTIProjectCoreUtils.getBuildInfo(project);
        ProjectStateTest.settle(); // loaded and migrated now, before it is made a legacy project
        AProjectSettings settings = CTIProjectCoreUtils.getProjectSettingsManager();
        // Device family MSP432 together with version 6.1.0 makes the project count as a legacy
        // MSP432 one.
        settings.set(project, ExampleProjectSettings.DEVICE_FAMILY, "MSP432", true);
        settings.set(project, ExampleProjectSettings.CCS_VERSION, "6.1.0", true);
        assertTrue(CTIProjectCoreUtils.isLegacyMSP432Project(project));
        CTIProjectCoreUtils.markFixed_legacyMSP432Project(project);
        assertFalse(CTIProjectCoreUtils.isLegacyMSP432Project(project));
        // Marking it fixed stores "fixed" under the TICLD_1276 key of the project settings.
        assertEquals("fixed", settings.get(project, "TICLD_1276"));
    }
}
