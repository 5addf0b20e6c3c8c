package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A service that applies {@link IProjectModificationCommand}s (template, products, output type and queued
 * extensions) to an existing project and its affected configurations. The implementation is supplied by the
 * {@link com.ti.common.project.core.internal.IProjectCoreInterfaceFactory} and reached through
 * {@link ProjectServiceFactory#getProjectModificationService()}.
 */
public abstract class AProjectModificationService extends AProjectService
{
    // ******** Public Methods ********
    //
    /**
     * Runs a {@link IProjectModificationCommand}.
     *
     * @return the modified project
     */
    @Override
    public final Object run(IServiceCommand command, final IServiceCallback callback, final IProgressMonitor monitor)
        throws CoreException
    {
        IProjectModificationCommand cmd = (IProjectModificationCommand)command;
        modifyProject(cmd, callback, monitor);
        return cmd.getProject();
    }

    /**
     * Modifies the command's project as the command says, reporting problems through the callback.
     */
    protected abstract void modifyProject(IProjectModificationCommand command, IServiceCallback callback,
        IProgressMonitor monitor) throws CoreException;
}
