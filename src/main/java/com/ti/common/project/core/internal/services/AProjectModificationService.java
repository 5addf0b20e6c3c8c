package com.ti.common.project.core.internal.services;

/**
 * A service that runs {@link IProjectModificationCommand}s (see {@link AProjectService#run}). The implementation is supplied
 * by the {@link com.ti.common.project.core.internal.IProjectCoreInterfaceFactory} and reached through
 * {@link ProjectServiceFactory#getProjectModificationService()}.
 */
public abstract class AProjectModificationService extends AProjectService
{
}
