package com.ti.common.project.core.internal.build;

import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier.LazyResolver;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

/**
 * A plugin-level contributor that CTIConfigurationBuildMacroSupplier consults after product
 * macros. A null result from either method is treated as "nothing supplied".
 */
public interface IConfigurationBuildMacroSupplierDelegate {

	/**
	 * Returns the macro for a specified macro name.
	 *
	 * @param macroName The name of the macro under query
	 * @param configuration The configuration under query
	 * @return The macro for the specified name, or null if unable to resolve the macro.
	 */
	public IBuildMacro getMacro(String macroName, IConfiguration configuration);

	/**
	 * Returns the macros for all supported macro names.
	 *
	 * @param configuration The configuration under query
	 * @return The macros for all supported macro names.
	 */
	public Map<String, IBuildMacro> getMacros(IConfiguration configuration);

	/**
	 * The constructor calls the abstract initializeResolvers before any subclass field initializer
	 * or constructor body has run, so the override must not rely on subclass fields. The resolvers
	 * map is already set because it belongs to this class.
	 */
	abstract class Impl implements IConfigurationBuildMacroSupplierDelegate {
		private final Map<String, LazyResolver> resolvers = new HashMap<String, LazyResolver>();

		protected Impl() {
			initializeResolvers();
		}

		protected abstract void initializeResolvers();

		// Implementation of IConfigurationBuildMacroSupplierDelegate

		@Override
		public final IBuildMacro getMacro(final String macroName, final IConfiguration configuration) {
			final LazyResolver resolver = resolvers.get(macroName);
			if (resolver != null) {
				// A null common argument makes the lookup return null for a name that has a
				// resolver. defaultGetMacro is not tried for that name.
				final Object additionalArg = getCommonResolverArgument(configuration);
				if (additionalArg == null) {
					return null;
				}
				return resolver.resolve(macroName, configuration, additionalArg);
			}
			// Only names without a registered resolver reach the default lookup.
			return defaultGetMacro(macroName, configuration);
		}

		@Override
		public final Map<String, IBuildMacro> getMacros(final IConfiguration configuration) {
			final Object additionalArg = getCommonResolverArgument(configuration);
			// A null common argument suppresses every macro, the defaults included. The supplier
			// skips a null map.
			if (additionalArg == null) {
				return null;
			}
			final Map<String, IBuildMacro> macros = new HashMap<String, IBuildMacro>();
			for (final LazyResolver resolver : resolvers.values()) {
				macros.putAll(resolver.resolveAll(configuration, additionalArg));
			}
			// Default macros are added last, so they overwrite resolver macros of the same name.
			final Map<String, IBuildMacro> additionalMacros = defaultGetMacros(configuration);
			if (additionalMacros != null) {
				macros.putAll(additionalMacros);
			}
			return macros;
		}

		// Abstract implementation completion

		protected IBuildMacro defaultGetMacro(final String macroName, final IConfiguration configuration) {
			return null;
		}

		protected Map<String, IBuildMacro> defaultGetMacros(final IConfiguration configuration) {
			return null;
		}

		protected Object getCommonResolverArgument(final IConfiguration configuration) {
			// The default is non-null, so resolvers always run. A subclass returns null to
			// suppress them for a configuration.
			return new String();
		}

		/**
		 * The same name registered again replaces the earlier resolver. The map is a HashMap, so
		 * getMacros visits resolvers in no fixed order.
		 */
		protected final void registerResolver(final LazyResolver resolver) {
			for (final String name : resolver.names) {
				resolvers.put(name, resolver);
			}
		}

	}
}
