package com.ti.common.project.core.variables;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.variableresolvers.PathVariableResolver;

/**
 * Base class for all path variable resolvers.
 */
@SuppressWarnings("restriction")
public abstract class APathVariableResolver extends PathVariableResolver {
    // Constants
    /**
     * The TI Products directory path variable.
     */
    public static final String VAR__TI_PRODUCTS_DIR = "TI_PRODUCTS_DIR";

    /**
     * The TI ReX Products directory path variable (i.e. virtual variable only seen by TI ReX).
     */
    public static final String VAR__TI_PRODUCTS_DIR__TIREX = VAR__TI_PRODUCTS_DIR + "__TIREX";

    /**
     * No variable names.
     */
    protected static final String[] NO_NAMES = new String[0];

    /**
     * No value for variable.
     */
    protected static final String NO_VALUE = "";

    /**
     * True only when the common core plugin instance exists, its IDE services handle the project,
     * and the project state monitor reports the project as loaded.
     */
    private static boolean isProjectModelAccessible(IProject project) {
        // Test if the target project is a CDT-managed project for which project models are supported
        CommonCorePlugin commonCorePlugin = CommonCorePlugin.getDefault();

        // With no plugin instance available, the project model is treated as not accessible.
        if (commonCorePlugin == null)
            return (false);

        // Test if path variable is supported for the target project and if the project has been fully loaded
        if (commonCorePlugin.getIDEServices().handlesProject(project) && ProjectStateMonitor.INSTANCE.isLoaded(project))
            return (true);

        return (false);
    }

    /**
     * Subclasses can override the base class default if they knows the exact variable names. The result is returned to a UI client and written to the .project file.
     * <p>
     * May not be valid depending on the runtime operational context. In that case no variable names are returned in order to avoid possibly returning invalid or stale information...
     * </p>
     */
    @Override
    public final String[] getVariableNames(String variable, IResource resource) {
        // Test if the workspace is stopped - WORKAROUND: necessary to detect workspace shutdown
        if (!((Workspace) ResourcesPlugin.getWorkspace()).isOpen())
            return (NO_NAMES);

        // Test if the full (CDT) project model is required and accessible
        if (requiresAccessToProjectModel()) {
            if (!(isProjectModelAccessible(resource.getProject())))
                return (NO_NAMES);
        }

        // Return the available variable names
        return (doGetVariableNames(variable, resource));
    }

    /**
     * Called only while the workspace is open and, when requiresAccessToProjectModel() is true,
     * only once the project model is accessible.
     */
    protected abstract String[] doGetVariableNames(String variable, IResource resource);

    /**
     * Subclasses should override the base class default if they know the exact value.
     * <p>
     * May not be valid depending on the runtime operational context. In that case no value is returned in order to avoid possibly returning invalid or stale information...
     * </p>
     *
     * @param variable the variable name
     * @param resource the resource associated with the variable
     * @return the corresponding variable value, if any, an empty string if not available
     */
    @Override
    public final String getValue(String variable, IResource resource) {
        // Test if the workspace is stopped - WORKAROUND: necessary to detect workspace shutdown
        if (!((Workspace) ResourcesPlugin.getWorkspace()).isOpen())
            return (NO_VALUE);

        // Test if the full (CDT) project model is required and accessible
        if (requiresAccessToProjectModel()) {
            if (!(isProjectModelAccessible(resource.getProject())))
                return (NO_VALUE);

            // Test if running in the resource visitor from workspace copyVariable() API - WORKAROUND: no neat way to stop the visitor...
            for (int i = 0; (i < 10) && (i < (new Exception().getStackTrace()).length); ++i) {
                // Only the 10 innermost frames are searched, and frame 0 is this method. A
                // copyVariable call deeper in the stack is not detected. The match uses the fully
                // qualified class name joined to the method name with a dot.
                if (("org.eclipse.core.internal.resources.Workspace.copyVariable").equals((new Exception().getStackTrace()[i].getClassName()) + '.' + (new Exception().getStackTrace()[i].getMethodName())))
                    return (NO_VALUE);
            }

        }

        // Return the value associated with the variable
        return (doGetValue(variable, resource));
    }

    /**
     * Has the same preconditions as doGetVariableNames. NO_VALUE ("") stands for an unresolved
     * variable.
     */
    protected abstract String doGetValue(String variable, IResource resource);

    /**
     * Tests if the full (CDT) project model needs to be accessible in order to resolve the value of the variable resolved by this resolver.
     *
     * @return true if the project model is required to be accessible, false otherwise
     */
    protected abstract boolean requiresAccessToProjectModel();
}
