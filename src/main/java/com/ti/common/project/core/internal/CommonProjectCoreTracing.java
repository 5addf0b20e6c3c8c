package com.ti.common.project.core.internal;

import org.eclipse.core.runtime.Platform;

/**
 * Trace switches of this plug-in, read once from the platform's debug options (set when the platform runs in debug
 * mode, e.g. from a {@code .options} file): {@code com.ti.common.project.core/debug/projectState} and
 * {@code com.ti.common.project.core/debug/toolDiscovery}.
 */
public final class CommonProjectCoreTracing
{
    /**
     * Print every project state event.
     */
    public static final boolean TRACE__PROJECT_STATE = isOn("/debug/projectState"); //$NON-NLS-1$

    /**
     * Print the tools found and the time spent discovering them.
     */
    public static final boolean TRACE__TOOL_DISCOVERY = isOn("/debug/toolDiscovery"); //$NON-NLS-1$

    private CommonProjectCoreTracing()
    {
    }

    private static boolean isOn(String option)
    {
        return "true".equalsIgnoreCase(Platform.getDebugOption(CommonProjectCorePlugin.PLUGIN_ID + option)); //$NON-NLS-1$
    }
}
