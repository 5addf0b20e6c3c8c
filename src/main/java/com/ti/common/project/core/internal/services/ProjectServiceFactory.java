/*
 * Hands out project creation and modification services through a single shared instance,
 * forwarding each request to the interface factory of the running plugin.
 */
package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

public final class ProjectServiceFactory
{
    // ******** Instance Accessor ********
    //
    public static final ProjectServiceFactory INSTANCE = new ProjectServiceFactory();

    // ******** Constructor ********
    //
    private ProjectServiceFactory()
    {
    }

    // ******** Public Methods ********
    //
    public AProjectCreationService getProjectCreationService()
    {
        // Nothing is cached here, so each call returns whatever the plugin's factory supplies at
        // that moment.
        return CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().getProjectCreationService();
    }

    public AProjectModificationService getProjectModificationService()
    {
        return CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().getProjectModificationService();
    }
}
