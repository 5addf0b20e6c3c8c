package com.ti.common.project.core.internal.services;

/**
 * A service that runs {@link IProjectCreationCommand}s (see {@link AProjectService#run}). The implementation is supplied
 * by the {@link com.ti.common.project.core.internal.IProjectCoreInterfaceFactory} and reached through
 * {@link ProjectServiceFactory#getProjectCreationService()}.
 */
public abstract class AProjectCreationService extends AProjectService
{
}
