package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Provides a hook for performing operations before, during, and after a build operation.
 */
public interface IBuildDelegate {
	/**
	 * Performs any necessary build validation.
	 */
	public IStatus preBuildValidate(IProject project, IConfiguration config) throws CoreException;

	/**
	 * Performs any necessary actions prior to the build.
	 */
	public IStatus preBuildHook(IProject project, IConfiguration config, int buildType, IConsole console)
							throws CoreException;

	/**
	 * Performs any necessary actions during the build.
	 */
	public IStatus midBuildHook(IProject project, IConfiguration config, int buildType, IConsole console)
							throws CoreException;

	/**
	 * Performs any post-build operations.
	 */
	public IStatus postBuildHook(IProject project, IConfiguration config, int buildType, IConsole console)
							throws CoreException;

	/**
	 * This default implementation returns OK_STATUS from every hook, so a subclass overrides only
	 * the phases it needs.
	 */
	class Impl implements IBuildDelegate {

		@Override
		public IStatus preBuildValidate(IProject project, IConfiguration config)
								throws CoreException {
			// An OK status here lets the build go on to the later hooks.
			return Status.OK_STATUS;
		}

		@Override
		public IStatus preBuildHook(IProject project, IConfiguration config, int buildType,
								IConsole console) throws CoreException {
			return Status.OK_STATUS;
		}

		@Override
		public IStatus midBuildHook(IProject project, IConfiguration config, int buildType,
								IConsole console) throws CoreException {
			return Status.OK_STATUS;
		}

		@Override
		public IStatus postBuildHook(IProject project, IConfiguration config, int buildType,
								IConsole console) throws CoreException {
			return Status.OK_STATUS;
		}

	}
}
