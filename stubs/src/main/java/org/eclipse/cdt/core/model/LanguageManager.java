// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.LanguageManager (CDT is not available here): only its shared
// instance, which the plug-in uses as a lock.
package org.eclipse.cdt.core.model;

/**
 * The language manager.
 */
public final class LanguageManager
{
    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager()
    {
    }

    public static LanguageManager getInstance()
    {
        return INSTANCE;
    }
}
