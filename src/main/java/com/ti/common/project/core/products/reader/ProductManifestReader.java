package com.ti.common.project.core.products.reader;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductReference;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Reads product manifests. A directory's manifest is its file {@value #MANIFEST_FILE_NAME}, a
 * {@link java.util.Properties} file (UTF-8). Lists are separated by ";"; relative locations are taken from the
 * manifest's directory ({@code searchPath}, {@code location}) or from the product's location (tool, docs, help and
 * export locations); the compiler and linker entries are kept as written (they may hold macros).
 * <ul>
 * <li>{@code searchPath}: further directories to search for products and tools;</li>
 * <li>{@code installable}: "true" if the directory holds a product package that a discovery participant installs;</li>
 * <li>{@code product.<label>.<key>}: one product per label that has an {@code id}; the keys are {@code id},
 * {@code name}, {@code version}, {@code location} (default "."), {@code secondary} ("true"/"false"),
 * {@code rootMacroName}, the lists {@code deprecatedRootMacroNames}, {@code legacyIds}, {@code toolLocations},
 * {@code compilerIncludePath}, {@code compilerSymbols}, {@code linkerLibraryPath}, {@code linkerLibraries},
 * {@code docsLocations}, {@code helpTocFiles} (with {@code primaryHelpTocFile} marking the primary one) and
 * {@code dependencies} ({@code typeId[:version]} each), and the entries {@code export.<NAME>},
 * {@code deprecatedExport.<NAME>} (locations) and {@code property.<key>}.</li>
 * </ul>
 * A bad version (of the product or of a dependency) or a missing location becomes the product's error status.
 */
public final class ProductManifestReader
{
    private static final String MANIFEST_FILE_NAME = "product.properties"; //$NON-NLS-1$

    public static final ProductManifestReader INSTANCE = new ProductManifestReader();

    /**
     * A product manifest reader delegate, handed in by a delegate factory; it has no members.
     */
    public interface IDelegate
    {
    }

    /**
     * The content of a product manifest.
     */
    public static class ProductManifest
    {
        private final List<ProductDescriptor> products = new ArrayList<ProductDescriptor>();
        /**
         * Order of declaration is kept, and duplicates are dropped after canonical resolution, so
         * "a" and "./a" count once.
         */
        private final Set<File> searchPath = new LinkedHashSet<File>();

        public Collection<ProductDescriptor> getProducts()
        {
            return products;
        }

        public Collection<File> getSearchPath()
        {
            return searchPath;
        }
    }

    private ProductManifestReader()
    {
    }

    /**
     * Reads the manifest of a directory.
     *
     * @return the manifest, null if the directory has none or it declares neither products nor a search path
     */
    public ProductManifest readManifest(File dir)
    {
        Properties manifestProperties = load(dir);
        if (manifestProperties == null)
            return null;

        ProductManifest manifest = new ProductManifest();
        // searchPath entries are resolved from the manifest's directory, not from any product
        // location.
        for (String entry : list(manifestProperties.getProperty("searchPath"))) //$NON-NLS-1$
            manifest.searchPath.add(resolve(dir, entry).toFile());

        // The TreeSet orders products by label instead of by Properties hash order. A label has no
        // dots: "product.sdk.id" gives the prefix "product.sdk.", which keeps its trailing dot.
        Set<String> prefixes = new TreeSet<String>();
        for (String key : manifestProperties.stringPropertyNames())
        {
            if (key.matches("product\\.[^.]+\\.id")) //$NON-NLS-1$
                prefixes.add(key.substring(0, key.length() - "id".length())); //$NON-NLS-1$
        }
        for (String prefix : prefixes)
            manifest.products.add(readProduct(dir, manifestProperties, prefix));

        // A readable manifest that declares neither products nor a search path is reported the
        // same as no manifest.
        return manifest.products.isEmpty() && manifest.searchPath.isEmpty() ? null : manifest;
    }

    /**
     * Returns true if the directory's manifest says it holds an installable product package.
     */
    public boolean isInstallableProduct(File dir)
    {
        Properties manifestProperties = load(dir);
        // Only "true", in any case, counts. A missing or unreadable manifest gives false.
        return manifestProperties != null && Boolean.parseBoolean(manifestProperties.getProperty("installable")); //$NON-NLS-1$
    }

    private static Properties load(File dir)
    {
        File file = new File(dir, MANIFEST_FILE_NAME);
        // A directory without a manifest is not an error and is not logged.
        if (!file.isFile())
            return null;

        Properties manifestProperties = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath()))
        {
            manifestProperties.load(in);
            return manifestProperties;
        }
        catch (IOException | IllegalArgumentException x)
        {
            CommonProjectCorePlugin.log("Cannot read product manifest " + file, x); //$NON-NLS-1$
            return null;
        }
    }

    private static ProductDescriptor readProduct(File dir, Properties p, String prefix)
    {
        List<String> problems = new ArrayList<String>();

        // ZERO stands in when the version does not parse. The product is still returned, with the
        // message kept for its error status.
        Version version = Version.ZERO;
        try
        {
            version = Version.parse(p.getProperty(prefix + "version")); //$NON-NLS-1$
        }
        catch (IllegalArgumentException x)
        {
            problems.add(x.getMessage());
        }
        // The default "." puts the product in the manifest's own directory.
        IPath location = resolve(dir, p.getProperty(prefix + "location", ".")); //$NON-NLS-1$ //$NON-NLS-2$
        File locationDir = location.toFile();
        // A missing location is recorded as a problem but does not stop the descriptor from being
        // built.
        if (!locationDir.isDirectory())
            problems.add("Product location not found: " + location); //$NON-NLS-1$

        // The id is present because the prefix was chosen by its id key. The name may be null.
        ProductDescriptor pd = new ProductDescriptor(p.getProperty(prefix + "id").trim(), p.getProperty(prefix + "name"), version, location); //$NON-NLS-1$ //$NON-NLS-2$
        pd.isSecondary = Boolean.parseBoolean(p.getProperty(prefix + "secondary")); //$NON-NLS-1$
        pd.rootMacroName = p.getProperty(prefix + "rootMacroName"); //$NON-NLS-1$
        pd.deprecatedRootMacroNames.addAll(list(p.getProperty(prefix + "deprecatedRootMacroNames"))); //$NON-NLS-1$
        pd.legacyIds.addAll(list(p.getProperty(prefix + "legacyIds"))); //$NON-NLS-1$
        pd.compilerIncludePath.addAll(list(p.getProperty(prefix + "compilerIncludePath"))); //$NON-NLS-1$
        pd.compilerSymbols.addAll(list(p.getProperty(prefix + "compilerSymbols"))); //$NON-NLS-1$
        pd.linkerLibraryPath.addAll(list(p.getProperty(prefix + "linkerLibraryPath"))); //$NON-NLS-1$
        pd.linkerLibraries.addAll(list(p.getProperty(prefix + "linkerLibraries"))); //$NON-NLS-1$
        // Tool, docs and help locations are resolved from the product location, not from the
        // manifest's directory.
        for (String entry : list(p.getProperty(prefix + "toolLocations"))) //$NON-NLS-1$
            pd.toolLocations.add(resolve(locationDir, entry));
        for (String entry : list(p.getProperty(prefix + "docsLocations"))) //$NON-NLS-1$
            pd.docsLocations.add(resolve(locationDir, entry));
        // The primary file is compared with the trimmed list entry as written, before resolution.
        // "doc/toc.xml" and "./doc/toc.xml" therefore do not match.
        String primaryHelpTocFile = p.getProperty(prefix + "primaryHelpTocFile", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
        for (String entry : list(p.getProperty(prefix + "helpTocFiles"))) //$NON-NLS-1$
            pd.helpTocFiles.add(new IProduct.HelpTocFileDescriptor(resolve(locationDir, entry), entry.equals(primaryHelpTocFile)));

        for (String entry : list(p.getProperty(prefix + "dependencies"))) //$NON-NLS-1$
        {
            // Only the first ":" splits: "com.x:1.2" gives id "com.x" and version "1.2". An entry
            // without ":" passes null as the version.
            String[] tokens = entry.split(":", 2); //$NON-NLS-1$
            try
            {
                pd.dependencies.add(new ProductReference(tokens[0].trim(), Version.parse(tokens.length == 2 ? tokens[1] : null)));
            }
            catch (IllegalArgumentException x)
            {
                problems.add(x.getMessage());
            }
        }

        // Keys are sorted, so export locations keep alphabetical order by name.
        for (String key : new TreeSet<String>(p.stringPropertyNames()))
        {
            String value = p.getProperty(key);
            if (key.startsWith(prefix + "export.")) //$NON-NLS-1$
            {
                // exportLocations stays null for a product without any export entry.
                if (pd.exportLocations == null)
                    pd.exportLocations = new LinkedHashMap<String, IPath>();
                // Export and deprecated export values are trimmed before resolution. Property
                // values are stored as written.
                pd.exportLocations.put(key.substring((prefix + "export.").length()), resolve(locationDir, value.trim())); //$NON-NLS-1$
            }
            else if (key.startsWith(prefix + "deprecatedExport.")) //$NON-NLS-1$
                pd.deprecatedExportLocations.put(key.substring((prefix + "deprecatedExport.").length()), resolve(locationDir, value.trim())); //$NON-NLS-1$
            else if (key.startsWith(prefix + "property.")) //$NON-NLS-1$
                pd.properties.put(key.substring((prefix + "property.").length()), value); //$NON-NLS-1$
        }

        // All problems are joined into one error status. Without problems, the descriptor's status
        // is left untouched.
        if (!problems.isEmpty())
            pd.status = new Status(IStatus.ERROR, CommonProjectCorePlugin.PLUGIN_ID, String.join("; ", problems)); //$NON-NLS-1$
        return pd;
    }

    /**
     * Splits a ";"-separated list, dropping blank entries; null gives an empty list.
     */
    private static List<String> list(String value)
    {
        List<String> entries = new ArrayList<String>();
        // Entries are trimmed and blanks dropped: "a;;b ; " gives [a, b].
        for (String entry : value == null ? new String[0] : value.split(";")) //$NON-NLS-1$
        {
            if (!entry.trim().isEmpty())
                entries.add(entry.trim());
        }
        return entries;
    }

    /**
     * Returns the canonical location of a path, relative paths taken from the given directory.
     */
    private static IPath resolve(File dir, String path)
    {
        File file = new File(path);
        if (!file.isAbsolute())
            file = new File(dir, path);
        try
        {
            // The canonical path removes ".." and resolves links. When that fails, the absolute
            // path is used as it stands.
            return Path.fromOSString(file.getCanonicalPath());
        }
        catch (IOException x)
        {
            return Path.fromOSString(file.getAbsolutePath());
        }
    }
}
