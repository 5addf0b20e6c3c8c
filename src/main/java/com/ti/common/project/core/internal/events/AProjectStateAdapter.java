package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Abstract implementation of the project state listener. Override only the methods you are interested in.<br><br>
 * Further details can be found in the description of the individual methods.
 * @see IProjectStateListener
 */
public abstract class AProjectStateAdapter implements IProjectStateListener
{
	/** {@inheritDoc} */
	@Override public void onProjectCreated( ICProjectDescription project ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onProjectImported( ICProjectDescription project ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onProjectLoaded( ICProjectDescription project ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onProjectUnloaded( IProject project ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onProjectBuild_Pre( ICProjectDescription project, int kind ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onProjectBuild_Post( ICProjectDescription project, int kind ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onConfigurationModified( ICProjectDescription project, ICConfigurationDescription configuration ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onActiveConfigurationChanged( ICProjectDescription project, ICConfigurationDescription newConfiguration, ICConfigurationDescription oldConfiguration ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onResourceAdded( IResource resource, IProject project, IResourceChangeEvent event ) throws CoreException {}

	/** {@inheritDoc} */
	@Override public void onResourceRemoved( IResource resource, IPath newPath, IProject project, IResourceChangeEvent event ) throws CoreException {}
}
