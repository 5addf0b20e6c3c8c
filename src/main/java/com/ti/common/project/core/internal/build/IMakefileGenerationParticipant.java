package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;

/**
 * Defines the methods necessary for participation during makefile generation.
 */
public interface IMakefileGenerationParticipant {

	/**
	 * Returns the makefile text contributed for the specific toolchain, or an empty string (never null).
	 * <p>
	 * The initialization text should define any constants that are necessary within the targeted project's partial
	 * makefile. The constants should correspond to the specific properties of the configuration's toolchain, not the
	 * tools.
	 *
	 * @param configuration The configuration for which a file will be returned.
	 * @return The additional makefile text, or an empty string (never null).
	 */
	public String generateMakefileInit(IConfiguration configuration);

	/**
	 * Returns the makefile text contributed for the specific toolchain, or an empty string (never null).
	 * <p>
	 * The definition text should define any constants that are necessary within the targeted project's partial
	 * makefile. The constants should correspond to the specific properties of the configuration's toolchain, not the
	 * tools.
	 *
	 * @param configuration The configuration for which a file will be returned.
	 * @return The additional makefile text, or an empty string (never null).
	 */
	public String generateMakefileDefs(IConfiguration configuration);

	/**
	 * Returns the makefile text contributed for the specific toolchain, or an empty string (never null).
	 * <p>
	 * The target text should define any targets that are necessary within the targeted project's partial makefile. The
	 * targets should correspond to the specific properties of the configuration's toolchain, not the tools.
	 *
	 * @param configuration The configuration for which a file will be returned.
	 * @return The additional makefile text, or an empty string (never null).
	 */
	public String generateMakefileTargets(IConfiguration configuration);

	/**
	 * Returns the path of the generated compiler options file. This path maybe a relative or absolute path,
	 * or null if no generated file is required. Relative paths should specify the build artifact directory
	 * as their base path.
	 *
	 * @param configuration The configuration for which a path will be returned.
	 * @return The path of the generated compiler options file, or null if no generated file is required.
	 */
	public IPath getGeneratedCompilerOptionsFilePath(IConfiguration configuration);

	/**
	 * Returns the path of the generated linker command file. This path maybe a relative or absolute path,
	 * or null if no generated file is required. Relative paths should specify the build artifact directory
	 * as their base path.
	 *
	 * @param configuration The configuration for which a path will be returned.
	 * @return The path of the generated linker command file, or null if no generated file is required.
	 */
	public IPath getGeneratedLinkerCommandFilePath(IConfiguration configuration);

	/**
	 * Returns an array of additional <code>prebuild</code> targets for the configuration's build properties
	 * makefile fragment.
	 *
	 * @param configuration The configuration for which an array will be returned.
	 * @return An array of additional <code>prebuild</code> targets, populated with zero or more elements.
	 */
	public String[] getAdditionalPrebuildTargets(IConfiguration configuration);
}
