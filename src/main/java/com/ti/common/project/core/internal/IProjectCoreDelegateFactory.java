package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.BuildPreferences;
import com.ti.common.project.core.internal.build.ICommandLineGenerationParticipant;
import com.ti.common.project.core.internal.build.IMakefileGenerationParticipant;
import com.ti.common.project.core.internal.build.IScannerInfoContributor;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.settings.IConfigurationSettingsContributor;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.reader.ProductManifestReader;

/**
 * Generates instances of extension points defined by this plug-in.
 */
public interface IProjectCoreDelegateFactory {

    /**
     * Returns a product discovery participant recognized by this factory.
     *
     * @return an instance of {@link ProductDiscoveryManager.IParticipant}
     */
    public abstract ProductDiscoveryManager.IParticipant getProductDiscoveryParticipant();

    /**
     * Returns a product manifest reader delegate recognized by this factory.
     *
     * @return an instance of {@link com.ti.common.project.core.products.reader.ProductManifestReader.IDelegate}
     */
    public abstract ProductManifestReader.IDelegate getProductManifestReaderDelegate();

    /**
     * Returns a build preferences contributor recognized by this factory.
     *
     * @return an instance of {@link BuildPreferences.IContributor}
     */
    public abstract BuildPreferences.IContributor getBuildPreferencesContributor();

    /**
     * Returns a new settings contributor recognized by this factory.
     *
     * @param settings
     *            the settings to modify, cannot be <code>null</code>
     * @return an instance of {@link IConfigurationSettingsContributor}
     */
    public abstract IConfigurationSettingsContributor getConfigurationSettingsContributor(
            final AConfigurationSettings settings);

    /**
     * Returns a command-line generation participant recognized by this factory.
     *
     * @return an instance of {@link ICommandLineGenerationParticipant}
     */
    public abstract ICommandLineGenerationParticipant getCommandLineGenerationParticipant();

    /**
     * Returns a makefile generation participant recognized by this factory.
     *
     * @return an instance of {@link IMakefileGenerationParticipant}
     */
    public abstract IMakefileGenerationParticipant getMakefileGenerationParticipant();

    /**
     * Returns a scanner info contributor recognized by this factory.
     *
     * @return an instance of {@link IScannerInfoContributor}
     */
    public abstract IScannerInfoContributor getScannerInfoContributor();

    /**
     * Standard implementation for {@link IProjectCoreDelegateFactory}.
     * <p>
     * <b>IMPORTANT:</b> This is not API and should not be used or extended by clients!
     * </p>
     *
     * @noextend This class is not intended to be subclassed by clients.
     */
    public static class Impl implements IProjectCoreDelegateFactory {

        /*
         * (non-Javadoc)
         * @see com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getProductDiscoveryParticipant()
         */
        @Override
        public ProductDiscoveryManager.IParticipant getProductDiscoveryParticipant() {

            // Every method of this implementation returns null, and callers must read that as
            // nothing contributed for that extension. No instance is created or cached here.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getProductManifestReaderDelegate()
         */
        @Override
        public ProductManifestReader.IDelegate getProductManifestReaderDelegate() {

            // No product manifest reader delegate is supplied.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getBuildPreferencesContributor()
         */
        @Override
        public BuildPreferences.IContributor getBuildPreferencesContributor() {

            // No build preferences contributor is supplied.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getConfigurationSettingsContributor(com.ti.common.project.core.internal.settings.AConfigurationSettings)
         */
        @Override
        public IConfigurationSettingsContributor getConfigurationSettingsContributor(
                final AConfigurationSettings settings) {

            // The settings argument is not used; null is returned for every settings object,
            // including null.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getCommandLineGenerationParticipant()
         */
        @Override
        public ICommandLineGenerationParticipant getCommandLineGenerationParticipant() {

            // No command-line generation participant is supplied.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getMakefileGenerationParticipant()
         */
        @Override
        public IMakefileGenerationParticipant getMakefileGenerationParticipant() {

            // No makefile generation participant is supplied.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getScannerInfoContributor()
         */
        @Override
        public IScannerInfoContributor getScannerInfoContributor() {

            // No scanner info contributor is supplied.
            return null;
        }
    }
}
