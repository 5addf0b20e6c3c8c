/*
 * Holds one in-memory settings object per build configuration, found or created through a static
 * registry. Its public fields for device, format, tool version and paths are read and written
 * directly by other code. Copying from another configuration takes only those device and
 * tool-chain fields. Output type, link order, dependencies and products live behind accessors, and
 * the link-order and dependency setters copy their input. The product source lookup path merges
 * this object's own entries with those of each contributor the base class supplies.
 */
package com.ti.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.settings.IConfigurationSettingsContributor;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * The caller's configuration settings: kept in memory, one instance per configuration, with the device and tool-chain
 * attributes the example's tool-chain property provider answers from.
 */
public class ExampleConfigurationSettings extends AConfigurationSettings
{
    /**
     * Keyed by the configuration object. Entries are never removed, so a configuration keeps the
     * same settings object for as long as the class is loaded.
     */
    private static final Map<IConfiguration, ExampleConfigurationSettings> ALL = new HashMap<IConfiguration, ExampleConfigurationSettings>();

    /**
     * Synchronized, so concurrent requests for one configuration get a single instance. The first
     * request creates it with the field defaults below.
     */
    public static synchronized ExampleConfigurationSettings of(IConfiguration configuration)
    {
        return ALL.computeIfAbsent(configuration, ExampleConfigurationSettings::new);
    }

    private final IConfiguration configuration;
    public ICommonTypes.DeviceFamily deviceFamily = ICommonTypes.DeviceFamily.MSP430;
    public ICommonTypes.DeviceVariant deviceVariant = ICommonTypes.DeviceVariant.MSP430;
    /**
     * Every new instance starts with these defaults until a copy or a direct assignment replaces
     * them.
     */
    public String deviceId = "MSP430F5529";
    public String devicePartNumber = "MSP430F5529";
    public ICommonTypes.Endianness endianness = ICommonTypes.Endianness.LITTLE;
    public ICommonTypes.OutputFormat outputFormat = ICommonTypes.OutputFormat.ELF;
    /**
     * Parsed for each new instance from a fixed version string, together with its tool-chain kind.
     */
    public Version toolVersion = Version.parse("20.2.5.LTS", ICommonTypes.ToolChain.TI);
    public OutputTypeReference outputType;
    public IPath linkerCommandFile;
    public IPath runtimeSupportLibrary;
    public final Set<IPath> productSourceLookupPath = new LinkedHashSet<IPath>();
    public final Map<String, ProductExports> inheritedProductExports = new LinkedHashMap<String, ProductExports>();
    private List<String> linkOrder = new ArrayList<String>();
    private Map<IProject, ConfigurationReference> dependencies = new LinkedHashMap<IProject, ConfigurationReference>();
    private final Set<ProductReference> products = new LinkedHashSet<ProductReference>();

    private ExampleConfigurationSettings(IConfiguration configuration)
    {
        this.configuration = configuration;
    }

    @Override
    public IConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    public void copyRemainingSettingsFrom(IConfiguration source)
    {
        // Creates the source's settings with default values if none exist yet. Copying from a
        // configuration not seen before therefore resets these fields to their defaults.
        ExampleConfigurationSettings s = of(source);
        // Only device and tool-chain attributes are copied. Output type, link order, dependencies,
        // products, and the lookup-path and export collections of this instance stay as they are.
        deviceFamily = s.deviceFamily;
        deviceVariant = s.deviceVariant;
        deviceId = s.deviceId;
        devicePartNumber = s.devicePartNumber;
        endianness = s.endianness;
        outputFormat = s.outputFormat;
        toolVersion = s.toolVersion;
        linkerCommandFile = s.linkerCommandFile;
        runtimeSupportLibrary = s.runtimeSupportLibrary;
    }

    @Override
    public OutputTypeReference getOutputType()
    {
        return outputType;
    }

    @Override
    public void setOutputType(OutputTypeReference outputType)
    {
        this.outputType = outputType;
    }

    @Override
    public ICommonTypes.Endianness getEndianness()
    {
        return endianness;
    }

    @Override
    public ICommonTypes.OutputFormat getOutputFormat()
    {
        return outputFormat;
    }

    @Override
    public IPath getLinkerCommandFile()
    {
        return linkerCommandFile;
    }

    @Override
    public IPath getRuntimeSupportLibrary()
    {
        return runtimeSupportLibrary;
    }

    @Override
    public List<String> getLinkOrder()
    {
        // Returns the live list, so changes made by the caller reach these settings. The setter,
        // by contrast, stores a copy.
        return linkOrder;
    }

    @Override
    public void setLinkOrder(List<String> linkOrder)
    {
        // Copies the argument, so later changes to the caller's list do not reach these settings.
        this.linkOrder = new ArrayList<String>(linkOrder);
    }

    @Override
    public Map<IProject, ConfigurationReference> getDependencies()
    {
        return dependencies;
    }

    @Override
    public void setDependencies(Map<IProject, ConfigurationReference> dependencies)
    {
        this.dependencies = new LinkedHashMap<IProject, ConfigurationReference>(dependencies);
    }

    @Override
    public Set<ProductReference> getOwnProducts()
    {
        // Returns the live set that setProducts and addProduct change in place, unlike
        // getProducts, which returns a copy.
        return products;
    }

    @Override
    public Set<ProductReference> getProducts()
    {
        return new LinkedHashSet<ProductReference>(products);
    }

    @Override
    public ProductReference getProduct(String typeId)
    {
        // Returns the first product, in insertion order, whose type id matches, or null when none
        // matches.
        for (ProductReference product : products)
            if (product.typeId.equals(typeId))
                return product;
        return null;
    }

    @Override
    public boolean setProducts(Set<ProductReference> products)
    {
        // Compares before replacing, so true means the new contents differ. The contents are
        // replaced in place, so the set object returned by getOwnProducts stays the same.
        boolean changed = !this.products.equals(products);
        this.products.clear();
        this.products.addAll(products);
        return changed;
    }

    @Override
    public void addProduct(IProduct product)
    {
        products.add(new ProductReference(product));
    }

    @Override
    public void addProduct(IProductType productType, Version productVersion)
    {
        products.add(new ProductReference(productType.getId(), productVersion));
    }

    @Override
    public Set<IPath> getProductSourceLookupPath()
    {
        // Starts from this instance's own entries, then adds each contributor's entries in turn. A
        // null contributor path is skipped, and duplicate entries collapse in the linked set.
        Set<IPath> path = new LinkedHashSet<IPath>(productSourceLookupPath);
        for (IConfigurationSettingsContributor contributor : getContributors())
            if (contributor.getProductSourceLookupPath() != null)
                path.addAll(contributor.getProductSourceLookupPath());
        return path;
    }

    @Override
    public Map<String, ProductExports> getInheritedProductExports()
    {
        return inheritedProductExports;
    }
}
