package com.ti.common.project.core.internal.settings;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.IProjectCoreDelegateFactory;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The TI settings of one build configuration (output type, endianness, output format, products, linker command
 * file, runtime support library, link order, project dependencies). One instance per configuration is handed out by
 * {@link com.ti.common.project.core.internal.tools.IToolChainPropertyProvider#getConfigurationSettings()};
 * {@link IConfigurationSettingsContributor}s take part in reading and changing them.
 */
public abstract class AConfigurationSettings
{
    // ******** Types ********
    //
    /**
     * Names the configuration of a referenced project that a configuration depends on.
     */
    public static final class ConfigurationReference
    {
        /** The referenced project's active configuration, whichever it is. */
        public static final ConfigurationReference ACTIVE = new ConfigurationReference(null);

        /** The id of the referenced configuration, <code>null</code> for {@link #ACTIVE}. */
        public final String configurationId;

        public ConfigurationReference(String configurationId)
        {
            this.configurationId = configurationId;
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof ConfigurationReference
                && Objects.equals(configurationId, ((ConfigurationReference)obj).configurationId);
        }

        @Override
        public int hashCode()
        {
            return Objects.hashCode(configurationId);
        }
    }

    /**
     * What one product exports for use by the configurations that reference it: include path, library path,
     * libraries and symbols.
     */
    public static final class ProductExports
    {
        private final Set<String> includePath;
        private final Set<String> libraryPath;
        private final Set<String> libraries;
        private final Set<String> symbols;

        public ProductExports(Set<String> includePath, Set<String> libraryPath, Set<String> libraries,
            Set<String> symbols)
        {
            this.includePath = includePath;
            this.libraryPath = libraryPath;
            this.libraries = libraries;
            this.symbols = symbols;
        }

        public Set<String> getIncludePath()
        {
            return includePath;
        }

        public Set<String> getLibraryPath()
        {
            return libraryPath;
        }

        public Set<String> getLibraries()
        {
            return libraries;
        }

        public Set<String> getSymbols()
        {
            return symbols;
        }
    }

    private List<IConfigurationSettingsContributor> contributors;

    // ******** Public Methods ********
    //
    /**
     * Returns the contributors that the contributed delegate factories give for these settings, created on first use.
     */
    protected synchronized List<IConfigurationSettingsContributor> getContributors()
    {
        if (contributors == null)
        {
            contributors = new ArrayList<IConfigurationSettingsContributor>();
            for (IProjectCoreDelegateFactory factory : CommonProjectCorePlugin.getDefault().getDelegateFactories())
            {
                IConfigurationSettingsContributor contributor = factory.getConfigurationSettingsContributor(this);
                if (contributor != null)
                {
                    contributors.add(contributor);
                }
            }
        }
        return contributors;
    }

    /**
     * Returns the configuration these settings belong to.
     */
    public abstract IConfiguration getConfiguration();

    /**
     * Copies the settings not covered elsewhere by the configuration initializer from another configuration.
     */
    public abstract void copyRemainingSettingsFrom(IConfiguration source) throws CoreException;

    public abstract OutputTypeReference getOutputType();

    public abstract void setOutputType(OutputTypeReference outputType);

    public abstract ICommonTypes.Endianness getEndianness();

    public abstract ICommonTypes.OutputFormat getOutputFormat();

    /**
     * Returns the absolute linker command file, or <code>null</code>.
     */
    public abstract IPath getLinkerCommandFile();

    /**
     * Returns the absolute runtime support library needed for linking, or <code>null</code>.
     */
    public abstract IPath getRuntimeSupportLibrary();

    /**
     * Returns the link order: library search paths (starting with '-') or source files, libraries, object files
     * and link order list files.
     */
    public abstract List<String> getLinkOrder();

    public abstract void setLinkOrder(List<String> linkOrder);

    /**
     * Returns the projects this configuration depends on and which of their configurations, in order. The map is a
     * copy the caller may change.
     */
    public abstract Map<IProject, ConfigurationReference> getDependencies();

    /**
     * Replaces all dependencies; <code>null</code> or empty means none.
     */
    public abstract void setDependencies(Map<IProject, ConfigurationReference> dependencies);

    /**
     * Returns the products set on this configuration itself.
     */
    public abstract Set<ProductReference> getOwnProducts();

    /**
     * Returns the products in effect for this configuration, as a copy the caller may change.
     */
    public abstract Set<ProductReference> getProducts();

    /**
     * Returns the product of the given type in effect for this configuration, or <code>null</code>.
     */
    public abstract ProductReference getProduct(String typeId);

    /**
     * Replaces the products of this configuration.
     *
     * @return <code>true</code> if the products changed
     */
    public abstract boolean setProducts(Set<ProductReference> products);

    public abstract void addProduct(IProduct product);

    public abstract void addProduct(IProductType productType, Version productVersion);

    /**
     * Returns where the sources of this configuration's products are looked up, or <code>null</code>.
     */
    public abstract Set<IPath> getProductSourceLookupPath();

    /**
     * Returns the exports of the products this configuration uses, keyed by the id of the exporting product.
     */
    public abstract Map<String, ProductExports> getInheritedProductExports();
}
