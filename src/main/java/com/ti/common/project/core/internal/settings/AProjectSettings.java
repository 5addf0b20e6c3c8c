package com.ti.common.project.core.internal.settings;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * API for project-scoped settings.
 */
public abstract class AProjectSettings
{
    // ******** Public Methods ********
    //
    public abstract ICommonTypes.DeviceFamily getDeviceFamily( final IProject project );

    /**
     * This returns the CCS version tag recorded for the given project.
     */
    public abstract Version getCCSVersionTag( final IProject project );

    /**
     * Contributes project-level template properties.
     */
    public abstract Map<String, String> getTemplateProperties( final IProject project );

    /**
     * Returns true if the plugin default device settings should be ignored for new project configurations.
     */
    public abstract boolean getIgnoreDefaultDeviceSettings( final IProject project );

    /**
     * Returns true if the plugin default CCS settings should be ignored for new project configurations.
     */
    public abstract boolean getIgnoreDefaultCCSSettings( final IProject project );

    /**
     * Returns true if the project represents a kernel project.
     */
    public abstract boolean isKernelProject( final IProject project );

    /**
     * Retrieves value from the Project's persistent store corresponding to given key.
     * 
     * @param attributeKey Name of key to index into Project's persistent store.
     */
    public abstract String get( final IProject project, final String attributeKey );

    /**
     * Inserts, removes, or overrides a key-value pair in the Project's persistent store.
     * 
     * @param project Project whose store is modified.
     * @param key Name of key to index into Project's persistent store.
     * @param value New value, or null if to be removed.
     * @param force Forces the store to be written.
     */
    public abstract void set( final IProject project, final String key, final String value, final boolean force );
}
