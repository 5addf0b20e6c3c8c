// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Builder (CDT managed build is not available
// here): the builder of a configuration with its build command and arguments.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuilder;

/**
 * A builder; unset settings come from the super-class builder.
 */
public class Builder implements IBuilder
{
    private final Builder superClass;
    private final String id;
    private final boolean extensionElement;
    private String command;
    private String arguments;

    public Builder(Builder superClass, String id, boolean isExtensionElement)
    {
        this.superClass = superClass;
        this.id = id;
        this.extensionElement = isExtensionElement;
    }

    /**
     * Copies the other builder's arguments and, with allBuildSettings, its build command.
     */
    public void copySettings(Builder other, boolean allBuildSettings)
    {
        arguments = other.getArguments();
        if (allBuildSettings)
        {
            command = other.getCommand();
        }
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

    public String getCommand()
    {
        return command != null || superClass == null ? command : superClass.getCommand();
    }

    public String getArguments()
    {
        return arguments != null || superClass == null ? arguments : superClass.getArguments();
    }
}
