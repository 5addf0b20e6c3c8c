package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A pluggable step run as part of a project modification command. It can refuse the change in
 * validate(), add template data, change the project in modifyProject() and supply a resolver for
 * template file data.
 */
public interface IProjectModificationCommandExtension
{
    /**
     * Validate the project modification, issuing an ERROR message on serviceCallback if it can't be performed.
     * 
     */
    boolean validate( final IProjectModificationCommand command, final IServiceCallback serviceCallback );

    /**
     * Returns any additional data to assign to template's template data variable.
     */
    Map<String, Object> getInitializerData( final IProjectModificationCommand command );

    /**
     * Modify the project according to the extension's operation.
     * 
     * @param command IProjectModificationCommand defining the project
     * @param callback IServiceCallback used to report warnings or errors
     * @param monitor IProgressMonitor for monitoring progress
     * @exception CoreException if the modification fails
     */
    void modifyProject( final IProjectModificationCommand command, final IServiceCallback callback, final IProgressMonitor monitor )
        throws CoreException;

    /**
     * Returns a file data resolver for this extension that pertains to the given command.
     */
    AProjectService.IResolver getFileDataResolver( final IProjectModificationCommand command );
}
