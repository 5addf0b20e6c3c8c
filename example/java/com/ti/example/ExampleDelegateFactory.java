/*
 * Supplies two hooks. One is a build-preferences contributor that answers from two static, shared
 * sets. The other is a per-configuration settings contributor that builds a product source lookup
 * path from the configuration's products.
 */
package com.ti.example;

import com.ti.common.project.core.internal.IProjectCoreDelegateFactory;
import com.ti.common.project.core.internal.build.BuildPreferences;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.settings.IConfigurationSettingsContributor;
import com.ti.common.project.core.products.ProductReference;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * The caller's delegate factory, contributed to {@code com.ti.common.project.core.projectCoreDelegateFactories}.
 */
public class ExampleDelegateFactory extends IProjectCoreDelegateFactory.Impl
{
    /** The products the workspace's build preferences select. */
    public static final Set<ProductReference> WORKSPACE_PRODUCTS = new LinkedHashSet<ProductReference>();
    /** The workspace's product source lookup path. */
    public static final Set<IPath> WORKSPACE_SOURCE_LOOKUP_PATH = new LinkedHashSet<IPath>();

    @Override
    public BuildPreferences.IContributor getBuildPreferencesContributor()
    {
        return new BuildPreferences.IContributor()
        {
            @Override
            public Set<ProductReference> getProducts()
            {
                // Returns the static set itself rather than a copy, so anything added to
                // WORKSPACE_PRODUCTS shows up on the next call.
                return WORKSPACE_PRODUCTS;
            }

            @Override
            public Set<IPath> getProductSourceLookupPath()
            {
                return WORKSPACE_SOURCE_LOOKUP_PATH;
            }
        };
    }

    /** Adds the "source" folder of each product a configuration uses to its product source lookup path. */
    @Override
    public IConfigurationSettingsContributor getConfigurationSettingsContributor(AConfigurationSettings settings)
    {
        return new IConfigurationSettingsContributor.Impl(settings)
        {
            @Override
            public Set<IPath> getProductSourceLookupPath()
            {
                // Built fresh on each call from the configuration's current products, skipping any
                // reference whose product does not resolve. For a product located at /tools/lib,
                // the entry is /tools/lib/source.
                Set<IPath> path = new LinkedHashSet<IPath>();
                for (ProductReference product : this.settings.getProducts())
                    if (product.getProduct() != null)
                        path.add(product.getProduct().getLocation().append("source"));
                return path;
            }
        };
    }
}
