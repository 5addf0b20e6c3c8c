package com.ti.common.project.core.internal.build;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.IProjectCoreDelegateFactory;
import com.ti.common.project.core.products.ProductReference;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * This class collects build-related contributions from the providers
 * installed on the platform.
 */
public final class BuildPreferences
/*=============================================================================*/
{
    /**
     * Built once, when the class is first used, so contributors are collected only from the
     * delegate factories registered at that moment.
     */
    public static final BuildPreferences INSTANCE = new BuildPreferences();

    /**
     * The contributor API.
     */
    public static interface IContributor
    {
        /**
         * Both methods return null, and the aggregating getters skip null, so a subclass overrides
         * only what it contributes.
         */
        public static class Impl
            implements IContributor
        {
            /*
             * (non-Javadoc)
             * @see com.ti.common.project.core.internal.build.
             * BuildPreferences.IContributor#getProducts()
             */
            @Override
            public Set<ProductReference> getProducts()
            {
                return null;
            }

            /*
             * (non-Javadoc)
             * @see com.ti.common.project.core.internal.build.
             * BuildPreferences.IContributor#getProductSourceLookupPath()
             */
            @Override
            public Set<IPath> getProductSourceLookupPath()
            {
                return null;
            }
        }

        public Set<ProductReference> getProducts();

        public Set<IPath> getProductSourceLookupPath();
    }

    /*
     * The contributors derived from the delegate factories.
     */
    private final Set<IContributor> contributors;

    private BuildPreferences()
    {
        // Keeps delegate factory order and stores a contributor returned by several factories only
        // once.
        contributors = new LinkedHashSet<IContributor>();
        //
        // Collect the contributors.
        //
        for (IProjectCoreDelegateFactory delegate : CommonProjectCorePlugin
            .getDefault().getDelegateFactories()) {
            IContributor contributor = delegate.getBuildPreferencesContributor();
            if (contributor != null) {
                contributors.add(contributor);
            }
        }
    }

    /**
     * @return The products contributed by the providers.
     */
    public Set<ProductReference> getProducts()
    {
        // A new set on every call, merged in contributor order; an entry contributed twice appears
        // once.
        Set<ProductReference> products = new LinkedHashSet<ProductReference>();
        for (IContributor contributor : contributors) {
            Set<ProductReference> contributedProducts = contributor
                .getProducts();
            // Check null because contribution can be null
            if (contributedProducts != null) {
                products.addAll(contributedProducts);
            }
        }
        return products;
    }

    /**
     * @return The product source lookup path contributed by the providers.
     */
    public Set<IPath> getProductSourceLookupPath()
    {
        // Same merge as getProducts: a new set each call, first contributor's paths first,
        // duplicates collapsed.
        Set<IPath> lookupPath = new LinkedHashSet<IPath>();
        for (IContributor contributor : contributors) {
            Set<IPath> contributedLookupPath = contributor
                .getProductSourceLookupPath();
            // Check null because contribution can be null
            if (contributedLookupPath != null) {
                lookupPath.addAll(contributedLookupPath);
            }
        }
        return lookupPath;
    }
}
