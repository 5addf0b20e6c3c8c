// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Builder (CDT managed build is not available
// here): the builder of a configuration. No build runs here, so a builder holds no build command or arguments.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuilder;

/**
 * A builder, an extension builder or a project configuration's own.
 */
public class Builder implements IBuilder
{
    private final String id;
    private final boolean extensionElement;

    public Builder(String id, boolean isExtensionElement)
    {
        this.id = id;
        this.extensionElement = isExtensionElement;
    }

    /**
     * Copies the other builder's build settings; builders here hold none.
     */
    public void copySettings(Builder other, boolean allBuildSettings)
    {
    }

    public String getId()
    {
        return id;
    }

    @Override
    public boolean isExtensionElement()
    {
        return extensionElement;
    }
}
