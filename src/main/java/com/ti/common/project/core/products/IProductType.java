package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;

import java.util.Comparator;
import java.util.Set;

/**
 * Information about a TI product.
 * @noimplement Clients should not implement this interface.
 */
public interface IProductType
{
    //
    // A comparator that sorts first by name, then by ID.
    //
    // Note:  Both types are re-resolved through the
    //        ProductDiscoveryManager before being compared.
    //
    public static final Comparator<IProductType> COMPARATOR =
    	new Comparator<IProductType>() {
        // Both arguments are replaced with the registered type for their ID before comparing.
        // Stale instances are therefore ordered as the current registration dictates.
        public int compare(IProductType o1, IProductType o2) {
        	o1 = ProductDiscoveryManager.INSTANCE.getProductType(o1.getId());
        	o2 = ProductDiscoveryManager.INSTANCE.getProductType(o2.getId());
            // Name comes first so that lists read alphabetically. The ID then breaks ties between
            // distinct types that share a display name.
            int result = o1.getName().compareTo(o2.getName());
            if(result == 0)
            	result = o1.getId().compareTo(o2.getId());
            return result;
        }
    };

    //──────────────────────────────────────────────────────────────────────────
    //Core
    //

    /**
     * Returns the globally unique ID of this product type.
     *
     * @return String
     */
    String getId();

    /**
     * Returns the human readable name of the product type.
     * @return String
     */
    String getName();

    /**
     * Returns the name of the product-specific macro representing the product root.
     *
     * @return String
     */
    String getRootMacroName();

    //──────────────────────────────────────────────────────────────────────────
    //Legacy
    //

    /**
     * This accessor / mutator pair represents those macro names that were previously used by this products of
     * this product type but no longer.
     *
     * @return Set<String>
     */
    void setDeprecatedRootMacroNames(Set<String> names);
    /**
     * A product's getDeprecatedVariableMapping maps each of these names to getRootMacroName.
     */
    Set<String> getDeprecatedRootMacroNames();

    /**
     * This accessor / mutator pair represents the product version that contributed this IProductType instance.
     *
     * @return Version
     */
    void setContributingProductVersion(Version version);
    Version getContributingProductVersion();

    /**
     * This represents other ids if any associated with this product.  This is typically used to associate previous
     * versions with their replacements. I.e. CC with CG tools.
     *
     * @return Set<String> 
     */
    void setLegacyIds(Set<String> ids);
    Set<String> getLegacyIds();
}
