// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener (CDT is not available
// here).
package org.eclipse.cdt.core.settings.model;

/**
 * Receives the project description events it registered for.
 */
public interface ICProjectDescriptionListener
{
    void handleEvent(CProjectDescriptionEvent event);
}
