/*
 * Holds this plug-in's user-visible message strings as public static fields. The static
 * initializer has NLS load the resource bundle named by BUNDLE_NAME and assign each field the
 * value stored under the key that matches the field's name, so every field is filled once, when
 * the class is first initialized.
 */
package com.ti.common.project.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Common TI Core Message Catalog. Encapsulates String-resources.
 */
@SuppressWarnings("javadoc")
public class CommonProjectCoreMessages extends NLS {

	/**
	 * NLS resolves this base name as a properties resource on the class path, so the messages file
	 * must stay under this package path with this base name.
	 */
	private static final String BUNDLE_NAME			= "com.ti.common.project.core.internal.messages"; //$NON-NLS-1$
	/**
	 * Each field name is also its bundle key, so renaming a field here requires renaming the same
	 * key in the properties file.
	 */
	public static String msg_error;
	public static String msg_warning;
	public static String msg_note;
	public static String reason_seeDetailsBelow;
	public static String outputType_executable;
	public static String outputType_staticLibrary;
	public static String outputType_default;
	public static String buildConsoleVerbosityPolicy_verbose;
	public static String buildConsoleVerbosityPolicy_normal;
	public static String buildConsoleVerbosityPolicy_quiet;
	public static String buildConsoleVerbosityPolicy_superQuiet;
	public static String buildSecurityPolicy_strict;
	public static String buildSecurityPolicy_normal;
	public static String configurationReference_active;
	public static String configurationReference_unresolved;
	public static String projectStateMonitor_msg_importFailed;
	public static String implicitLegacyProjectMigrator_jobName;
	public static String commandLineGenerator_flags;
	public static String commandLineGenerator_flagsContinued;
	public static String productVariableListDecorator_contributedByProduct;
	public static String productVariableListDecorator_inheritedFromProject;
	public static String productVariableListDecorator_none;
	public static String productReference_unknown;
	public static String productReference_displayString;
	public static String productReference_msg_noCompatibleProduct;
	public static String productReference_msg_noEquivalentProduct;
	public static String productReference_msg_noIdenticalProduct;
	public static String aProjectService_msg_pathNotResolved;
	public static String aProjectService_msg_fileNotFound;
	public static String aProjectService_msg_resourceExists;
	public static String aProjectService_msg_variableExists;
	public static String aProjectService_msg_badVariableName;
	public static String aProjectService_msg_badVariableValue;

	static {
		// initialize resource-bundle
		NLS.initializeMessages(BUNDLE_NAME, CommonProjectCoreMessages.class);
	}
}
