package com.ti.common.project.core.test;

import com.ti.common.core.internal.ExternalReferenceParser;
import com.ti.common.project.core.products.ProductDiscoveryManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.core.runtime.Path;

/** Test products: directories with a product manifest, put on the product discovery path. */
final class TestProducts
{
    private TestProducts()
    {
    }

    /**
     * Writes a product directory {@code <parent>/<id>_<version>} holding a {@code product.properties} manifest with
     * the given extra lines (e.g. {@code "export.LIB=lib"}) and an {@code include} sub-directory.
     */
    static File write(File parent, String id, String version, String... lines) throws IOException
    {
        // The directory is named id_version, e.g. "com.ti.example.sdk_2.1.0".
        File dir = new File(parent, id + "_" + version);
        new File(dir, "include").mkdirs();
        // Extra lines get the "product.1." prefix, so callers pass bare keys: "export.LIB=lib"
        // becomes "product.1.export.LIB=lib".
        StringBuilder text = new StringBuilder("product.1.id=" + id + "\nproduct.1.name=" + id + "\nproduct.1.version=" + version + "\n");
        for (String line : lines)
            text.append("product.1.").append(line).append('\n');
        // The manifest is written as UTF-8, replacing any manifest already there.
        Files.write(new File(dir, "product.properties").toPath(), text.toString().getBytes("UTF-8"));
        return dir;
    }

    /** Creates a new temporary directory (canonical). */
    static File tempDir() throws IOException
    {
        // Made canonical so that test paths compare equal with discovered locations even when the
        // temp root is a symbolic link.
        return Files.createTempDirectory("products").toFile().getCanonicalFile();
    }

    /**
     * Returns the external-reference directory (it holds the TIRex breadcrumb file and the external reference
     * files): a temporary directory, set once per run as the stand-in's system property.
     */
    static synchronized File externalReferenceDir() throws IOException
    {
        // The first caller creates the directory and records it in the property. Later callers
        // reuse it; the method is synchronized so that only one directory is ever made.
        String dir = System.getProperty(ExternalReferenceParser.PROP__EXTERNAL_REFERENCE_DIR);
        if (dir == null)
            System.setProperty(ExternalReferenceParser.PROP__EXTERNAL_REFERENCE_DIR, dir = tempDir().getPath());
        return new File(dir);
    }

    /** Adds the directory to the product discovery path and rediscovers. */
    static void discover(File dir)
    {
        ProductDiscoveryManager.INSTANCE.addToDiscoveryPath(Collections.singleton(new Path(dir.getAbsolutePath())), null);
        // Callers look products up right after this returns, so rediscovery follows the path
        // change here.
        ProductDiscoveryManager.INSTANCE.rediscover(null, true);
    }
}
