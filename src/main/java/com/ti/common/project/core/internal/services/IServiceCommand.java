package com.ti.common.project.core.internal.services;

/**
 * A request run by a project service through {@link AProjectService#run(IServiceCommand,
 * com.ti.common.project.core.services.IServiceCallback, org.eclipse.core.runtime.IProgressMonitor)}.
 */
public interface IServiceCommand
{
}
