/*
 * Checks that a configuration's build macros expand to values from three sources: the project and
 * build layout, product exports inherited from a dependency and from a discovered product, and
 * flags a delegate adds under the build security policy. The configuration settings and the
 * temporary product are set up before anything is expanded, because the expected expansions depend
 * on both. The security level is a global preference, so it is raised only around the one
 * assertion that needs it and is restored in a finally block.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.settings.AConfigurationSettings.ProductExports;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleConfigurationSettings;
import com.ti.example.ExampleModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The caller's CTIConfigurationBuildMacroSupplier, named by the tool-chain, reached through CDT's macro provider. */
@RunWith(EquinoxRunner.class)
public class BuildMacroTest
{
    /**
     * Builds a mutable set from the arguments, used for the product export fields and for the
     * containsAll check at the end.
     */
    private static Set<String> set(String... values)
    {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    public void supplierAnswersConfigurationProductAndDelegateMacros() throws Exception
    {
        IProject project = ExampleModel.createProject("macros", ExampleModel.PROJECT_TYPE);
        IConfiguration cfg = CTIProjectCoreUtils.getActiveBuildConfiguration(project); // loads the project
        ExampleConfigurationSettings settings = ExampleConfigurationSettings.of(cfg);
        // Registers exports as if inherited from a dependency named dep; in order, the four sets
        // are the expected values of INHERITED_INCLUDE_PATH, INHERITED_LIBRARY_PATH,
        // INHERITED_LIBRARIES and INHERITED_SYMBOLS below.
        settings.inheritedProductExports.put("dep", new ProductExports(set("/dep/include"), set("/dep/lib"), set("/dep/lib/dep.a"), set("DEP=1")));
        File products = Files.createTempDirectory("macros").toFile();
        // The product's macros are expected under the MACROSDK_ prefix that goes with
        // rootMacroName=MACROSDK_ROOT, and its semicolon-separated symbols SDK_A;SDK_B are
        // expected to expand as SDK_A SDK_B.
        TestProducts.write(products, "com.example.macrosdk", "1.0.0", "rootMacroName=MACROSDK_ROOT",
            "compilerIncludePath=/sdk/include", "compilerSymbols=SDK_A;SDK_B");
        TestProducts.discover(products);
        ProductDiscoveryManager manager = ProductDiscoveryManager.INSTANCE;
        // Discovery must run first so that the product type has a product to add; the first one
        // found is attached to the configuration.
        CTIProjectCoreUtils.addProduct(cfg, manager.getProducts(manager.getProductType("com.example.macrosdk")).iterator().next());

        IPath location = project.getLocation();
        // For a project at location L, the active Debug configuration is expected to give L,
        // L/Debug and L/Debug/macros.out, with the artifact named after the project.
        assertEquals(location + "|" + location + "/Debug|" + location + "/Debug/macros.out",
            CTIProjectCoreUtils.expandMacros("${PROJECT_ROOT}|${BuildDirectory}|${BuildArtifactFilePath}", cfg));
        assertEquals("/dep/include|/dep/lib|/dep/lib/dep.a|DEP=1", CTIProjectCoreUtils.expandMacros(
            "${INHERITED_INCLUDE_PATH}|${INHERITED_LIBRARY_PATH}|${INHERITED_LIBRARIES}|${INHERITED_SYMBOLS}", cfg));
        assertEquals("/sdk/include|SDK_A SDK_B", CTIProjectCoreUtils.expandMacros("${MACROSDK_INCLUDE_PATH}|${MACROSDK_SYMBOLS}", cfg));

        // Under STRICT, LINKER_FLAGS is expected to carry the same error-limit flag that
        // BuildPolicyTest expects from the strict policy for ToolChain.TI.
        CommonProjectCorePreferences.setBuildSecurityLevel(BuildSecurityPolicy.Level.STRICT);
        try
        {
            assertEquals("--set_error_limit=10", CTIProjectCoreUtils.expandMacros("${LINKER_FLAGS}", cfg)); // the delegate's
        }
        finally
        {
            // Restored in finally so that a failed assertion cannot leave the shared preference at
            // STRICT for later tests.
            CommonProjectCorePreferences.setBuildSecurityLevel(BuildSecurityPolicy.Level.NORMAL);
        }
        Set<String> names = new HashSet<String>();
        // Asks the tool-chain's supplier directly, not through expansion, to check that it also
        // lists the macro names.
        for (IBuildMacro macro : cfg.getToolChain().getBuildMacroSupplier().getMacros(cfg, ManagedBuildManager.getBuildMacroProvider()))
            names.add(macro.getName());
        // Checks one sample from each source with containsAll rather than equality, since the
        // supplier may list more names; the set's text serves as the failure message.
        assertTrue(names.toString(), names.containsAll(set("PROJECT_ROOT", "BuildDirectory", "INHERITED_SYMBOLS", "MACROSDK_INCLUDE_PATH", "COMPILER_FLAGS")));
    }
}
