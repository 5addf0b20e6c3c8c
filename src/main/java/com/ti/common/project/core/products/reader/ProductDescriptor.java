package com.ti.common.project.core.products.reader;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * A product as declared by a product manifest (see {@link ProductManifestReader}). The collections it returns are
 * the descriptor's own, so a discovery participant may modify them before the product is made from it.
 */
public class ProductDescriptor
{
    /** The product type id. */
    public final String id;
    /** The display name, null to use the id. */
    public final String name;
    /** The product version. */
    public final Version version;
    /** The install location of the product. */
    public final IPath location;

    boolean isSecondary;
    String rootMacroName;
    final Set<String> deprecatedRootMacroNames = new LinkedHashSet<String>();
    final Set<String> legacyIds = new LinkedHashSet<String>();
    final Set<IPath> toolLocations = new LinkedHashSet<IPath>();
    final Set<String> compilerSymbols = new LinkedHashSet<String>();
    final Set<String> compilerIncludePath = new LinkedHashSet<String>();
    final Set<String> linkerLibraries = new LinkedHashSet<String>();
    final Set<String> linkerLibraryPath = new LinkedHashSet<String>();
    Map<String, IPath> exportLocations;
    final Map<String, IPath> deprecatedExportLocations = new LinkedHashMap<String, IPath>();
    final Map<String, String> properties = new LinkedHashMap<String, String>();
    final List<IProduct.HelpTocFileDescriptor> helpTocFiles = new ArrayList<IProduct.HelpTocFileDescriptor>();
    final List<IPath> docsLocations = new ArrayList<IPath>();
    final Set<ProductReference> dependencies = new LinkedHashSet<ProductReference>();
    IStatus status;

    ProductDescriptor(String id, String name, Version version, IPath location)
    {
        this.id = id;
        this.name = name;
        this.version = version;
        this.location = location;
    }

    /**
     * Returns true for a descriptor that gives no product type or product of its own (it is only indexed).
     */
    public boolean isSecondary()
    {
        return isSecondary;
    }

    /**
     * Returns the root macro name, null for the name generated from the id.
     */
    public String getRootMacroName()
    {
        return rootMacroName;
    }

    public Set<String> getDeprecatedRootMacroNames()
    {
        return deprecatedRootMacroNames;
    }

    /**
     * Returns the former ids of the product type.
     */
    public Set<String> getLegacyIds()
    {
        return legacyIds;
    }

    public Set<IPath> getToolLocations()
    {
        return toolLocations;
    }

    public Set<String> getCompilerSymbols()
    {
        return compilerSymbols;
    }

    public Set<String> getCompilerIncludePath()
    {
        return compilerIncludePath;
    }

    public Set<String> getLinkerLibraries()
    {
        return linkerLibraries;
    }

    public Set<String> getLinkerLibraryPath()
    {
        return linkerLibraryPath;
    }

    /**
     * Returns the export locations by export name, null if the manifest declares none (they are then discovered in
     * the product's directory).
     */
    public Map<String, IPath> getExportLocations()
    {
        return exportLocations;
    }

    public Map<String, IPath> getDeprecatedExportLocations()
    {
        return deprecatedExportLocations;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public List<IProduct.HelpTocFileDescriptor> getHelpTocFiles()
    {
        return helpTocFiles;
    }

    public List<IPath> getDocsLocations()
    {
        return docsLocations;
    }

    public Set<ProductReference> getDependencies()
    {
        return dependencies;
    }

    /**
     * Returns the problems found in the product's declaration as an error status, null if there are none.
     */
    public IStatus getStatus()
    {
        return status;
    }
}
