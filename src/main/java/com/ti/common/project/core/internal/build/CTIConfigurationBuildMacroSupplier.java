package com.ti.common.project.core.internal.build;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.core.runtime.IPath;

/**
 * An abstract {@link IConfigurationBuildMacroSupplier} implementation.
 * <p>
 * Subclasses are expected to register macro resolvers that supply macros on demand to a
 * {@link CTIConfigurationBuildMacroSupplier}.
 * <p>
 * The {@link CTIConfigurationBuildMacroSupplier} consults the {@link IProduct}s associated with the supplied
 * {@link IConfiguration} for additional macros prior to consulting the registered resolves.
 */
public abstract class CTIConfigurationBuildMacroSupplier implements IConfigurationBuildMacroSupplier {

	//=========================================================================
	// Macro Names
	//
	/**
	 * Represents the absolute path of the project's root directory.
	 */
	public static final String MACRO__PROJECT_ROOT = "PROJECT_ROOT"; //$NON-NLS-1$
	/**
	 * Represents the absolute path of the directory in which the build is performed.
	 */
	public static final String MACRO__BUILD_DIRECTORY = "BuildDirectory"; //$NON-NLS-1$
	/**
	 * Represents the absolute path of the build artifact.
	 */
	public static final String MACRO__BUILD_ARTIFACT_PATH = "BuildArtifactFilePath"; //$NON-NLS-1$
	/**
	 * Represents the compiler options.
	 */
	public static final String MACRO__COMPILER_FLAGS = "COMPILER_FLAGS"; //$NON-NLS-1$
	/**
	 * Represents the linker options.
	 */
	public static final String MACRO__LINKER_FLAGS = "LINKER_FLAGS"; //$NON-NLS-1$
	/**
	 * Represents the absolute path of the CGT's root directory.
	 */
	public static final String MACRO__CG_TOOL_ROOT = "CG_TOOL_ROOT"; //$NON-NLS-1$
	/**
	 * Represents the include search path entries that should be cached in the compiler option file for the CGT.
	 */
	public static final String MACRO__CG_TOOL_INCLUDE_PATH = "CG_TOOL_INCLUDE_PATH"; //$NON-NLS-1$
	/**
	 * Represents the library search path entries that should be cached in the linker command file for the CGT.
	 */
	public static final String MACRO__CG_TOOL_SEARCH_PATH = "CG_TOOL_SEARCH_PATH"; //$NON-NLS-1$
	/**
	 * Represents the library search path entries that should be cached in the linker command file for GCC.
	 */
	public static final String MACRO__CG_GCC_SEARCH_PATH = "CG_GCC_SEARCH_PATH"; //$NON-NLS-1$
	/**
	 * Represents the union of the exported include search path entries for all of the {@link IProduct}s exporting them
	 * for use by a configuration's {@link ProductReference}s.
	 */
	public static final String MACRO__INHERITED_INCLUDE_PATH = "INHERITED_INCLUDE_PATH"; //$NON-NLS-1$
	/**
	 * Represents the union of the exported library search path entries for all of the {@link IProduct}s exporting them
	 * for use by a configuration's {@link ProductReference}s.
	 */
	public static final String MACRO__INHERITED_LIBRARY_PATH = "INHERITED_LIBRARY_PATH"; //$NON-NLS-1$
	/**
	 * Represents the union of the exported library names for all of the {@link IProduct}s exporting them for use by a
	 * configuration's {@link ProductReference}s.
	 */
	public static final String MACRO__INHERITED_LIBRARIES = "INHERITED_LIBRARIES"; //$NON-NLS-1$
	/**
	 * Represents the union of the exported symbols for all of the {@link IProduct}s exporting them for use by a
	 * configuration's {@link ProductReference}s.
	 */
	public static final String MACRO__INHERITED_SYMBOLS = "INHERITED_SYMBOLS"; //$NON-NLS-1$

	//=========================================================================
	// Legacy Macros
	//
	/**
	 * Provides backwards compatibility for the {@code PROJECT_BUILD_DIR} build variable. Its value matches
	 * {@code BuildDirectory}.
	 */
	private static final String LEGACY__PROJECT_BUILD_DIR = "PROJECT_BUILD_DIR"; //$NON-NLS-1$

	/**
	 * A function that varies a {@link IBuildMacro}'s value based on the context of a particular
	 * {@link IConfiguration}.
	 * <p>
	 * A {@link LazyResolver} has a 1-to-many relationship with the {@link #names} that it supplies macros for.
	 */
	public static abstract class LazyResolver {
		/**
		 * Names this resolver answers for; registerResolver maps each one to this same instance.
		 */
		public final String[] names;

		public LazyResolver(final String... names) {
			this.names = names;
		}

		/**
		 * resolve and resolveAll call each other by default, so a subclass must override at least
		 * one of them or the first call recurses until the stack overflows.
		 */
		public IBuildMacro resolve(final String name, final IConfiguration configuration, final Object additionalArg) {
			return resolveAll(configuration, additionalArg).get(name);
		}

		/**
		 * Builds a map in the order of names and leaves out any name whose macro resolves to null,
		 * so an empty map is a valid result.
		 */
		public Map<String, IBuildMacro> resolveAll(final IConfiguration configuration, final Object additionalArg) {
			final Map<String, IBuildMacro> macros = new LinkedHashMap<String, IBuildMacro>();
			for (final String name : names) {
				final IBuildMacro macro = resolve(name, configuration, additionalArg);
				if (macro != null) {
					macros.put(name, macro);
				}
			}
			return macros;
		}
	}

	/**
	 * An implementation of {@link CdtVariable} that implicitly implements {@link IBuildMacro}.
	 * <p>
	 * This class effectively promotes the compatibility between the capabilities of the {@link CdtVariable} and
	 * {@link IBuildMacro} framework classes.
	 */
	public static class CTIBuildVar extends CdtVariable implements IBuildMacro {
		public CTIBuildVar(final String name, final String value) {
			super(name, IBuildMacro.VALUE_TEXT, value);
		}

		public CTIBuildVar(final String name, final String[] value) {
			super(name, IBuildMacro.VALUE_TEXT_LIST, value);
		}

		public CTIBuildVar(final String name, final IPath value) {
			// The path is stored as its string form, so a null path throws here. The value type is
			// VALUE_PATH_ANY because the caller doesn't say whether it is a file or a directory.
			super(name, IBuildMacro.VALUE_PATH_ANY, value.toString());
		}

		public CTIBuildVar(final String name, final IPath value, final boolean isFile) {
			super(name, isFile ? IBuildMacro.VALUE_PATH_FILE : IBuildMacro.VALUE_PATH_DIR, value.toString());
		}

		/**
		 * Each path is converted to its string form. A null array gives an empty list, not a null
		 * value.
		 */
		public CTIBuildVar(final String name, final IPath[] value, final boolean isFile) {
			super(name, isFile ? IBuildMacro.VALUE_PATH_FILE_LIST : IBuildMacro.VALUE_PATH_DIR_LIST,
					toStringList(value));
		}

		// Implementation of IBuildMacro

		@Override
		public int getMacroValueType() {
			// The type is the IBuildMacro VALUE_* constant chosen by the constructor, so both
			// interfaces report the same type.
			return getValueType();
		}

		@Override
		public String getStringValue() throws BuildMacroException {
			// IBuildMacro callers only expect BuildMacroException, so the CdtVariable exception is
			// wrapped and the cause is kept.
			try {
				return super.getStringValue();
			} catch (final CdtVariableException e) {
				throw new BuildMacroException(e);
			}
		}

		@Override
		public String[] getStringListValue() throws BuildMacroException {
			try {
				return super.getStringListValue();
			} catch (final CdtVariableException e) {
				throw new BuildMacroException(e);
			}
		}

		/**
		 * Tolerates a null array by returning an empty one. A null element inside the array would
		 * still throw.
		 */
		private static String[] toStringList(IPath[] paths) {
			final List<String> stringList = new LinkedList<String>();
			if (paths != null) {
				for (final IPath path : paths) {
					stringList.add(path.toString());
				}
			}
			return stringList.toArray(new String[stringList.size()]);
		}
	}

	/**
	 * The resolvers field initializer has already run before this body, even though it is declared
	 * lower down. Subclass constructors run after this one, so a subclass that registers one of
	 * these names replaces the built-in resolver.
	 */
	protected CTIConfigurationBuildMacroSupplier() {
		//Macro: PROJECT_ROOT || Path: Directory
		registerResolver(new LazyResolver(MACRO__PROJECT_ROOT) {
			@Override
			public IBuildMacro resolve(final String name, final IConfiguration configuration,
					final Object additionalArg) {
				return createDirMacro(name, configuration.getOwner().getProject().getLocation());
			}
		});

		//Macro: BuildDirectory, PROJECT_BUILD_DIR || Path: Directory
		registerResolver(new LazyResolver(MACRO__BUILD_DIRECTORY, LEGACY__PROJECT_BUILD_DIR) {
			@Override
			public IBuildMacro resolve(final String name, final IConfiguration configuration,
					final Object additionalArg) {
				return createDirMacro(name, CTIProjectCoreUtils.getBuildDirectory(configuration));
			}
		});

		//Macro: BuildArtifactFilePath || Path: File
		registerResolver(new LazyResolver(MACRO__BUILD_ARTIFACT_PATH) {
			@Override
			public IBuildMacro resolve(final String name, final IConfiguration configuration,
					final Object additionalArg) {
				return createFileMacro(name, CTIProjectCoreUtils.getBuildArtifactLocation(configuration));
			}
		});

		//Macro: INHERITED_INCLUDE_PATH || Path: Directory List
		registerResolver(new LazyResolver(MACRO__INHERITED_INCLUDE_PATH) {
			@Override
			public IBuildMacro resolve(String name, IConfiguration configuration, Object additionalArg) {
				// The LinkedHashSet drops duplicates across products and keeps the first-seen
				// order. For example, products exporting [a, b] and [b, c] give [a, b, c].
				final Set<IPath> value = new LinkedHashSet<IPath>();
				for (final Map.Entry<String, AConfigurationSettings.ProductExports> e : CTIProjectCoreUtils
						.getConfigurationSettings(configuration).getInheritedProductExports().entrySet()) {
					for (final String entry : e.getValue().getIncludePath()) {
						value.add(MacroContainingPath.fromOSString(entry));
					}
				}
				return createDirListMacro(name, value);
			}
		});

		//Macro: INHERITED_LIBRARY_PATH || Path: Directory List
		registerResolver(new LazyResolver(MACRO__INHERITED_LIBRARY_PATH) {
			@Override
			public IBuildMacro resolve(String name, IConfiguration configuration, Object additionalArg) {
				final Set<IPath> value = new LinkedHashSet<IPath>();
				for (final Map.Entry<String, AConfigurationSettings.ProductExports> e : CTIProjectCoreUtils
						.getConfigurationSettings(configuration).getInheritedProductExports().entrySet()) {
					for (final String entry : e.getValue().getLibraryPath()) {
						value.add(MacroContainingPath.fromOSString(entry));
					}
				}
				return createDirListMacro(name, value);
			}
		});

		//Macro: INHERITED_LIBRARIES || Path: File List
		registerResolver(new LazyResolver(MACRO__INHERITED_LIBRARIES) {
			@Override
			public IBuildMacro resolve(String name, IConfiguration configuration, Object additionalArg) {
				final Set<IPath> value = new LinkedHashSet<IPath>();
				for (final Map.Entry<String, AConfigurationSettings.ProductExports> e : CTIProjectCoreUtils
						.getConfigurationSettings(configuration).getInheritedProductExports().entrySet()) {
					for (final String entry : e.getValue().getLibraries()) {
						value.add(MacroContainingPath.fromOSString(entry));
					}
				}
				return createFileListMacro(name, value);
			}
		});

		//Macro: INHERITED_SYMBOLS || Value: Simple List
		registerResolver(new LazyResolver(MACRO__INHERITED_SYMBOLS) {
			@Override
			public IBuildMacro resolve(String name, IConfiguration configuration, Object additionalArg) {
				// Symbols are compared as plain strings, so only exact duplicates are merged.
				final Set<String> value = new LinkedHashSet<String>();
				for (final Map.Entry<String, AConfigurationSettings.ProductExports> e : CTIProjectCoreUtils
						.getConfigurationSettings(configuration).getInheritedProductExports().entrySet()) {
					value.addAll(e.getValue().getSymbols());
				}
				return createListMacro(name, value);
			}
		});
	}

	/**
	 * Lookup precedence: product and plugin delegate macros first, then the registered resolvers,
	 * then dynamically named macros. A product that exports a macro named like a built-in one
	 * shadows the built-in.
	 */
	@Override
	public final IBuildMacro getMacro(final String macroName, final IConfiguration configuration,
			final IBuildMacroProvider provider) {
		// Ignore Managed Build options that don't correspond to a configuration
		if (configuration == null || configuration.getOwner().getProject().exists() == false) {
			return null;
		}

		// Ignore requests while the project is not yet loaded.
		if (ProjectStateMonitor.INSTANCE.isLoaded(configuration.getOwner().getProject()) == false) {
			return null;
		}

		{
			final IBuildMacro macro = getDelegateMacro(macroName, configuration);
			if (macro != null) {
				return macro;
			}
		}

		{
			final LazyResolver resolver = resolvers.get(macroName);
			if (resolver != null) {
				// The supplier's own resolvers get no additional argument; only the delegate Impl
				// supplies one.
				return resolver.resolve(macroName, configuration, null);
			}
		}

		{
			final IBuildMacro macro = getDynamicallyNamedMacro(macroName, configuration);
			if (macro != null) {
				return macro;
			}
		}

		return null;
	}

	@Override
	public final IBuildMacro[] getMacros(final IConfiguration configuration, final IBuildMacroProvider provider) {
		// Ignore Managed Build options that don't correspond to a configuration
		if (configuration == null || configuration.getOwner().getProject().exists() == false) {
			return null;
		}

		// Ignore requests while the project is not yet loaded.
		if (ProjectStateMonitor.INSTANCE.isLoaded(configuration.getOwner().getProject()) == false) {
			return null;
		}

		// This list is filled in the reverse of getMacro's precedence: dynamic macros, then
		// resolver macros, then product and delegate macros. Names are not deduplicated.
		final List<IBuildMacro> macros = new LinkedList<IBuildMacro>();
		macros.addAll(getDynamicallyNamedMacros(configuration).values());
		for (final LazyResolver resolver : resolvers.values()) {
			macros.addAll(resolver.resolveAll(configuration, null).values());
		}
		macros.addAll(getDelegateMacros(configuration).values());
		return macros.toArray(new IBuildMacro[macros.size()]);
	}

	/**
	 * The first product whose macro name matches wins, in the order getProducts returns them.
	 * Plugin delegates are asked only when no product matches, and the first non-null answer is
	 * used.
	 */
	private IBuildMacro getDelegateMacro(final String macroName, final IConfiguration configuration) {
		// Generate exported macros for Products
		for (final ProductReference productRef : CTIProjectCoreUtils.getProducts(configuration)) {
			final IProduct product = productRef.getProduct();

			// Ignore invalid Product references
			if (product == null) {
				continue;
			}

			// Generates the list of include path entries that should be passed as the value of the standard compiler
			// include path option.
			if (macroName.equals(product.getCompilerIncludePathMacroName())) {
				return createMacroContainingDirListMacro(macroName, product.getCompilerIncludePath());
			}

			// Generates the list of library path entries that should be passed as the value of the standard linker
			// library path option.
			if (macroName.equals(product.getLinkerLibraryPathMacroName())) {
				return createMacroContainingDirListMacro(macroName, product.getLinkerLibraryPath());
			}

			// Generates the list of libraries that should be passed as the value of the standard linker libraries
			// option.
			if (macroName.equals(product.getLinkerLibrariesMacroName())) {
				return createMacroContainingFileListMacro(macroName, product.getLinkerLibraries());
			}

			// Generates the list of symbol entries that should be passed as the value of the standard compiler
			// symbols option.
			if (macroName.equals(product.getCompilerSymbolsMacroName())) {
				return createListMacro(macroName, product.getCompilerSymbols());
			}
		}

		for (final IConfigurationBuildMacroSupplierDelegate delegate : CommonProjectCorePlugin
				.getConfigurationBuildMacroSupplierDelegates()) {
			final IBuildMacro macro = delegate.getMacro(macroName, configuration);
			if (macro != null) {
				return macro;
			}
		}
		return null;
	}

	/**
	 * putAll and put overwrite, so product macros replace delegate macros of the same name, and
	 * later products replace earlier ones. This is the opposite of getDelegateMacro, where the
	 * first match wins.
	 */
	private Map<String, IBuildMacro> getDelegateMacros(final IConfiguration configuration) {
		final Map<String, IBuildMacro> allMacros = new LinkedHashMap<String, IBuildMacro>();
		for (final IConfigurationBuildMacroSupplierDelegate delegate : CommonProjectCorePlugin
				.getConfigurationBuildMacroSupplierDelegates()) {
			final Map<String, IBuildMacro> delegateMacros = delegate.getMacros(configuration);
			if (delegateMacros != null) {
				allMacros.putAll(delegateMacros);
			}
		}

		// Generate exported macros for Products
		for (final ProductReference productRef : CTIProjectCoreUtils.getProducts(configuration)) {
			final IProduct product = productRef.getProduct();

			// Ignore invalid Product references
			if (product == null) {
				continue;
			}

			{
				final String macroName = product.getCompilerIncludePathMacroName();
				// Products may leave a macro name null. A null key must not be registered.
				if (macroName != null) {
					registerMacroContainingDirListMacro(allMacros, macroName, product.getCompilerIncludePath());
				}
			}

			{
				final String macroName = product.getLinkerLibraryPathMacroName();
				if (macroName != null) {
					registerMacroContainingDirListMacro(allMacros, macroName, product.getLinkerLibraryPath());
				}
			}

			{
				final String macroName = product.getLinkerLibrariesMacroName();
				if (macroName != null) {
					registerMacroContainingFileListMacro(allMacros, macroName, product.getLinkerLibraries());
				}
			}

			{
				final String macroName = product.getCompilerSymbolsMacroName();
				if (macroName != null) {
					registerListMacro(allMacros, macroName, product.getCompilerSymbols());
				}
			}
		}

		return allMacros;
	}

	/**
	 * Subclasses may override this method to return a macro corresponding to a dynamically named macro (otherwise the
	 * macro is considered to be unsupported).
	 *
	 * @param configuration The configuration under query
	 * @param macroName The name of the macro under query
	 */
	protected IBuildMacro getDynamicallyNamedMacro(final String macroName, final IConfiguration configuration) {
		return null;
	}

	/**
	 * Subclasses may override this method to return a map of all defined dynamically named macro (otherwise none are
	 * considered to be included in non-specific queries for all supported macros).
	 *
	 * @param configuration The configuration under query
	 */
	@SuppressWarnings("static-method")
	protected Map<String, IBuildMacro> getDynamicallyNamedMacros(final IConfiguration configuration) {
		return Collections.emptyMap();
	}

	/**
	 * A name registered again is remapped to the new resolver. The LinkedHashMap keeps the
	 * position where that name was first inserted.
	 */
	protected void registerResolver(final LazyResolver resolver) {
		for (final String name : resolver.names) {
			resolvers.put(name, resolver);
		}
	}

	/**
	 * Insertion order fixes the order in which getMacros collects resolver macros.
	 */
	private final Map<String, LazyResolver> resolvers = new LinkedHashMap<String, LazyResolver>();

	/**
	 * This is a plain substring test, so any entry whose text contains one of the four names
	 * counts, with or without the surrounding macro syntax. A null entry throws.
	 */
	public static boolean hasInheritedValueMacroReference(final String valueEntry) {
		if (valueEntry.contains(MACRO__INHERITED_INCLUDE_PATH) || valueEntry.contains(MACRO__INHERITED_LIBRARY_PATH)
				|| valueEntry.contains(MACRO__INHERITED_LIBRARIES) || valueEntry.contains(MACRO__INHERITED_SYMBOLS)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the index just after the first entry that references an inherited macro, or 0 when
	 * there is none. For example, [a, ${INHERITED_SYMBOLS}, b] gives 2 and [a, b] gives 0.
	 */
	public static int getInsertionPointAfterInheritedValueMacroReference(final List<String> value) {
		for (int i = 0; i < value.size(); i++) {
			if (CTIConfigurationBuildMacroSupplier.hasInheritedValueMacroReference(value.get(i))) {
				return i + 1;
			}
		}
		return 0;
	}

	public static IBuildMacro createDirMacro(final String name, final IPath value) {
		return new CTIBuildVar(name, value, false);
	}

	public static IBuildMacro createDirListMacro(final String name, final IPath[] value) {
		return new CTIBuildVar(name, value, false);
	}

	/**
	 * The array follows the set's iteration order, so a LinkedHashSet keeps its insertion order.
	 */
	public static IBuildMacro createDirListMacro(final String name, final Set<IPath> value) {
		return new CTIBuildVar(name, value.toArray(new IPath[value.size()]), false);
	}

	/**
	 * Each entry goes through MacroContainingPath.fromOSString, and entries that produce equal
	 * paths collapse into one.
	 */
	private static IBuildMacro createMacroContainingDirListMacro(final String name, final Set<String> value) {
		final Set<IPath> pathValue = new LinkedHashSet<IPath>();
		for (final String entry : value) {
			pathValue.add(MacroContainingPath.fromOSString(entry));
		}
		return createDirListMacro(name, pathValue);
	}

	public static IBuildMacro createFileMacro(final String name, final IPath value) {
		return new CTIBuildVar(name, value, true);
	}

	public static IBuildMacro createFileListMacro(final String name, final IPath[] value) {
		return new CTIBuildVar(name, value, true);
	}

	public static IBuildMacro createFileListMacro(final String name, final Set<IPath> value) {
		return new CTIBuildVar(name, value.toArray(new IPath[value.size()]), true);
	}

	private static IBuildMacro createMacroContainingFileListMacro(final String name, final Set<String> value) {
		final Set<IPath> pathValue = new LinkedHashSet<IPath>();
		for (final String entry : value) {
			pathValue.add(MacroContainingPath.fromOSString(entry));
		}
		return createFileListMacro(name, pathValue);
	}

	public static IBuildMacro createPathMacro(final String name, final IPath value) {
		return new CTIBuildVar(name, value);
	}

	public static IBuildMacro createMacro(final String name, final String value) {
		return new CTIBuildVar(name, value);
	}

	public static IBuildMacro createListMacro(final String name, final String[] value) {
		return new CTIBuildVar(name, value);
	}

	public static IBuildMacro createListMacro(final String name, final Set<String> value) {
		return new CTIBuildVar(name, value.toArray(new String[value.size()]));
	}

	/**
	 * Creates a directory {@link IBuildMacro} and registers it in the supplied map under its name.
	 */
	public static void registerDirMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final IPath macroValue) {
		registry.put(macroName, createDirMacro(macroName, macroValue));
	}

	public static void registerDirListMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final IPath[] macroValue) {
		registry.put(macroName, createDirListMacro(macroName, macroValue));
	}

	public static void registerDirListMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final Set<IPath> macroValue) {
		registry.put(macroName, createDirListMacro(macroName, macroValue));
	}

	private static void registerMacroContainingDirListMacro(final Map<String, IBuildMacro> registry,
			final String macroName, final Set<String> macroValue) {
		registry.put(macroName, createMacroContainingDirListMacro(macroName, macroValue));
	}

	public static void registerFileMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final IPath macroValue) {
		registry.put(macroName, createFileMacro(macroName, macroValue));
	}

	public static void registerFileListMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final IPath[] macroValue) {
		registry.put(macroName, createFileListMacro(macroName, macroValue));
	}

	public static void registerFileListMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final Set<IPath> macroValue) {
		registry.put(macroName, createFileListMacro(macroName, macroValue));
	}

	public static void registerMacroContainingFileListMacro(final Map<String, IBuildMacro> registry,
			final String macroName, final Set<String> macroValue) {
		registry.put(macroName, createMacroContainingFileListMacro(macroName, macroValue));
	}

	public static void registerPathMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final IPath macroValue) {
		registry.put(macroName, createPathMacro(macroName, macroValue));
	}

	public static void registerMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final String macroValue) {
		registry.put(macroName, createMacro(macroName, macroValue));
	}

	public static void registerListMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final String[] macroValue) {
		registry.put(macroName, createListMacro(macroName, macroValue));
	}

	public static void registerListMacro(final Map<String, IBuildMacro> registry, final String macroName,
			final Set<String> macroValue) {
		registry.put(macroName, createListMacro(macroName, macroValue));
	}
}
