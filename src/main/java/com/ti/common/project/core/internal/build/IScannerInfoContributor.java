package com.ti.common.project.core.internal.build;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Defines the contract required for pulling entries for scanner information.
 */
public interface IScannerInfoContributor {
	/**
	 * Populates the {@code entries} with the applicable include path entries contributed for the supplied project.
	 */
	boolean collectIncludePaths(IProject project, List<IPath> entries);

	/**
	 * Populates the {@code entries} map with the applicable symbol entries contributed for the supplied project.
	 */
	boolean collectSymbols(IProject project, Map<String, String> entries);
}
