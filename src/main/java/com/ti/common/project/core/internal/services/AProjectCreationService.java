package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A service that creates projects from {@link IProjectCreationCommand}s. The implementation is supplied by the
 * {@link com.ti.common.project.core.internal.IProjectCoreInterfaceFactory} and reached through
 * {@link ProjectServiceFactory#getProjectCreationService()}.
 */
public abstract class AProjectCreationService extends AProjectService
{
    // ******** Public Methods ********
    //
    /**
     * Runs a {@link IProjectCreationCommand}.
     *
     * @return the created project, see {@link #createProject(IProjectCreationCommand, IServiceCallback, IProgressMonitor)}
     */
    @Override
    public final Object run(IServiceCommand command, final IServiceCallback callback, final IProgressMonitor monitor)
        throws CoreException
    {
        return createProject((IProjectCreationCommand)command, callback, monitor);
    }

    /**
     * Creates the project the command describes, reporting it through
     * {@link IServiceCallback#handleNewProject(IProject, String)} and any problems through the callback.
     *
     * @return the new project, or <code>null</code> if none was created
     */
    protected abstract IProject createProject(IProjectCreationCommand command, IServiceCallback callback,
        IProgressMonitor monitor) throws CoreException;
}
