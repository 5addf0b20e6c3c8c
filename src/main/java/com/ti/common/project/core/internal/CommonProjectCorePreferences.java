package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Abstract preference store for this plug-in.
 */
public abstract class CommonProjectCorePreferences {

	/**
	 * Constant identifying the BUILD_VERBOSITY_LEVEL preference.
	 *
	 * @see BuildVerbosityPolicy.Level
	 */
	private static final String			PREF__BUILD_VERBOSITY_LEVEL	= "BUILD_VERBOSITY_LEVEL";			//$NON-NLS-1$

	/**
	 * Constant identifying the BUILD_SECURITY_LEVEL preference.
	 *
	 * @see BuildSecurityPolicy.Level
	 */
	private static final String			PREF__BUILD_SECURITY_LEVEL	= "BUILD_SECURITY_LEVEL";			//$NON-NLS-1$

	/**
	 * Preference store (not accessible to clients, initialized upon first use
	 * by {@link CommonProjectCorePreferences#getStore()}).
	 */
	private static IEclipsePreferences	store						= null;

	/**
	 * Returns the current level for verbose build messages in terms of
	 * enumerated identifiers.
	 *
	 * @return the current level
	 */
	public static BuildVerbosityPolicy.Level getBuildVerbosityLevel() {

		// An absent preference falls back to NORMAL.
		final String levelString = get(PREF__BUILD_VERBOSITY_LEVEL);

		if (levelString == null) {

			return BuildVerbosityPolicy.Level.NORMAL;
		}
		else {

			// The stored string must be an exact constant name, as the setter writes it via
			// name(). Any other text makes valueOf throw IllegalArgumentException.
			return BuildVerbosityPolicy.Level.valueOf(levelString);
		}
	}

	/**
	 * Sets the level for verbose build messages as specified by the parameter.
	 *
	 * @param value
	 *            the new level
	 */
	public static void setBuildVerbosityLevel(
																 final BuildVerbosityPolicy.Level value) {

		set(
			PREF__BUILD_VERBOSITY_LEVEL,
			value != null ?
							value.name() :
								null);
	}

	/**
	 * Returns the policy that specifies the level of restrictions on build
	 * processes imposed by the application in terms of enumerated identifiers.
	 *
	 * @return the current policy
	 */
	public static BuildSecurityPolicy.Level getBuildSecurityLevel() {

		final String levelString = get(PREF__BUILD_SECURITY_LEVEL);

		if (levelString == null) {

			return BuildSecurityPolicy.Level.NORMAL;
		}
		else {

			// Same rule as the verbosity level: only exact constant names are accepted.
			return BuildSecurityPolicy.Level.valueOf(levelString);
		}

	}

	/**
	 * Sets the policy that specifies the level of restrictions on build
	 * processes imposed by the application as specified by the parameter.
	 *
	 * @param value
	 *            the new policy
	 */
	public static void setBuildSecurityLevel(
																final BuildSecurityPolicy.Level value) {

		set(
			PREF__BUILD_SECURITY_LEVEL,
			value != null ?
							value.name() :
								null);
	}


	/**
	 * Returns the value of a single string key
	 *
	 * @param key the key to be retrieved.
	 * @return Associated value or <code>null</code> if not found.
	 */
	public static String get(String key) {
		// Reads through the platform preferences service with no explicit contexts, so its default
		// scope lookup order applies. The result is null when no scope has the key.
		return Platform.getPreferencesService().getString(CommonProjectCorePlugin.PLUGIN_ID, key,
				null, null);
	}

	/**
	 * Sets the value of a string key
	 *
	 * @param key
	 * @param value
	 */
	public static void set(String key, String value) {
		// A null value removes the key instead of storing null.
		if (value == null)
			getStore().remove(key);
		else
			getStore().put(key, value);
	}

	/**
	 * Returns the default preferences store.
	 * <p>
	 * Initializes the store when called for the first time.
	 * </p>
	 *
	 * @return Default preferences store.
	 */
	private static synchronized IEclipsePreferences getStore() {
		// Lazy initialisation is synchronized so that concurrent first calls share one store.
		// get() does not go through this store.
		if (store == null) {
			// Initialize store
			store = CommonProjectCorePlugin.getDefault().getPreferences();
		}

		return store;
	}
}
