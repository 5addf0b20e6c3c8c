package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Listener that can be used to respond to different project related events.
 */
public interface IProjectStateListener
{
	/** Implement this method if you want to be notified of a newly created project. */
	void onProjectCreated( ICProjectDescription desc ) throws CoreException;

	/** Implement this method if you want to be notified of a project being imported. */
	void onProjectImported( ICProjectDescription desc ) throws CoreException;

	/** Implement this method if you want to be notified of a project being loaded into memory. */
	void onProjectLoaded( ICProjectDescription desc ) throws CoreException;

	/** Implement this method if you want to be notified of a project being marked to be unloaded. */
	void onProjectUnloaded( IProject project ) throws CoreException;


	/** Implement this method if you want to hook in pre-build processing. */
	void onProjectBuild_Pre( ICProjectDescription desc, int kind ) throws CoreException;

	/** Implement this method if you want to hook in post-build processing. */
	void onProjectBuild_Post( ICProjectDescription desc, int kind ) throws CoreException;



	/** Implement this method if you want to know if the active build configuration is about to change. */
	void onActiveConfigurationChanged( ICProjectDescription desc,
			ICConfigurationDescription newConfig,
			ICConfigurationDescription oldConfig ) throws CoreException;

	/** Implement this method when different configuration properties of a project are updated. */
	void onConfigurationModified( ICProjectDescription desc, ICConfigurationDescription configuration ) throws CoreException;


	/** Implement this event if you want to track what project resources are added to the project. */
	void onResourceAdded( IResource handle, IProject parentProject, IResourceChangeEvent event ) throws CoreException;

	/** Implement this event if you want to track what project resources are removed from the project. */
	void onResourceRemoved( IResource handle, IPath newPath, IProject parentProject, IResourceChangeEvent event ) throws CoreException;
}
