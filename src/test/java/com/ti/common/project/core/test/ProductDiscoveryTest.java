/*
 * Exercises the shared product discovery manager against product directories that TestProducts
 * writes into temporary folders and adds to discovery. The tests cover type and version lookup,
 * owner and export locations, portable paths, the sources of discovery directories and how they
 * persist, best-version matching, broken manifests, and reads that race a refresh. The manager is
 * one instance for the whole JVM, so products found by one test stay visible to later ones. Tests
 * that add discovery sources remove them in finally blocks.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.tools.ADiscoveryManager.PathEntry;
import com.ti.common.project.core.internal.tools.ADiscoveryManager.PathEntryType;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Product discovery through {@link ProductDiscoveryManager#INSTANCE}, with product dirs made in temp dirs. */
@RunWith(EquinoxRunner.class)
public class ProductDiscoveryTest
{
    private static final ProductDiscoveryManager PDM = ProductDiscoveryManager.INSTANCE;

    private static Version v(String version)
    {
        return Version.parse(version);
    }

    private static IPath path(File file)
    {
        return new Path(file.getPath());
    }

    @Test
    public void discoversTypesProductsExportsOwnersAndInstalls() throws Exception
    {
        File root = TestProducts.tempDir();
        // Version 1.0.0 declares a tool location outside its own directory, and 2.0.0 declares a
        // legacy id. Version 2.0.0 also holds two versions of an xdctools sub-product.
        File v1 = TestProducts.write(root, "pdt.sdk", "1.0.0", "toolLocations=../pdt-tools");
        File v2 = TestProducts.write(root, "pdt.sdk", "2.0.0", "legacyIds=pdt.oldsdk");
        new File(v2, "products/xdctools_3_50_00").mkdirs();
        new File(v2, "products/xdctools_3_61_00").mkdirs();
        TestProducts.discover(root);

        // Looking up the legacy id gives the type under its current id.
        IProductType type = PDM.getProductType("pdt.oldsdk");
        assertEquals("pdt.sdk", type.getId());
        // Here the root macro is the id upper-cased, with dots turned into underscores, placed
        // between COM_TI_ and _INSTALL_DIR.
        assertEquals("COM_TI_PDT_SDK_INSTALL_DIR", type.getRootMacroName());
        assertTrue(PDM.getProductTypes().contains(type));
        // Both the products of a type and the descriptor map keyed by version come newest first.
        // The descriptor map drops the queried prefix, so "pdt.sdk" is found under "sdk".
        assertEquals(Arrays.asList(v("2.0.0"), v("1.0.0")),
            PDM.getProducts(type).stream().map(IProduct::getVersion).collect(Collectors.toList()));
        assertEquals(v("2.0.0"), PDM.getHighestAvailableVersion(type));
        assertEquals(Arrays.asList(v("2.0.0"), v("1.0.0")),
            Arrays.asList(PDM.findDiscoveredProductDescriptors("pdt.").get("sdk").keySet().toArray()));

        IProduct p1 = PDM.getProduct(type, v("1.0.0"));
        IProduct p2 = PDM.getProduct(type, v("2.0.0"));
        assertEquals(path(v1), p1.getLocation());
        // The relative tool location "../pdt-tools" of 1.0.0 resolves to root/pdt-tools, so a file
        // below it belongs to 1.0.0.
        assertSame(p1, PDM.findOwnerProduct(path(root).append("pdt-tools/bin/cl")));
        assertSame(p2, PDM.findOwnerProduct(path(v2).append("include")));

        // Of the two xdctools directories, only 3_61_00 is exported. Its macro is the product base
        // name, a double underscore and the upper-cased sub-product name.
        assertEquals(Collections.singletonMap("COM_TI_PDT_SDK__XDCTOOLS", path(v2).append("products/xdctools_3_61_00")),
            p2.getExportLocations());
        assertEquals("COM_TI_PDT_SDK_LIB", ProductDiscoveryManager.generateExportMacroName(p2, "lib", false));
        // A path inside an export location is rewritten against that export's macro, while a
        // relative path is placed under the root macro.
        assertEquals("${COM_TI_PDT_SDK__XDCTOOLS}/packages/a.h",
            ProductDiscoveryManager.toPortablePath(path(v2).append("products/xdctools_3_61_00/packages/a.h"), p2).toString());
        assertEquals("${COM_TI_PDT_SDK_INSTALL_DIR}/include/b.h",
            ProductDiscoveryManager.toPortablePath(new Path("include/b.h"), p2).toString());

        File v3 = TestProducts.write(TestProducts.tempDir(), "pdt.sdk", "3.0.0");
        // install is expected to return false, and the 3.0.0 product must still be found at that
        // directory afterwards.
        assertFalse(PDM.install(path(v3), null));
        assertEquals(path(v3), PDM.getProduct(type, v("3.0.0")).getLocation());
    }

    @Test
    public void discoveryPathEntriesPersistAndBreadcrumbExternalAndTransientDirectoriesTakePart() throws Exception
    {
        // Each product comes from a different source: a directory added to discovery, a breadcrumb
        // file naming a directory with the product two levels down, an extension-site path in a
        // properties file, and the transient search path.
        File added = TestProducts.tempDir();
        TestProducts.write(added, "pdt.path", "1.0.0");
        File breadcrumb = TestProducts.tempDir();
        TestProducts.write(new File(breadcrumb, "a/b"), "pdt.crumb", "1.0.0");
        File site = TestProducts.tempDir();
        TestProducts.write(site, "pdt.site", "1.0.0");
        File transientDir = TestProducts.write(TestProducts.tempDir(), "pdt.transient", "1.0.0");
        File extRef = TestProducts.externalReferenceDir();
        // The breadcrumb and site files go into the external reference directory and are emptied
        // or deleted in finally. The closing refresh then no longer sees their products.
        Files.write(new File(extRef, "TIRex_2").toPath(), ("tirex[TI_PRODUCTS_DIR] = " + breadcrumb).getBytes("UTF-8"));
        File extRefFile = new File(extRef, "pdt.properties");
        Files.write(extRefFile.toPath(), ("extensionSiteDiscoveryPath=" + site).getBytes("UTF-8"));
        PDM.setTransientProductDiscoverySearchPath(Collections.singleton(transientDir));
        try
        {
            TestProducts.discover(added);
            for (String id : new String[] { "pdt.path", "pdt.crumb", "pdt.site", "pdt.transient" })
                assertNotNull(id, PDM.getProductType(id));
            String key = ProductDiscoveryManager.class.getName();
            // The added directory is persisted in the IDE settings under the manager's class name
            // plus a suffix.
            assertTrue(CommonCorePlugin.getDefault().getIDEServices().getSetting(key + ".TOOL_DISCOVERY_PATH").contains(added.getPath()));

            Set<PathEntry> entry = Collections.singleton(new PathEntry(path(added), PathEntryType.DIRECTORY));
            // An inactive entry hides its products on the next refresh, and the inactive list is
            // stored in the plug-in preferences. Passing null clears the list again.
            PDM.setInactiveDiscoveryPathEntries(entry);
            PDM.refresh(null);
            assertNull(PDM.getProductType("pdt.path"));
            assertTrue(CommonProjectCorePreferences.get(key + ".INACTIVE_TOOL_DISCOVERY_PATH_ENTRIES").contains(added.getPath()));
            PDM.setInactiveDiscoveryPathEntries(null);

            // Removing the entry drops its products without a refresh. Resetting the discovery
            // path drops re-added ones and clears the stored setting.
            PDM.removeFromDiscoveryPath(entry, null);
            assertNull(PDM.getProductType("pdt.path"));
            TestProducts.discover(added);
            assertNotNull(PDM.getProductType("pdt.path"));
            PDM.resetDiscoveryPath(null);
            assertNull(PDM.getProductType("pdt.path"));
            assertNull(CommonCorePlugin.getDefault().getIDEServices().getSetting(key + ".TOOL_DISCOVERY_PATH"));
        }
        finally
        {
            PDM.setTransientProductDiscoverySearchPath(null);
            Files.write(new File(extRef, "TIRex_2").toPath(), new byte[0]);
            extRefFile.delete();
        }
        PDM.refresh(null);
        assertNull(PDM.getProductType("pdt.transient"));
        assertNull(PDM.getProductType("pdt.crumb"));
    }

    @Test
    public void bestVersionIsExactThenEquivalentThenCompatibleThenNewer() throws Exception
    {
        File root = TestProducts.tempDir();
        for (String version : new String[] { "2.1.0", "2.3.0", "3.0.0" })
            TestProducts.write(root, "pdt.best", version);
        TestProducts.discover(root);
        IProductType type = PDM.getProductType("pdt.best");

        // nearest newer 2.3.0 and older 2.1.0: the equivalent one wins over the compatible newer one
        assertEquals(v("2.1.0"), PDM.getProduct(type, v("2.1.5")).getVersion());
        // nearest newer 3.0.0 and older 2.3.0: only the older one is compatible
        assertEquals(v("2.3.0"), PDM.getProduct(type, v("2.5.0")).getVersion());
        // older than all: the nearest newer; newer than all: none
        assertEquals(v("2.1.0"), PDM.getProduct(type, v("1.0.0")).getVersion());
        assertNull(PDM.getProduct(type, v("4.0.0")));
    }

    @Test
    public void directoryWithoutManifestGivesNoProductAndManifestProblemsReachTheProduct() throws Exception
    {
        File root = TestProducts.tempDir();
        // A directory holding only a license file is still put on the search path but must own no
        // product.
        File plain = new File(root, "plain");
        plain.mkdirs();
        Files.write(new File(plain, "LICENSE.txt").toPath(), new byte[0]);
        // The manifest has an unparsable version and a location that does not exist. The product's
        // error text must name both, and that text also serves as the assertion message.
        TestProducts.write(root, "pdt.bad", "1.x", "location=gone");
        TestProducts.discover(root);

        assertTrue(PDM.getProductDiscoverySearchPath().contains(plain));
        assertNull(PDM.findOwnerProduct(path(plain)));
        IProduct bad = PDM.getProducts(PDM.getProductType("pdt.bad")).iterator().next();
        assertTrue(bad.getError(), bad.getError().contains("1.x") && bad.getError().contains("gone"));
    }

    @Test
    public void queriesDuringARefreshSeeTheWholeIndex() throws Exception
    {
        File root = TestProducts.tempDir();
        for (int i = 0; i < 20; i++)
            TestProducts.write(root, "pdt.busy" + i, "1.0.0");
        TestProducts.discover(root);
        // One thread refreshes 50 times while this thread reads the index in a loop. Every read
        // must see all 20 types, so a refresh may never expose a half-built index. The loop may
        // run zero times if the refresher finishes first.
        Thread refresher = new Thread(() -> { for (int i = 0; i < 50; i++) PDM.refresh(null); });
        refresher.start();
        while (refresher.isAlive())
            assertEquals(20, PDM.findDiscoveredProductDescriptors("pdt.busy").size());
        refresher.join();
    }
}
