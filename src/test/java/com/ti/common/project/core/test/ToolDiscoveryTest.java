/*
 * Builds tool directories in a temporary root, puts the root on the product discovery path and
 * checks how the code-generation tool discovery manager matches them to its tool definitions,
 * which tool it picks for a requested version and tool chain, and which version is highest per
 * tool chain. A directory counts as a tool through a bin/<type>.version file. Each test removes
 * its root from the discovery path in a finally block, and the first test checks that its tools
 * are gone afterwards.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.tools.ADiscoveryManager.PathEntry;
import com.ti.common.project.core.internal.tools.ADiscoveryManager.PathEntryType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.example.ExampleToolDiscoveryManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The caller's code-generation tool discovery manager, refreshed with product discovery, recognises tool
 * directories on the product discovery path (the example's definitions: TI 20.5.0, 20.2.5 and 9.2.0, GNU 9.2.0).
 */
@RunWith(EquinoxRunner.class)
public class ToolDiscoveryTest
{
    private static ExampleToolDiscoveryManager manager()
    {
        // The cast requires the factory to return the example manager; any other manager fails
        // here with ClassCastException.
        return (ExampleToolDiscoveryManager) CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().getCodegenToolDiscoveryManager();
    }

    /** Makes a tool directory {@code <parent>/<name>} with {@code bin/<type>.version}, no version file for a null type. */
    private static IPath tool(File parent, String name, String type, String version) throws IOException
    {
        File bin = new File(parent, name + "/bin");
        bin.mkdirs();
        // With a null type bin stays empty, giving a directory that must not be taken for a tool.
        if (type != null)
            Files.write(new File(bin, type + ".version").toPath(), (version + "\n").getBytes("UTF-8"));
        // The returned location is the directory above bin, e.g. <parent>/ti-cgt-20.2.5, the path
        // descriptors report from getLocation.
        return new Path(bin.getParent());
    }

    private static Map<IPath, AToolDescriptor> byLocation(Set<? extends AToolDescriptor> tools)
    {
        // Keys each descriptor by location so assertions can look up a tool by the path tool()
        // returned; a later descriptor with the same location replaces an earlier one.
        Map<IPath, AToolDescriptor> map = new HashMap<IPath, AToolDescriptor>();
        for (AToolDescriptor tool : tools)
            map.put(tool.getLocation(), tool);
        return map;
    }

    private static void removeFromDiscoveryPath(File root)
    {
        // The entry is the root as a DIRECTORY entry, matching the directory that
        // TestProducts.discover added.
        ProductDiscoveryManager.INSTANCE.removeFromDiscoveryPath(
            Collections.singleton(new PathEntry(new Path(root.getPath()), PathEntryType.DIRECTORY)), null);
    }

    @Test
    public void toolsOnTheProductDiscoveryPathAreRegisteredAgainstTheirDefinitions() throws Exception
    {
        File root = TestProducts.tempDir();
        // This tool sits one level deeper, under msp430, and its version file reads "20.2.5.LTS".
        IPath lts = tool(new File(root, "msp430"), "ti-cgt-20.2.5", "ti", "20.2.5.LTS");
        IPath sts = tool(root, "ti-cgt-20.4.0", "ti", "20.4.0");
        IPath old = tool(root, "ti-cgt-16.9.0", "ti", "16.9.0");
        IPath none = tool(root, "not-a-tool", null, null);
        File sdk = new File(root, "sdk");
        IPath named = tool(new File(sdk, "compiler"), "gcc-9.3.0", "gnu", "9.3.0");
        // The sdk directory is a product whose manifest names compiler/gcc-9.3.0 as its search
        // path.
        Files.write(new File(sdk, "product.properties").toPath(),
            "searchPath=compiler/gcc-9.3.0\nproduct.1.id=tdt.sdk\nproduct.1.version=1.0.0\n".getBytes("UTF-8"));
        TestProducts.discover(root);
        try
        {
            Map<IPath, AToolDescriptor> tools = byLocation(manager().getTools());
            // Tools map to definitions: 20.2.5 to 20.2.5 and fully supported, 20.4.0 to 20.5.0,
            // GNU 9.3.0 to 9.2.0.
            assertEquals(Version.parse("20.2.5"), tools.get(lts).getDefinition().getVersion());
            assertTrue(tools.get(lts).isFullySupported());
            assertEquals(Version.parse("20.5.0"), tools.get(sts).getDefinition().getVersion());
            assertEquals(Version.parse("9.2.0"), tools.get(named).getDefinition().getVersion());
            assertSame(ToolChain.GNU, tools.get(named).getVersion().toolChain);
            // Neither the directory without a version file nor the 16.9.0 tool is among the
            // supported tools.
            assertFalse(tools.containsKey(none) || tools.containsKey(old));
            // The 16.9.0 tool is listed as unsupported, yet still has the 20.5.0 definition.
            AToolDescriptor unsupported = byLocation(manager().getUnsupportedTools()).get(old);
            assertFalse(unsupported.isSupported());
            assertEquals(Version.parse("20.5.0"), unsupported.getDefinition().getVersion());
        }
        finally
        {
            removeFromDiscoveryPath(root);
        }
        // Removal takes effect without a further rediscover call: the nested 20.2.5 tool is no
        // longer listed.
        assertFalse(byLocation(manager().getTools()).containsKey(lts));
    }

    @Test
    public void supportedToolIsChosenWithinTheToolChain() throws Exception
    {
        File root = TestProducts.tempDir();
        IPath lts = tool(root, "ti-cgt-20.2.5", "ti", "20.2.5.LTS");
        IPath sts = tool(root, "ti-cgt-20.4.0", "ti", "20.4.0");
        IPath gcc = tool(root, "gcc-9.2.1", "gnu", "9.2.1");
        TestProducts.discover(root);
        try
        {
            ExampleToolDiscoveryManager manager = manager();
            // A request for 20.4.0 is an exact match.
            assertEquals(sts, manager.findSupportedTool(Version.parse("20.4.0", ToolChain.TI)).getLocation());
            // nearest newer 20.4.0 / older 20.2.5: none equivalent, the newer one compatible
            assertEquals(sts, manager.findSupportedTool(Version.parse("20.3.0", ToolChain.TI)).getLocation());
            // nearest newer only: equivalent
            assertEquals(lts, manager.findSupportedTool(Version.parse("20.2.0", ToolChain.TI)).getLocation());
            // the GNU tool of the same version is never chosen for TI: the last resort is the nearest newer TI tool
            assertEquals(lts, manager.findSupportedTool(Version.parse("9.2.1", ToolChain.TI)).getLocation());
            // For GNU, 9.2.0 is requested and the 9.2.1 tool is chosen.
            assertEquals(gcc, manager.findSupportedTool(Version.parse("9.2.0", ToolChain.GNU)).getLocation());
            // Both TI tools here, 20.2.5 and 20.4.0, are older than 20.6.0, so no tool is found.
            assertNull(manager.findSupportedTool(Version.parse("20.6.0", ToolChain.TI)));
            // The highest version is that of the tools themselves, 20.4.0, not of their 20.5.0
            // definition.
            assertEquals(Version.parse("20.4.0", ToolChain.TI), manager.getHighestAvailableToolVersion(ToolChain.TI));
            assertEquals(Version.parse("9.2.1", ToolChain.GNU), manager.getHighestAvailableToolVersion(ToolChain.GNU));
        }
        finally
        {
            removeFromDiscoveryPath(root);
        }
    }

    @Test
    public void sameVersionInTwoToolChainsGivesEachItsOwnTool() throws Exception
    {
        File root = TestProducts.tempDir();
        IPath ti = tool(root, "ti-cgt-9.2.0", "ti", "9.2.0");
        // Both tools report 9.2.0, a version with a definition in each tool chain, so each lookup
        // must stay within its own tool chain.
        IPath gcc = tool(root, "gcc-9.2.0", "gnu", "9.2.0");
        TestProducts.discover(root);
        try
        {
            assertEquals(ti, manager().findSupportedTool(Version.parse("9.2.0", ToolChain.TI)).getLocation());
            assertEquals(gcc, manager().findSupportedTool(Version.parse("9.2.0", ToolChain.GNU)).getLocation());
        }
        finally
        {
            // Removing the root keeps these two tools out of the later lookups of other tests.
            removeFromDiscoveryPath(root);
        }
    }
}
