package com.ti.common.project.core.internal.settings;

import com.ti.common.project.core.products.ProductReference;

import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Interface for participating in the retrieval of the Configuration's settings.
 */
public interface IConfigurationSettingsContributor
{
    // ******** Types ********
    //
    public class Impl implements IConfigurationSettingsContributor
    {
        protected final IProject project;
        protected final IConfiguration configuration;
        protected final AConfigurationSettings settings;

        /**
         * The project comes from the configuration's owner, so the settings must already have a
         * configuration with an owner.
         */
        protected Impl( final AConfigurationSettings settings )
        {
            this.project = settings.getConfiguration().getOwner().getProject();
            this.configuration = settings.getConfiguration();
            this.settings = settings;
        }

        /**
         * The default returns null rather than an empty set. Subclasses override it to contribute
         * lookup paths.
         */
        @Override
        public Set<IPath> getProductSourceLookupPath()
        {
            return null;
        }

        /**
         * The default returns null, meaning no implicit compiler flags.
         */
        @Override
        public Set<String> getImplicitCompilerFlags()
        {
            return null;
        }

        /**
         * The default returns null rather than naming another configuration as the products
         * setting source.
         */
        @Override
        public IConfiguration getProductsSettingSource()
        {
            return null;
        }

        /**
         * The default returns null, meaning no legacy product settings.
         */
        @Override
        public Set<ProductReference> getLegacyProductsSetting()
        {
            return null;
        }

        /**
         * The default ignores setting changes.
         */
        @Override
        public void onSettingChanged( String name, String newValue, String oldValue )
        {
        }

        /**
         * The default ignores changes to the products setting.
         */
        @Override
        public void onProductsSettingChanged( Set<ProductReference> newValue, Set<ProductReference> oldValue )
        {
        }
    }

    // ******** Public Methods ********
    //
    public Set<IPath> getProductSourceLookupPath();

    /**
     * Returns any implicit compiler flags that should be used to emulate project settings.
     */
    public Set<String> getImplicitCompilerFlags();

    /**
     * Returns IConfiguration to be used when retrieving the product settings.
     */
    public IConfiguration getProductsSettingSource();

    /**
     * Returns the legacy product settings.
     */
    public Set<ProductReference> getLegacyProductsSetting();

    /**
     * Call-back provides the opportunity to perform housekeeping tasks based on settings that have changed.
     */
    public void onSettingChanged( String name, String newValue, String oldValue );

    /**
     * Call-back provides the opportunity to perform housekeeping tasks based on a change in the configuration's products setting.
     */
    public void onProductsSettingChanged( Set<ProductReference> newProductRefs, Set<ProductReference> oldProductRefs );
}
