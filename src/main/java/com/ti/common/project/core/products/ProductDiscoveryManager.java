package com.ti.common.project.core.products;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.internal.ExternalReferenceParser;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.IProjectCoreDelegateFactory;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.internal.resexplorer.ResourceExplorerBreadcrumbFileReader;
import com.ti.common.project.core.internal.tools.ADiscoveryManager;
import com.ti.common.project.core.products.reader.ProductDescriptor;
import com.ti.common.project.core.products.reader.ProductManifestReader;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.core.variables.ProductPathVariableResolver;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The <code>ProductDiscoveryManager</code> manages product discovery
 * operations. Product discovery is initiated by invoking the
 * {@link #rediscover(IProgressMonitor, boolean)} method, or the
 * {@link #refresh(IProgressMonitor)} method when some other component
 * has knowledge that the set of discovered products has changed. Both
 * operations re-read the declared product manifests; therefore, their
 * use can have performance implications.
 * <p>
 * This class is not intended to be constructed or subclassed. Clients shall
 * obtain the registered, single instance of this type by referencing
 * {@link #INSTANCE}.
 * </p>
 * <p>
 * Because the product discovery process triggers custom code, the
 * {@link #getProductTypes()}, {@link #getProductType(String)},
 * {@link #getProducts(IProductType)}, {@link #getProduct(IProductType, Version)},
 * and {@link #getHighestAvailableVersion(IProductType)} methods may return
 * incomplete results when invoked from the source of an
 * {@link IParticipant} operation. Clients likely to trigger such reentrancy
 * should compensate for the apparent lack of function when executing in
 * such contexts.
 * </p>
 */
public final class ProductDiscoveryManager extends ADiscoveryManager {

    /**
     * Manager instance.
     */
    public final static ProductDiscoveryManager INSTANCE =
            new ProductDiscoveryManager();

    // Participants in product discovery process.
    final private Set<IParticipant> participants =
            new LinkedHashSet<IParticipant>();

    // Discovered product descriptors, organized by product ID.
    // This is possibly re-entrancy dangerous.
    private final Map<String, Map<Version, ProductDescriptor>> discoveredProductDescriptorIndex =
            new HashMap<String, Map<Version, ProductDescriptor>>();

    // Declared product types, organized by product type ID.
    final private Map<String, IProductType> declaredProductTypeIndex =
            new HashMap<String, IProductType>();

    // Declared products, organized by product type.
    private final Map<IProductType, Set<IProduct>> declaredProductIndex =
            new HashMap<IProductType, Set<IProduct>>();

    /**
     * Transient product discovery search path.
     */
    private final Set<File> transientProductDiscoverySearchPath =
            new LinkedHashSet<File>();

    // Denote that declared product discovery is in progress or has
    // completed, so that it is performed only once on demand.
    private boolean isInitializing;
    /**
     * Set after the first discovery attempt, even a failed one. Refresh and rediscover call
     * discovery directly and never set it.
     */
    private boolean isInitialized;

    /**
     * Pluggable product discovery participant interface. Any clients extending
     * the functionality of the product discovery process must implement this
     * interface.
     * <p>
     * Participants are obtained from the registered
     * {@link com.ti.common.project.core.internal.IProjectCoreDelegateFactory}
     * instances through their
     * {@link com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getProductDiscoveryParticipant()}
     * method.
     * </p>
     */
    public interface IParticipant {

        /**
         * Gets the legacy location setting used by this participant.
         * 
         * @return legacy location setting or <code>null</code>
         *  if there is no legacy setting or the legacy setting
         *  is not applicable.
         */
        public Set<String> getLegacyProductDiscoveryPathSetting();

        /**
         * Re-discovers the products of this participant. This method is
         * called by {@link ProductDiscoveryManager#rediscover(IProgressMonitor, boolean)},
         * immediately after this participant's
         * {@link #refresh(IProgressMonitor)} operation.
         * <p>
         * Note that it is not necessary to add the specified progress
         * monitor to the underlying progress monitor registry. Adding it is
         * necessary only if a progress reporter wants to report progress
         * to the progress view.
         * </p>
         * 
         * @param monitor
         *  Reference to progress monitor for long-running operations or
         *  <code>null</code> if progress monitoring is to be ignored.
         * @param inNonIntrusiveMode
         *  Whether rediscovery is to be performed in non-intrusive mode.
         */
        public void rediscover(IProgressMonitor monitor,
                               boolean inNonIntrusiveMode);

        /**
         * Refreshes the set of product types. This method is called
         * by {@link ProductDiscoveryManager#refresh(IProgressMonitor)} and
         * {@link ProductDiscoveryManager#rediscover(IProgressMonitor, boolean)}.
         * <p>
         * Note that it is not necessary to add the specified progress
         * monitor to the underlying progress monitor registry. Adding it is
         * necessary only if a progress reporter wants to report progress
         * to the progress view.
         * </p>
         * 
         * @param monitor
         *  Reference to progress monitor for long-running operations or
         *  <code>null</code> if progress monitoring is to be ignored.
         */
        public void refresh(IProgressMonitor monitor);

        /**
         * Gets the set of existing product types.
         * <p>
         * This method may not return all product types in their
         * complete state when executed from the refresh started in
         * rediscover().
         * </p>
         *
         * @return set of objects, each of which implements
         *  <code>IProductType</code>
         * @see IProductType
         */
        public Set<? extends IProductType> getProductTypes();

        /**
         * Gets a product type identified by the unique product type
         * identifier.
         * 
         * @param id unique product type identifier
         * @return product type corresponding to <code>id</code> or
         *  <code>null</code> if nothing found or the underlying install
         *  may not have been initialized yet.
         * @see IProductType
         */
        public IProductType getProductType(String id);

        /**
         * Finds the products of the specified type.
         * 
         * @param type product type
         * @return set of products which were found, or <code>null</code>
         */
        public Set<? extends IProduct> getProducts(IProductType type);

        /**
         * Finds a product of the specified type and version.
         * 
         * @param productType product type
         * @param version product version
         * @return product corresponding to <code>productType</code> and
         *  <code>version</code>, or <code>null</code> if nothing found.
         * @see IProduct
         */
        public IProduct getProduct(IProductType productType, Version version);

        /**
         * Finds a supported version of the specified product type.
         *
         * @param productType product type
         * @param version product version
         * @return supported version, or <code>null</code> if no such
         *  version is supported.
         */
        public Version findSupportedVersion(IProductType productType,
                                            Version version);

        /**
         * Gets the highest version of available products of the specified
         * type.
         *
         * @param type product type
         * @return highest version of available products, <code>Version.ZERO</code>
         *  if no versions are found, or <code>null</code> if nothing found
         *  or the underlying install may not have been initialized yet.
         */
        public Version getHighestAvailableVersion(IProductType type);
        
        /**
         * Tells participant to resolve the specified products, if possible.
         * The list can contain any number of unresolvable products; these
         * products will be ignored.
         * 
         * @param products products to resolve
         * @return map with keys corresponding to discovered products and values
         *  corresponding to product locations; or <code>null</code> if this
         *  participant cannot resolve any products.
         */
        public Map<ProductReference, File> resolveMissingProducts(Set<ProductReference> products);

        /**
         * Installs the contents of the specified installation directories (with
         * optional installation filters) to the root install location(s).
         * 
         * @param installDirLocations install locations (i.e., directories of product
         *  packages)
         * @param installFilters optional mapping of install directory locations
         *  to filters to determine which files/folders to
         *  install (can be <code>null</code> if all files/folders should
         *  be installed)
         * @param monitor
         *  Reference to progress monitor for long-running operations or
         *  <code>null</code> if progress monitoring is to be ignored.
         * @return whether or not a restart is needed to put installation
         *  into effect
         * @throws CoreException if no installer is available to perform
         *  the installation
         */
        public boolean install(Set<IPath> installDirLocations,
                               Map<IPath, FileFilter> installFilters,
                               IProgressMonitor monitor) throws CoreException;

        /**
         * Uninstalls the specified products.
         * 
         * @param products products to be uninstalled
         * @param monitor
         *  Reference to progress monitor for long-running operations or
         *  <code>null</code> if progress monitoring is to be ignored.
         * @return whether or not a restart is needed to put installation
         *  into effect
         * @throws CoreException if an uninstaller for this product type
         *  is not available
         */
        public boolean uninstall(Set<IProduct> products, IProgressMonitor monitor)
                throws CoreException;
        
        /**
         * Allow the specified participant to post-process the
         * declared product descriptor as it gets discovered. This method
         * is called exclusively
         * <ol> <li>During the internal product descriptor discovery
         *      operation, and</li>
         *  <li>Immediately <i>before</i> the specified descriptor is
         *      indexed internally.</li>
         * </ol>
         * See {@link ProductDescriptor} for more details on product
         * descriptor modification.
         * <p>
         * No specific order of participants should be assumed.
         * </p>
         * 
         * @param descriptor
         *  Declared product descriptor currently being discovered.
         */
        public void postProcessDeclaredProductDescriptor(
                            ProductDescriptor descriptor);

        /**
         * Allow the specified participant to initialize a declared product as
         * it gets discovered. This method is called exclusively
         * <ol> <li>During the internal product descriptor discovery
         *      operation, and</li>
         *  <li>Immediately <i>before</i> the specified product is
         *      indexed internally.</li>
         * </ol>
         * See {@link IProduct.Impl} for more details on product
         * modification.
         * <p>
         * No specific order of participants should be assumed.
         * </p>
         * 
         * @param product
         *  Declared product currently being discovered.
         * @param descriptor
         *  Declared product descriptor corresponding to
         *  <code>product</code>.
         */
        public void initializeDeclaredProduct(IProduct.Impl product,
                                              ProductDescriptor descriptor);

        /**
         * No-op implementation.
         * <p>
         * Clients may extend this class to minimize the number of methods
         * that must be coded to a subset of the methods declared by
         * <code>IParticipant</code>.
         * </p>
         */
        public static class Impl implements IParticipant {

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#getLegacyProductDiscoveryPathSetting()
             */
            @Override
            public Set<String> getLegacyProductDiscoveryPathSetting() {
                // A null result means no legacy setting; the manager skips it.
                return null;
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#rediscover(org.eclipse.core.runtime.IProgressMonitor, boolean)
             */
            @Override
            public void rediscover(IProgressMonitor monitor, boolean inNonIntrusiveMode) {
                // Completing the monitor closes the caller's sub-monitor accounting even for a
                // no-op.
                if (monitor != null) {
                    monitor.done();
                }
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#refresh(org.eclipse.core.runtime.IProgressMonitor)
             */
            @Override
            public void refresh(IProgressMonitor monitor) {
                if (monitor != null) {
                    monitor.done();
                }
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#getProductTypes()
             */
            @Override
            public Set<? extends IProductType> getProductTypes() {
                // This returns an empty set rather than null because the manager adds this result
                // without a null check.
                return Collections.emptySet();
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#getProductType(java.lang.String)
             */
            @Override
            public IProductType getProductType(String id) {
                return null;
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#getProducts(IProductType)
             */
            @Override
            public Set<? extends IProduct> getProducts(IProductType type) {
                return null;
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#getProduct(IProductType, Version)
             */
            @Override
            public IProduct getProduct(IProductType type, Version version) {
                return null;
            }

            /* (non-Javadoc)
             * @see com.ti.common.project.core.products.ProductDiscoveryManager.IParticipant#findSupportedVersion(com.ti.common.project.core.products.IProductType, Version)
             */
            @Override
            public Version findSupportedVersion(IProductType productType,
                                                Version version) {
                return null;
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#getHighestAvailableVersion(IProductType)
             */
            @Override
            public Version getHighestAvailableVersion(IProductType type) {
                return null;
            }
            
            /* (non-Javadoc)
             * @see com.ti.common.project.core.products.ProductDiscoveryManager.IParticipant#resolveMissingProducts(java.util.Set)
             */
            @Override
            public Map<ProductReference, File> resolveMissingProducts(
                                                   Set<ProductReference> products) {
                return null;
            }

            /* (non-Javadoc)
             * @see com.ti.common.project.core.products.ProductDiscoveryManager.IParticipant#install(java.util.Set, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
             */
            @Override
            public boolean install(Set<IPath> installDirLocations,
                                   Map<IPath, FileFilter> installFilters,
                                   IProgressMonitor monitor) throws CoreException {
                if (monitor != null) {
                    monitor.done();
                }
                
                // No installation is done, so no restart is needed.
                return false;
            }

            /* (non-Javadoc)
             * @see com.ti.common.project.core.products.ProductDiscoveryManager.IParticipant#uninstall(java.util.Set, org.eclipse.core.runtime.IProgressMonitor)
             */
            @Override
            public boolean uninstall(Set<IProduct> products,
                                     IProgressMonitor monitor) throws CoreException {
                if (monitor != null) {
                    monitor.done();
                }
                
                return false;
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant#postProcessDeclaredProductDescriptor(com.ti.common.
             * project.core.products.reader.ProductDescriptor)
             */
            @Override
            public void postProcessDeclaredProductDescriptor(ProductDescriptor descriptor) {}

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ti.common.project.core.products.ProductDiscoveryManager.
             * IParticipant
             * #initializeDeclaredProduct(com.ti.common.project.core.products
             * .IProduct.Impl, com.ti.common.project.core.products.reader.ProductDescriptor)
             */
            @Override
            public void initializeDeclaredProduct(IProduct.Impl product,
                                                  ProductDescriptor descriptor) {}
        }

    }

    /**
     * Representation of a product of a specific type and version declared
     * through a product manifest file.
     */
    private static class Product extends IProduct.Impl {

        /**
         * Instantiates a product with the specified product type,
         * version, and location. This constructor is called during the
         * declared product discovery operation for each discovered
         * product descriptor.
         *  
         * @param type product type
         * @param version product version
         * @param location product location
         */
        public Product(IProductType type, Version version, IPath location) {
            super(type, version, location);
        }

        /*
         * (non-Javadoc)
         * @see com.ti.common.project.core.products.IProduct.Impl#requiresInstallation()
         */
        @Override
        public boolean requiresInstallation() {
            // Products built from manifests always report that they need no installation.
            return false;
        }
    }

    /**
     * Representation of a product type.
     */
    private static class ProductType implements IProductType {

        // Unique identifier
        private final String id;

        // Display name
        private final String name;

        // Root macro name.
        private final String rootMacroName;

        // Deprecated root macro names.
        // Lazy-initialized.
        private Set<String> deprecatedRootMacroNames;

        // Contributing product version.
        private Version contributingProductVersion;

        // Legacy IDs.
        // Lazy-initialized.
        private Set<String> legacyIds;

        /**
         * Instantiates a product type with the specified identifier.
         * Until set, the contributing version is <code>Version.ZERO</code>.
         * 
         * @param id product type identifier
         * @param name name, or <code>null</code> to use <code>id</code>
         * @param rootMacroName root macro name, or <code>null</code>, if none
         */
        public ProductType(String id, String name, String rootMacroName) {
            this.id = id;
            this.name = name != null ? name : id;
            // A null name falls back to the ID. A null root macro name falls back to the one
            // generated from the ID, e.g. "a.b" gives "A_B_INSTALL_DIR" before canonicalization.
            this.rootMacroName = rootMacroName != null ?
                                     rootMacroName :
                                     generateProductRootMacroName(id);
        }

        /* (non-Javadoc)
         * @see com.ti.common.project.core.products.IProductType#getId()
         */
        @Override
        public String getId() {
            return this.id;
        }
        
        /* (non-Javadoc)
         * @see com.ti.common.project.core.products.IProductType#getName()
         */
        @Override
        public String getName() {
            return name;
        }
        
        /* (non-Javadoc)
         * @see com.ti.common.project.core.products.IProductType#getRootMacroName()
         */
        @Override
        public String getRootMacroName() {
            return this.rootMacroName;
        }

        /* (non-Javadoc)
         * @see com.ti.common.project.core.products.IProductType#setDeprecatedRootMacroNames(java.util.Set)
         */
        @Override
        public void setDeprecatedRootMacroNames(Set<String> deprecatedRootMacroNames) {
            // The set is stored as given, so the getter's read-only view reflects later changes to
            // the caller's set.
            this.deprecatedRootMacroNames = deprecatedRootMacroNames;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ti.common.project.core.products.IProductType#getDeprecatedRootMacroNames
         * ()
         */
        @Override
        public Set<String> getDeprecatedRootMacroNames() {
            if (this.deprecatedRootMacroNames == null) {
                this.deprecatedRootMacroNames = Collections.emptySet();
            }
            return Collections.unmodifiableSet(deprecatedRootMacroNames);
        }

        /**
         * Sets the contributing product version.
         * 
         * @param version contributing product version
         */
        @Override
        public void setContributingProductVersion(Version version) {
            this.contributingProductVersion = version;
        }

        /* (non-Javadoc)
         * @see com.ti.common.project.core.products.IProductType#getContributingProductVersion()
         */
        @Override
        public Version getContributingProductVersion() {
            // A version never set, or set to null, reads as Version.ZERO. The discovery index
            // compares against it with isOlderThan.
            if (this.contributingProductVersion == null) {
                this.contributingProductVersion = Version.ZERO;
            }
            return this.contributingProductVersion;
        }

        /* (non-Javadoc)
         * @see com.ti.common.project.core.products.IProductType#setLegacyIds(java.util.Set)
         */
        @Override
        public void setLegacyIds(Set<String> legacyIds) {
            this.legacyIds = legacyIds;
        }
        
        /* (non-Javadoc)
         * @see com.ti.common.project.core.products.IProductType#getLegacyIds()
         */
        @Override
        public Set<String> getLegacyIds() {
            if (this.legacyIds == null) {
                this.legacyIds = Collections.emptySet();
            }
            return Collections.unmodifiableSet(legacyIds);
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // This must stay consistent with equals, which compares IDs only.
            return this.id.hashCode();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj == null) {
                return false;
            } else if (!(obj instanceof IProductType)) {
                return false;
            }

            // Any IProductType with the same ID counts as equal, and the discovery index relies on
            // this to move products between type instances. Other implementations must hash their
            // ID the same way for mixed sets and map keys to work.
            IProductType productType = (IProductType) obj;
            return this.id.equals(productType.getId());
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return this.id;
        }
    }

    /**
     * Singleton, restricted constructor.
     */
    private ProductDiscoveryManager() {
        // Participants are collected once, in delegate factory order, when INSTANCE is created, so
        // the plugin must be available then. Factories registered later are not consulted. A
        // participant returned twice is kept once.
        for (IProjectCoreDelegateFactory delegate :
                CommonProjectCorePlugin.getDefault().getDelegateFactories()) {

            IParticipant participant = delegate.getProductDiscoveryParticipant();
            if (participant != null) {
                participants.add(participant);
            }
        }
    }

    /**
     * Initializes the declared products, once.
     */
    synchronized private void initialize() {
        // Runs discovery at most once per instance. A reentrant call on the same thread, such as a
        // participant callback reaching a getter while discovery runs, finds isInitializing set
        // and gets the indices as filled so far. The finally block marks the manager initialized
        // even when discovery throws, so a failed first discovery is not retried until refresh or
        // rediscover runs.
        if (!isInitializing && !isInitialized) {
            this.isInitializing = true;
            try {
                discoverDeclaredProducts(null);
            } finally {
                isInitializing = false;
                isInitialized = true;
            }
        }
    }

    /**
     * Gets a mapping of product IDs to a mapping of versions to discovered
     * product descriptors, whose IDs start with the specified prefix.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     *
     * @param idPrefix product ID prefix
     * @return {@link Map} of {@link String} objects, where the items represent
     *  discovered product IDs without the prefix, to an ordered {@link Map}
     *  of discovered {@link Version} objects, to the corresponding
     *  {@link ProductDescriptor} objects. The result may be empty
     *  if no products were declared.
     */
    public Map<String, Map<Version, ProductDescriptor>> findDiscoveredProductDescriptors(String idPrefix) {
        Map<String, Map<Version, ProductDescriptor>> descriptorMap =
                new LinkedHashMap<String, Map<Version, ProductDescriptor>>();
        for (Map.Entry<String, Map<Version, ProductDescriptor>> e :
                getDiscoveredProductDescriptors().entrySet()) {
            // The prefix must not be null; an empty prefix matches every ID. Example: prefix
            // "a.b." and ID "a.b.c" give the key "c".
            if (e.getKey().startsWith(idPrefix)) {
                // Reverse sort the descriptors such that the highest
                // version is first.
                List<Version> versions_sorted =
                        new LinkedList<Version>(e.getValue().keySet());
                // Versions are put in ascending natural order and then reversed, so the rebuilt
                // map iterates highest first: 1.0, 2.1, 2.0 becomes 2.1, 2.0, 1.0. The outer map's
                // order follows the unordered copy it was read from.
                Collections.sort(versions_sorted);
                Collections.reverse(versions_sorted);
                Map<Version, ProductDescriptor> descriptors_sorted =
                        new LinkedHashMap<Version, ProductDescriptor>();
                for (Version version : versions_sorted) {
                    descriptors_sorted.put(version,
                                           e.getValue().get(version));
                }
                descriptorMap.put(e.getKey().substring(idPrefix.length()),
                                  descriptors_sorted);
            }
        }
        return descriptorMap;
    }

    /**
     * Gets the set of existing product types, in sorted order.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     *
     * @return set of objects, each of which implements
     *  {@link IProductType}
     * @see IProductType
     */
    public Set<IProductType> getProductTypes() {
        List<IProductType> types = new LinkedList<IProductType>();
        types.addAll(getDeclaredProductTypeIndex().values());

        for (IParticipant participant : this.participants) {
            // Participants must not return null here. Unlike the other queries, this result has no
            // null check, which is why Impl returns an empty set.
            types.addAll(participant.getProductTypes());
        }
        Collections.sort(types, IProductType.COMPARATOR);
        // The declared index maps legacy IDs to the same type object, so its values repeat types.
        // This set drops the repeats, and any participant type equal by ID, keeping the first in
        // sorted order.
        return new LinkedHashSet<IProductType>(types);
    }

    /**
     * Gets a product type identified by the unique product type
     * identifier. Declared product types are also indexed by their
     * legacy IDs; for this reason, the retrieved product type
     * ID can be different from the specified <code>id</code>
     * argument.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     * 
     * @param id
     *  Unique product type identifier.
     * @return
     *  Product type corresponding to <code>id</code> or <code>null</code>
     *  if nothing found or the underlying install may not have been
     *  initialized yet.
     * @see IProductType
     */
    public IProductType getProductType(String id) {
        // Declared types shadow participant types with the same ID. Because legacy IDs are keys of
        // the declared index, a legacy ID returns the type declaring it, and that type's getId()
        // differs from the argument.
        IProductType type = getDeclaredProductTypeIndex().get(id);
        if (type != null) {
            return type;
        }

        for (IParticipant participant : this.participants) {
            if ((type = participant.getProductType(id)) != null) {
                return type;
            }
        }

        return null;
    }
    
    /**
     * Attempts to resolve the specified product type identifier.
     * This method will resolve the specified ID to the ID of the associated
     * product type; this can be either the same ID, or the ID of the product
     * type declaring it as a legacy ID. The specified argument is returned
     * if no mapping is found.
     * 
     * @param id unique product type
     * @return resolved product type ID, or <code>id</code> if no
     *  mapping is found
     */
    public String resolveProductTypeId(String id) {
        IProductType type = getProductType(id);
        if (type != null) {
            return type.getId();
        }
        return id;
    }
    
    /**
     * Finds the products of the specified type.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     * <p>
     * If <code>type</code> is not currently managed by the internal
     * product index, this method will attempt to identify a managed
     * type having the same ID.
     * </p>
     * 
     * @param type product type
     * @return set of products which were found or an empty structure
     *  if none found
     */
    public Set<IProduct> getProducts(IProductType type) {
        List<IProduct> products = new LinkedList<IProduct>();

        // Resolve references so that artifacts associated with a type
        // not currently managed by this library are still accessible.
        Set<IProduct> declaredProducts = getDeclaredProductIndex().get(type);
        // The map lookup uses the argument's equals, so a type object from elsewhere with the same
        // ID can miss. The retry uses the type resolved by ID, legacy IDs included. A null type
        // skips the retry and is still passed to every participant.
        if (declaredProducts == null && type != null) {
            declaredProducts = getDeclaredProductIndex().get(getProductType(type.getId()));
        }

        if (declaredProducts != null) {
            products.addAll(declaredProducts);
        }

        for (IParticipant participant : this.participants) {
            Set<? extends IProduct> participantProducts = participant.getProducts(type);
            if (participantProducts != null) {
                products.addAll(participantProducts);
            }
        }
        // Sorting happens before the copy into a LinkedHashSet, so the set keeps comparator order;
        // of products equal to each other, the first is kept.
        Collections.sort(products, IProduct.COMPARATOR);

        return new LinkedHashSet<IProduct>(products);
    }
    
    /**
     * Finds a product of the specified type and version. If no product
     * with the exact version exists, the candidates are narrowed to the
     * nearest newer and the nearest older product; of these, an
     * equivalent, then a compatible version is preferred, followed by
     * the first candidate if it is not older than <code>version</code>.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     * 
     * @param type product type
     * @param version product version
     * @return product corresponding to <code>type</code> and
     *  <code>version</code>, or <code>null</code> if none found or
     *  underlying install is not initialized yet
     * @see IProduct
     */
    public IProduct getProduct(IProductType type, Version version) {
        if (type == null || version == null) {
            return null;
        }

        List<IProduct> products = new LinkedList<IProduct>();

        // Resolve references so that artifacts associated with a type
        // not currently managed by this library are still accessible.
        Set<IProduct> declaredProducts = getDeclaredProductIndex().get(type);
        if (declaredProducts == null && type != null) {
            declaredProducts = getDeclaredProductIndex().get(getProductType(type.getId()));
        }

        if (declaredProducts != null) {
            products.addAll(declaredProducts);
        }

        for (IParticipant participant : this.participants) {
            // Participants are asked for the requested version, so each adds at most one product,
            // while every declared product of the type joins the candidates.
            IProduct product = participant.getProduct(type, version);
            if (product != null) {
                products.add(product);
            }
        }

        if (products.isEmpty()) {
            return null;
        }
        Collections.sort(products, IProduct.COMPARATOR);

        //
        // Attempt to find each match of a product in the order
        // of "closeness" to the requested version.
        //
        // 1. Try to find an exact version match.
        // 2. Narrow the candidates to the nearest newer and the
        //    nearest older version.
        // 3. Try to find an equivalent match among the candidates.
        // 4. Try to find a compatible match among the candidates.
        // 5. Use the first candidate, unless it is older than the
        //    requested version.
        //
        for (IProduct product : products) {
            // When several sources supply the same version, the first in sorted order wins.
            if (product.getVersion().equals(version)) {
                return product;
            }
        }

        // Scenario #2:  Find the nearest newer and the nearest older
        //               product.
        IProduct newerProduct = null;
        IProduct olderProduct = null;
        // This walk relies on IProduct.COMPARATOR putting the highest version first. It stops at
        // the first older product, which leaves newerProduct as the last product not older than
        // the request. Example: sorted 3.0, 2.5, 2.0, 1.0 with a request for 2.2 gives newer 2.5
        // and older 2.0.
        for (IProduct product : products) {
            if (product.getVersion().isOlderThan(version)) {
                olderProduct = product;
                break;
            } else {
                newerProduct = product;
            }
        }
        // The candidate list holds at most two products, the newer one first, so each later
        // scenario prefers it over the older one. The list is never empty here, because every
        // product was either older or assigned to newerProduct.
        products = new LinkedList<IProduct>();
        if (newerProduct != null) {
            products.add(newerProduct);
        }
        if (olderProduct != null) {
            products.add(olderProduct);
        }

        //
        // Scenario #3:  Find the product with an equivalent version.
        //
        for (IProduct product : products) {
            // Every candidate is tried with true before any is tried with false. A true match on
            // the older candidate therefore beats a false match on the newer one.
            if (product.getVersion().isEquivalentTo(version, true)) {
                return product;
            }
        }
        for (IProduct product : products) {
            if (product.getVersion().isEquivalentTo(version, false)) {
                return product;
            }
        }

        //
        // Scenario #4:  Find the product with the compatible
        //               version.
        //
        for (IProduct product : products) {
            if (product.getVersion().isCompatibleWith(version)) {
                return product;
            }
        }

        // Scenario #5:  Use the product with the highest version.
        IProduct highestVersionedProduct = products.iterator().next();
        // Because the newer candidate comes first, this returns it whenever it exists; when only
        // an older candidate remains, the result is null. Example: with products 3.0 and 1.0, a
        // request for 2.0 and no equivalent or compatible match, 3.0 is returned. With only 1.0
        // present, null is returned.
        return highestVersionedProduct.getVersion().isOlderThan(version) ?
                    null : highestVersionedProduct;
    }
    
    /**
     * Finds the product that contains the specified location. For each
     * product, the product's base location is checked first, followed by
     * its declared tool locations; the first product having either as a
     * prefix of <code>location</code> is returned.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     * <p>
     * Note that this method returns the <i>first</i> product
     * found that contains the specified location; a matching product is
     * returned strictly on the basis of the order returned by
     * {@link #getProductTypes()} and {@link #getProducts(IProductType)}.
     * </p>
     * 
     * @param location location
     * @return matching product or <code>null</code> if not found
     */
    public IProduct findOwnerProduct(IPath location) {
        for (IProductType type : this.getProductTypes()) {
            for (IProduct product : this.getProducts(type)) {
                // IPath.isPrefixOf compares whole segments, so /opt/foo is not a prefix of
                // /opt/foobar. Tool locations get their own check because they may lie outside the
                // product location.
                if (product.getLocation().isPrefixOf(location)) {
                    return product;
                }
                for (IPath toolLocation : product.getToolLocations()) {
                    if (toolLocation.isPrefixOf(location)) {
                        return product;
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Gets the highest version of available products of the specified type.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     *
     * @param type product type
     * @return highest version of available products, or <code>Version.ZERO</code>
     *  if no versions are found.
     */
    public Version getHighestAvailableVersion(IProductType type) {
        for (IParticipant participant : this.participants) {
            Version highestVersion =
                participant.getHighestAvailableVersion(type);
            // A participant answering null or Version.ZERO is passed over. The first other answer
            // wins, in participant order, before the declared products are consulted.
            if ((highestVersion != null) &&
                    (highestVersion != Version.ZERO)) {
                return highestVersion;
            }
        }

        // This queries the participants again. Its order puts the highest version first, which the
        // next statement relies on.
        Set<IProduct> products = this.getProducts(type);
        if (!products.isEmpty()) {
            // The first product suffices, since the set of products is
            // sorted.
            return products.iterator().next().getVersion();
        }

        return Version.ZERO;
    }

    @Override
    protected Set<String> getLegacyDiscoveryPathSetting() {
        Set<String> legacySetting = new LinkedHashSet<String>();
        for (IParticipant participant : this.participants) {
            Set<String> setting =
                    participant.getLegacyProductDiscoveryPathSetting();
            if (setting != null) {
                // The result is the union of the participant settings in participant order, with
                // duplicates dropped. A null setting contributes nothing.
                legacySetting.addAll(setting);
            }
        }

        return legacySetting;
    }

    /**
     * Gets the transient product discovery search path.
     * 
     * @return transient product discovery search path
     * @see #setTransientProductDiscoverySearchPath(Set)
     */
    public Set<File> getTransientProductDiscoverySearchPath() {
        // The live set is returned, and changes to it take effect at the next discovery.
        return this.transientProductDiscoverySearchPath;
    }

    /**
     * Sets the transient product discovery search path.
     * 
     * @param searchPath
     *  New search path, or <code>null</code> to clear it.
     */
    public void setTransientProductDiscoverySearchPath(Set<File> searchPath) {
        // The set is cleared before copying, so passing the set returned by the getter leaves it
        // empty.
        this.transientProductDiscoverySearchPath.clear();
        if (searchPath != null) {
            this.transientProductDiscoverySearchPath.addAll(searchPath);
        }
    }

    /**
     * Gets the local product search path, omitting inactive locations.
     *
     * @return product search path
     */
    public Set<File> getProductDiscoverySearchPath() {
        return getProductDiscoverySearchPath(true);
    }

    /**
     * Gets the local product search path. If
     * <code>omitInactiveLocations</code> is specified
     * as <code>true</code>, then inactive discovery path
     * locations are omitted.
     * 
     * @param omitInactiveLocations
     *  Omit inactive locations if <code>true</code>.
     * @return product search path
     */
    public Set<File> getProductDiscoverySearchPath(boolean omitInactiveLocations) {
        Set<File> searchPath = toSearchPath(getProductDiscoveryPath(omitInactiveLocations));
        // Transient entries come after the configured ones and are never filtered as inactive.
        searchPath.addAll(this.transientProductDiscoverySearchPath);
        return searchPath;
    }

    /**
     * Gets the local product discovery path, omitting inactive locations.
     *
     * @return product discovery path
     */
    public Set<IPath> getProductDiscoveryPath() {
        return getProductDiscoveryPath(true);
    }

    /**
     * Gets the local product discovery path, augmented with the
     * external reference and Resource Explorer breadcrumb locations.
     * 
     * @param omitInactiveLocations
     *  Omit inactive locations if <code>true</code>.
     * @return product discovery path
     */
    public Set<IPath> getProductDiscoveryPath(boolean omitInactiveLocations) {
        Set<IPath> productDiscoveryPath = new LinkedHashSet<IPath>();

        // Configured entries are added whether or not the directory exists. The external reference
        // and breadcrumb locations below are added only when they are existing directories.
        for (PathEntry pathEntry : getDiscoveryPath()) {
            productDiscoveryPath.add(pathEntry.path);
        }

        //
        // External reference files are not consulted in cloud mode.
        //
        if (!CommonCorePlugin.inCloudMode()) {
            //
            // Augment with "extensionSiteDiscoveryPath" external reference connection path.
            //
            for (File file : ExternalReferenceParser.getReferenceFiles()) {
                String extensionSiteDiscoveryPath =
                        ExternalReferenceParser.getReferenceFilePropertyValue(file,
                                                                              "extensionSiteDiscoveryPath");
                if (extensionSiteDiscoveryPath == null ||
                        extensionSiteDiscoveryPath.isEmpty()) {
                    continue;
                }

                // Entries are separated by semicolons, and an empty entry is no directory, so it
                // is skipped. Canonical paths let duplicates collapse in the set and let the
                // inactive filter below match them by equality. An entry whose canonical path
                // fails is dropped.
                for (String entry : extensionSiteDiscoveryPath.split(";")) {
                    try {
                        File dir = new File(entry);
                        if (dir.isDirectory()) {
                            productDiscoveryPath.add(Path.fromOSString(dir.getCanonicalPath()));
                        }
                    } catch (IOException e) {}
                }
            }
        }

        //
        // Augment with the "Resource Explorer Breadcrumb" product discovery location.
        //
        for (IPath location : ResourceExplorerBreadcrumbFileReader.INSTANCE.getProductDiscoveryPath()) {
            if (location.toFile().isDirectory()) {
                productDiscoveryPath.add(location);
            }
        }
        
        // The filter covers all three sources, matches by exact path equality, and keeps the
        // original order.
        if (omitInactiveLocations) {
            Set<IPath> inactiveLocations = new HashSet<IPath>();
            for (PathEntry inactivePathEntry : getInactiveDiscoveryPathEntries()) {
                inactiveLocations.add(inactivePathEntry.path);
            }
            Set<IPath> filteredProductDiscoveryPath = new LinkedHashSet<IPath>();
            for (IPath location : productDiscoveryPath) {
                if (!inactiveLocations.contains(location)) {
                    filteredProductDiscoveryPath.add(location);
                }
            }
            productDiscoveryPath = filteredProductDiscoveryPath;
        }
        
        return productDiscoveryPath;
    }

    /**
     * Gets the default discovery path, augmented with the default
     * product install locations.
     * 
     * @return default discovery path
     */
    @Override
    public Set<IPath> getDefaultDiscoveryPath() {
        Set<IPath> defaultPath = new LinkedHashSet<IPath>();
        defaultPath.addAll(super.getDefaultDiscoveryPath());
        // Parent locations come first, and an install location already present is not repeated.
        defaultPath.addAll(getDefaultProductInstallLocations());
        return defaultPath;
    }

    /**
     * Gets the default discovery path of the parent class, without the
     * default product install locations.
     * 
     * @return parent class default discovery path
     */
    public Set<IPath> super_getDefaultDiscoveryPath() {
        // This gives callers the parent's default path without the install locations that this
        // class's override adds.
        return super.getDefaultDiscoveryPath();
    }

    /**
     * Refreshes the discovered products: re-discovers the declared
     * products, refreshes each participant, and refreshes the code
     * generation tool discovery manager. Listeners are notified
     * afterwards.
     * <p>
     * Note that it is not necessary to add the specified progress
     * monitor to the underlying progress monitor registry. Adding it is
     * necessary only if a progress reporter wants to report progress
     * to the progress view.
     * </p>
     * 
     * @param monitor
     *  Reference to progress monitor for long-running operations or
     *  <code>null</code> if progress monitoring is to be ignored.
     */
    @Override
    public void refresh(IProgressMonitor monitor) {
        IProgressMonitor progress = monitor != null ?
                                        monitor :
                                        new NullProgressMonitor();
        // One unit goes to declared products, one to each participant refresh and one to the code
        // generation tools.
        progress.beginTask("", 2 + this.participants.size());
        try {
            //
            // Discover and index the declared products.
            //
            discoverDeclaredProducts(new SubProgressMonitor(progress, 1));

            for (IParticipant participant : this.participants) {
                participant.refresh(new SubProgressMonitor(progress, 1));
            }

            // Refresh the discovered code generation tools too.
            CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory()
                .getCodegenToolDiscoveryManager().refresh(
                        new SubProgressMonitor(progress, 1));
        } finally {
            // Listeners are notified even when a step throws.
            notifyListeners();
            progress.done();
        }
    }

    /**
     * Rediscovers the products: re-discovers the declared products,
     * refreshes and rediscovers each participant, and refreshes the code
     * generation tool discovery manager. Listeners are notified
     * afterwards.
     * 
     * @param monitor
     *  Reference to progress monitor for long-running operations or
     *  <code>null</code> if progress monitoring is to be ignored.
     * @param inNonIntrusiveMode
     *  Whether participants should rediscover in non-intrusive mode.
     */
    @Override
    public void rediscover(IProgressMonitor monitor, boolean inNonIntrusiveMode) {
        IProgressMonitor progress = monitor != null ?
                                        monitor :
                                        new NullProgressMonitor();
        // Declared products and code generation tools, plus refresh and
        // rediscover work units for each participant.
        progress.beginTask("", 2 + 2 * this.participants.size());
        try {
            //
            // Discover and index the declared products.
            //
            discoverDeclaredProducts(new SubProgressMonitor(progress, 1));

            //
            // Refresh and rediscover each participant.
            //
            for (IParticipant participant : this.participants) {
                // Each participant refreshes immediately before it rediscovers, as IParticipant
                // documents.
                participant.refresh(new SubProgressMonitor(progress, 1));
                participant.rediscover(new SubProgressMonitor(progress, 1), inNonIntrusiveMode);
            }

            // Refresh the discovered code generation tools too.
            CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory()
                .getCodegenToolDiscoveryManager().refresh(
                        new SubProgressMonitor(progress, 1));
        } finally {
            notifyListeners();
            progress.done();
        }
    }

    /**
     * Gets a mapping of product IDs to a mapping of versions to discovered
     * product descriptors.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     * 
     * @return a copy, taken between refreshes, of the {@link Map} of {@link String} objects, where the
     *  items represent product IDs discovered on the local system, to
     *  a {@link Map} of discovered {@link Version} objects, to
     *  the corresponding {@link ProductDescriptor} objects.
     */
    synchronized private Map<String, Map<Version, ProductDescriptor>> getDiscoveredProductDescriptors() {
        initialize();
        // This is a shallow copy. The outer map is new, but the per-ID version maps are the ones
        // the index holds. Discovery puts fresh version maps rather than clearing old ones, so a
        // copy taken earlier keeps its contents across a later discovery.
        return new HashMap<String, Map<Version, ProductDescriptor>>(this.discoveredProductDescriptorIndex);
    }

    /**
     * Gets an index of each declared product type.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     * 
     * @return a copy, taken between refreshes, of the {@link Map} of {@link String} objects, where the
     *  items represent product type IDs discovered on the local system
     *  to type references.
     */
    synchronized private Map<String, IProductType> getDeclaredProductTypeIndex() {
        initialize();
        // Legacy IDs are keys too, so the values of this copy can hold the same type object more
        // than once.
        return new HashMap<String, IProductType>(this.declaredProductTypeIndex);
    }

    /**
     * Gets an index of each declared product, organized by product type.
     * <p>
     * This method accesses internal indices and is therefore potentially
     * <i>re-entrancy dangerous</i>. Special care <b>must</b> be taken when
     * using this method in any context for which an implementer of
     * {@link IParticipant} is the source.
     * </p>
     * 
     * @return a copy, taken between refreshes, of the {@link Map} of {@link IProductType} objects, where
     *  the items represent the {@link IProductType} objects of each
     *  declared product, mapped to the set of corresponding
     *  {@link IProduct} objects.
     */
    synchronized private Map<IProductType, Set<IProduct>> getDeclaredProductIndex() {
        initialize();
        // Only the outer map is copied; the product sets are the ones the index holds.
        return new HashMap<IProductType, Set<IProduct>>(this.declaredProductIndex);
    }

    /**
     * Reads the product manifests on the product discovery search path
     * and indexes the declared product descriptors, product types and
     * products.
     * 
     * @param monitor
     *  Reference to progress monitor for long-running operations or
     *  <code>null</code> if progress monitoring is to be ignored.
     */
    synchronized private void discoverDeclaredProducts(IProgressMonitor monitor) {
        IProgressMonitor progress = monitor != null ?
                                        monitor :
                                        new NullProgressMonitor();
        Set<File> productDiscoverySearchPath =
                getProductDiscoverySearchPath();
        // One work unit per search directory, reported after that directory's manifest has been
        // read.
        progress.beginTask("", productDiscoverySearchPath.size());
        try {
            //
            // Read product manifest files found at each local product
            // search directory.
            //
            this.discoveredProductDescriptorIndex.clear();
            this.declaredProductTypeIndex.clear();
            this.declaredProductIndex.clear();

            Set<ProductDescriptor> discoveredProductDescriptors =
                    new LinkedHashSet<ProductDescriptor>();
            // Iteration follows the search path order. That order decides which descriptor wins a
            // duplicate ID and version, and which type is indexed first when contributing versions
            // tie.
            for (File dir : productDiscoverySearchPath) {
                ProductManifestReader.ProductManifest manifest =
                        ProductManifestReader.INSTANCE.readManifest(dir);

                //
                // Index any discovered product descriptors.
                //
                if (manifest != null) {
                    for (ProductDescriptor pd : manifest.getProducts()) {
                        // Pluggable discovered product descriptor post-processing.
                        for (IParticipant participant : this.participants) {
                            participant.postProcessDeclaredProductDescriptor(pd);
                        }

                        discoveredProductDescriptors.add(pd);
                        Map<Version, ProductDescriptor> productDescriptors =
                                this.discoveredProductDescriptorIndex.get(pd.id);
                        if (productDescriptors == null) {
                            productDescriptors =
                                    new HashMap<Version, ProductDescriptor>();
                            this.discoveredProductDescriptorIndex.put(pd.id,
                                                                      productDescriptors);
                        }
                        // The index is keyed by ID, then by version. A later search directory
                        // declaring the same ID and version replaces the earlier descriptor here.
                        // Participant post-processing runs first, so any change a participant
                        // makes to the ID or version decides the keys.
                        productDescriptors.put(pd.version, pd);
                    }
                }

                progress.worked(1);
            }

            // Create product entries from the set of discovered
            // non-secondary descriptors.
            for (ProductDescriptor pd : discoveredProductDescriptors) {
                // Secondary descriptors stay in the descriptor index above but produce no product
                // type and no product.
                if (pd.isSecondary()) {
                    continue;
                }

                ProductType productType =
                        new ProductType(pd.id, pd.name, pd.getRootMacroName());
                productType.setDeprecatedRootMacroNames(pd.getDeprecatedRootMacroNames());
                productType.setContributingProductVersion(pd.version);
                productType.setLegacyIds(pd.getLegacyIds());

                //
                // Index the product type, keeping the one contributed by
                // the highest product version.
                //
                IProductType indexedProductType = getProductType(productType.getId());
                if (indexedProductType == null ||
                        indexedProductType.getContributingProductVersion().isOlderThan(
                                productType.getContributingProductVersion())) {
                    indexedProductType = productType;
                    Set<IProduct> indexedProducts =
                            this.declaredProductIndex.remove(indexedProductType);
                    if (indexedProducts == null) {
                        indexedProducts = new HashSet<IProduct>();
                    }
                    this.declaredProductTypeIndex.put(indexedProductType.getId(),
                                                      indexedProductType);

                    // Index the legacy IDs of the highest version, too.
                    for (String legacyId : indexedProductType.getLegacyIds()) {
                        Set<IProduct> legacyProducts =
                                this.declaredProductIndex.remove(getProductType(legacyId));
                        if (legacyProducts != null) {
                            indexedProducts.addAll(legacyProducts);
                        }
                        this.declaredProductTypeIndex.put(legacyId,
                                                          indexedProductType);
                    }
                    // Add associated products.
                    this.declaredProductIndex.put(indexedProductType,
                                                  indexedProducts);
                }

                // Create a product from the associated type and install location.
                Set<IProduct> indexedProducts =
                        this.declaredProductIndex.get(indexedProductType);
                // The type has no entry yet when it was supplied by a participant rather than by
                // the declared index.
                if (indexedProducts==null) {
                    this.declaredProductIndex.put(indexedProductType,
                                                  indexedProducts=new HashSet<IProduct>());
                }
                // The product carries the type built from its own descriptor, not
                // indexedProductType. A lower version's product therefore reports that
                // descriptor's ID, name and root macro, while being indexed under the highest
                // contributing type.
                Product product = new Product(productType, pd.version, pd.location);

                // The descriptor's values are assigned as returned; nothing here copies them.
                product.toolLocations = pd.getToolLocations();
                product.compilerSymbols = pd.getCompilerSymbols();
                product.compilerIncludePath = pd.getCompilerIncludePath();
                product.linkerLibraries = pd.getLinkerLibraries();
                product.linkerLibraryPath = pd.getLinkerLibraryPath();
                product.exportLocations = pd.getExportLocations();
                product.deprecatedExportLocations = pd.getDeprecatedExportLocations();
                product.properties = pd.getProperties();
                product.helpTocFiles = pd.getHelpTocFiles();
                product.docsLocations = pd.getDocsLocations();
                product.dependencies = pd.getDependencies();
                product.status = pd.getStatus();

                // Pluggable product initialization.
                for (IParticipant participant : this.participants) {
                    // This runs after every field has been copied from the descriptor, so a
                    // participant sees those values and may overwrite them before the product
                    // enters the index.
                    participant.initializeDeclaredProduct(product, pd);
                }

                indexedProducts.add(product);
            }
        } finally {
            progress.done();
        }
    }
    
    /**
     * Resolves a list of products.
     * 
     * @param products products to resolve
     * @return map of resolved products to their locations,
     *  or map with zero entries if nothing found.
     */
    public Map<ProductReference, File> resolveMissingProducts(Set<ProductReference> products) {
        Map<ProductReference, File> resolvedProducts =
                new LinkedHashMap<ProductReference, File>();
        
        for (IParticipant participant : this.participants) {
            Map<ProductReference, File> participantResults =
                    participant.resolveMissingProducts(products);
            if (participantResults != null) {
                // Every participant sees the full set. For a reference resolved by several
                // participants, the last participant's location is kept. The result is never null.
                resolvedProducts.putAll(participantResults);
            }
        }
        
        return resolvedProducts;
    }

    /**
     * Installs the contents of the specified installation directory to
     * the root install location.
     * <p>
     * Note that it is not necessary to add the specified progress
     * monitor to the underlying progress monitor registry. Adding it is
     * necessary only if a progress reporter wants to report progress
     * to the progress view.
     * </p>
     *
     * @param installDirLocation install location (i.e., a directory of product
     *  packages)
     * @param monitor
     *  Reference to progress monitor for long-running operations or
     *  <code>null</code> if progress monitoring is to be ignored.
     * @return whether or not a restart is needed to put installation
     *  into effect
     */
    public boolean install(IPath installDirLocation, IProgressMonitor monitor)
    		throws CoreException {
        return install(Collections.singleton(installDirLocation), monitor);
    }

    /**
     * Installs the contents of the specified installation directories.
     * Locations containing a product manifest are added to the discovery
     * path; the remaining locations are passed to the participants.
     * <p>
     * Note that it is not necessary to add the specified progress
     * monitor to the underlying progress monitor registry. Adding it is
     * necessary only if a progress reporter wants to report progress
     * to the progress view.
     * </p>
     *
     * @param installDirLocations install locations (i.e., directories of product
     *  packages)
     * @param monitor
     *  Reference to progress monitor for long-running operations or
     *  <code>null</code> if progress monitoring is to be ignored.
     * @return whether or not a restart is needed to put installation
     *  into effect
     */
    public boolean install(Set<IPath> installDirLocations,
                           IProgressMonitor monitor) throws CoreException {
        IProgressMonitor progress = monitor != null ?
        	    monitor :
        	    new NullProgressMonitor();

        Set<IPath> declaredProductLocations = new LinkedHashSet<IPath>();
        Set<IPath> remainingLocations = new LinkedHashSet<IPath>();

        // A location for which a manifest is read is never passed to the participants, even if
        // that manifest declares no products. The descriptors' own locations are what get added,
        // and they may differ from the install directory.
        for (IPath location : installDirLocations) {
            ProductManifestReader.ProductManifest manifest = ProductManifestReader.INSTANCE.readManifest(location.toFile());

            if (manifest != null) {
                for (ProductDescriptor pd : manifest.getProducts()) {
                    declaredProductLocations.add(pd.location);
                }
            } else {
                // Keep track of locations that were not declared
                // so we can leave them to the product discovery
                // participants to install.
                remainingLocations.add(location);
            }
        }

        // The manifest reads above are not counted. When no locations remain, the participants'
        // units are never reported, and done() closes the task.
        progress.beginTask("", declaredProductLocations.size() + this.participants.size());
        boolean restartNeeded = false;
        try {
            // Add manifest declared product locations to the
            // discovery path.
            if (!declaredProductLocations.isEmpty()) {
                addToDiscoveryPath(declaredProductLocations,
                                   new SubProgressMonitor(progress, declaredProductLocations.size()));
            }

            // If there are additional, remaining locations, allow
            // product discovery participants to install.
            if (!remainingLocations.isEmpty()) {
                for (IParticipant participant : this.participants) {
                    // The participant call comes first in the OR, so every participant runs even
                    // after one has asked for a restart. A null filter map asks each participant
                    // to install all files.
                    restartNeeded = participant.install(remainingLocations, null,
                                                        new SubProgressMonitor(progress, 1)) ||
                                    restartNeeded;
                }
            }

            // The restart flag only accumulates; nothing here clears it. If a participant throws,
            // the flag is not updated.
            this.isRestartNeeded |= restartNeeded;
            return restartNeeded;
        } finally {
            progress.done();
        }
    }

    /**
     * Uninstalls the specified products.
     *
     * @param products products to be uninstalled
     * @param monitor
     *  Reference to progress monitor for long-running operations or
     *  <code>null</code> if progress monitoring is to be ignored.
     * @return whether or not a restart is needed to put installation
     *  into effect
     * @throws CoreException if no installer is available that can
     *  perform the operation
     */
    public boolean uninstall(Set<IProduct> products, IProgressMonitor monitor)
            throws CoreException {
        IProgressMonitor progress =
            monitor != null ? monitor : new NullProgressMonitor();
        progress.beginTask("", this.participants.size());
        boolean restartNeeded = false;
        try {
            for (IParticipant participant : this.participants) {
                // Each participant receives the whole set. The call comes first in the OR, so
                // every participant runs even after one has asked for a restart.
                restartNeeded = participant.uninstall(products,
                                                      new SubProgressMonitor(progress, 1)) ||
                                restartNeeded;
            }
        } finally {
            progress.done();
        }

        // This is skipped when a participant throws.
        this.isRestartNeeded |= restartNeeded;
        return restartNeeded;
    }

    /**
     * Gets the set of default, platform-specific locations where products
     * can be installed.
     *
     * @return product locations
     */
    public static Set<IPath> getDefaultProductInstallLocations() {
        Set<IPath> locations = new LinkedHashSet<IPath>();

        // One IOException ends the whole lookup, so on Windows a failure for the drive location
        // also drops the Program Files location. Other systems give an empty set.
        try {
            if (Platform.OS_WIN32.equals(Platform.getOS())) {
                String systemDriveEnvVar = System.getenv("SystemDrive");
                if (systemDriveEnvVar != null) {
                    // A drive value such as "C:" names the current directory on that drive and is
                    // not absolute. Appending the separator gives "C:\", so the result is "C:\TI".
                    if (!systemDriveEnvVar.endsWith(System.getProperty("file.separator"))) {
                        systemDriveEnvVar = systemDriveEnvVar.concat(System.getProperty("file.separator"));
                    }
                    IPath systemDriveDirPath = Path.fromOSString(systemDriveEnvVar);
                    if (!systemDriveDirPath.isEmpty() &&
                            systemDriveDirPath.isAbsolute()) {
                        // The path is made canonical; the directory need not exist.
                        locations.add(Path.fromOSString(systemDriveDirPath.append("TI").toFile().getCanonicalPath()));
                    }
                }

                String programFilesEnvVar = System.getenv("ProgramFiles");
                if (programFilesEnvVar != null) {
                    IPath programFilesDirPath = Path.fromOSString(programFilesEnvVar);
                    if (!programFilesDirPath.isEmpty() &&
                            programFilesDirPath.isAbsolute()) {
                        // Example: "C:\Program Files" gives "C:\Program Files\Texas Instruments".
                        locations.add(Path.fromOSString(programFilesDirPath.append("Texas Instruments").toFile().getCanonicalPath()));
                    }
                }
            } else if (Platform.OS_LINUX.equals(Platform.getOS())) {
                String homeEnvVar = System.getenv("HOME");
                if (homeEnvVar != null) {
                    if (!homeEnvVar.endsWith(System.getProperty("file.separator"))) {
                        homeEnvVar = homeEnvVar.concat(System.getProperty("file.separator"));
                    }
                    IPath homeDirPath = Path.fromOSString(homeEnvVar);
                    if (!homeDirPath.isEmpty() && homeDirPath.isAbsolute()) {
                        // Example: HOME "/home/u" gives "/home/u/ti".
                        locations.add(Path.fromOSString(homeDirPath.append("ti").toFile().getCanonicalPath()));
                    }
                }
            } else if (Platform.OS_MACOSX.equals(Platform.getOS())) {
                locations.add(Path.fromOSString(Path.fromOSString("/Applications/ti").toFile().getCanonicalPath()));
            }
        } catch (IOException e) {}

        return locations;
    }

    /**
     * Generates a standard product root macro name from the
     * specified product type ID.
     * 
     * @param productTypeId
     *  Declared product type ID.
     * @return
     *  Compliant product root macro name.
     */
    public static String generateProductRootMacroName(String productTypeId) {
        // Construct the root directory context variable.
        String rootMacroName = productTypeId.toUpperCase(Locale.ENGLISH);
        // \W matches anything other than letters, digits and underscore. Example: "a.b-c" becomes
        // "A_B_C_INSTALL_DIR" before canonicalization. Locale.ENGLISH keeps the upper-casing
        // independent of the default locale.
        rootMacroName = rootMacroName.replaceAll("\\W", "_");
        rootMacroName = rootMacroName.concat("_INSTALL_DIR");
        return ProductPathVariableResolver.canonicalizeVariableName(rootMacroName);
    }

    /**
     * Generates a standard variable name for a product export
     * (being either a location or an exports manifest file).
     * 
     * @param product
     *  Reference to product to which the new export belongs.
     * @param exportName
     *  Export descriptive name.
     * @param isLocation
     *  Returns a location macro (with a double-underscore separator).
     * @return
     *  Compliant product export location macro.
     * @see ProductDiscoveryManager#generateProductRootMacroName(String)
     */
    public static String generateExportMacroName(IProduct product,
                                                 String exportName,
                                                 boolean isLocation) {
        String rootMacroName = product.getType().getRootMacroName();
        // Every occurrence is removed, not only a suffix. _CG_ROOT goes before _ROOT, so
        // "X_CG_ROOT" becomes "X" rather than "X_CG". Example: "FOO_INSTALL_DIR" with export "bar"
        // gives "FOO__BAR" for a location and "FOO_BAR" otherwise.
        rootMacroName = rootMacroName.replace("_INSTALL_DIR", "");
        rootMacroName = rootMacroName.replace("_CG_ROOT", "");
        rootMacroName = rootMacroName.replace("_ROOT", "");
        if (isLocation) {
            rootMacroName = rootMacroName.concat("__");
        } else {
            rootMacroName = rootMacroName.concat("_");
        }
        rootMacroName = rootMacroName.concat(exportName.toUpperCase(Locale.ENGLISH));
        // This applies to the whole name, so a ware name such as "xdc-core" yields "XDC_CORE"
        // after the separator.
        rootMacroName = rootMacroName.replaceAll("\\W", "_");
        return rootMacroName;
    }
    
    /**
     * Discovers the export locations within the <code>products</code>
     * directory of the specified product.
     * 
     * @param product
     *  Product.
     * @return
     *  Map of export macro names to the highest versioned directory of
     *  each ware (in the form <code>"products/<i>ware</i>"</code>),
     *  or zero-element map, if the identified product does not include a
     *  <code>products</code> directory.
     */
    public static Map<String, IPath> discoverProductExportLocations(IProduct product) {
        Map<String, IPath> exportLocations = new LinkedHashMap<String, IPath>();
        final IPath productsDirPath = product.getLocation().append("products");
        if (!productsDirPath.toFile().isDirectory()) {
            return exportLocations;
        }
        
        // Map of ware names to the corresponding versioned directories
        // within the "products" directory.
        final Map<String, List<File>> wareIndex = new LinkedHashMap<String, List<File>>();
        // Group 1 takes letters, digits, hyphens, and underscores not followed by a digit. The
        // name must continue with "_" or "-" and then a digit. So "msp430_1_2" gives "msp430" and
        // "uia-1.0" gives "uia", while a name with no version part, such as "docs", is skipped.
        final Pattern pattern = Pattern.compile("((?:(?:[a-zA-Z0-9\\-])|(?:_(?!\\d)))*)[_\\-]\\d.*");
        for (File subdir : productsDirPath.toFile().listFiles()) {
            if (!subdir.isDirectory()) {
                continue;
            }
            final Matcher matcher = pattern.matcher(subdir.getName());
            if (!matcher.matches()) {
                continue;
            }
            final String wareName = matcher.group(1);
            List<File> wareDirs = wareIndex.get(wareName);
            if (wareDirs == null) {
                wareIndex.put(wareName, wareDirs = new LinkedList<File>());
            }
            wareDirs.add(subdir);
        }
                
        if (wareIndex.isEmpty()) {
            return exportLocations;
        }
        
        for (Map.Entry<String, List<File>> e : wareIndex.entrySet()) {
            final String wareName = e.getKey();
            final List<File> wareDirs = e.getValue();

            // Reverse lexical sort...
            Collections.sort(wareDirs, new Comparator<File>() {

                @Override
                public int compare(File o1, File o2) {
                    // The comparison is descending by name characters, not by numeric fields, so
                    // "bios_6_40" precedes "bios_6_35".
                    return o2.getName().compareTo(o1.getName());
                }
            });

            final String wareMacroName = ProductDiscoveryManager.generateExportMacroName(product,
                                                                                         wareName,
                                                                                         true);

            // ...so that the highest version is processed first.
            final File wareDir = wareDirs.get(0);
            // There is one entry per ware. Wares whose macro names coincide after the \W
            // replacement keep the later one.
            exportLocations.put(wareMacroName,
                                productsDirPath.append(wareDir.getName()));
        }
        
        return exportLocations;
    }

    /**
     * Converts the specified path to a portable path, if possible.
     * 
     * @param path
     *  Path to be converted; may be <code>null</code>. Relative paths
     *  are resolved against the product location.
     * @param product
     *  {@link IProduct} reference against which the <code>path</code>
     *  is evaluated.
     * @return
     *  Portable equivalent to the path, containing a single
     *  macro reference; or the (resolved) <code>path</code>,
     *  if there is no suitable substitution.
     */
    public static IPath toPortablePath(IPath path,
                                       IProduct product) {
        if (path == null) {
            return path;
        } else if (!path.isAbsolute()) {
            // A relative path is taken against the product location. A null path comes back as
            // null.
            path = product.getLocation().append(path);
        }

        // If the path has the product location as a prefix, replace the base with
        // a macro reference to the root install location.
        if (product.getLocation().isPrefixOf(path)) {
            // Check first for an export location.
            for (Map.Entry<String, IPath> e :
                    product.getExportLocations().entrySet()) {
                // Export locations are tried in the map's order, and the first prefix wins. They
                // are considered only when the path also lies under the product location.
                if (e.getValue().isPrefixOf(path)) {
                    return MacroContainingPath.fromOSString(
                                   CTIProjectCoreUtils.createMacroRef(
                                       e.getKey())).append(
                            path.makeRelativeTo(e.getValue()));
                }
            }
            // Example: location /opt/foo, root macro FOO_INSTALL_DIR and path /opt/foo/lib/a.lib
            // give a reference to FOO_INSTALL_DIR followed by lib/a.lib.
            return MacroContainingPath.fromOSString(
                           CTIProjectCoreUtils.createMacroRef(
                               product.getType().getRootMacroName())).append(
                    path.makeRelativeTo(product.getLocation()));
        }

        // Paths outside the product location come back unchanged, apart from the resolution of
        // relative paths above.
        return path;
    }
}
