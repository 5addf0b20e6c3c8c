// Stand-in for com.ti.common.core.internal.BaseTITracing of TI's sibling bundle com.ti.common.core (not available
// here): trace output of TI plug-ins.
package com.ti.common.core.internal;

import java.text.MessageFormat;

/**
 * Writes trace messages to standard out.
 */
public class BaseTITracing
{
    /**
     * Prints {@code [source class] message}, the message formatted with {@link MessageFormat}.
     */
    public static void trace(Class<?> source, String pattern, Object... args)
    {
        System.out.println("[" + source.getName() + "] " + MessageFormat.format(pattern, args)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
