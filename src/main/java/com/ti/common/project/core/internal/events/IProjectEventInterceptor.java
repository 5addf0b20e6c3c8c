package com.ti.common.project.core.internal.events;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Interceptors are primarily used internally for processes that completely take over control of the application workflow.
 */
public interface IProjectEventInterceptor
{
	/**
	 * This is invoked when a project is about to be imported.
	 * @return a set of strings that describe what kinds of project this is compatible with.
	 */
	Set<String> onProjectImportIntercepted( IProject handle ) throws CoreException;


	/**
	 * Called when multiple projects are about to be built. Interceptors must fire their own build when this occurs.<br><br>
	 * It would be the responsibility of those listeners to fire their own Process UI instance.
	 */
	void onProjectBuildIntercepted( List<IBuildConfiguration> buildConfigurations, Set<IProject> projects, int kind ) throws CoreException;
}
