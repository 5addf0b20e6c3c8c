package com.ti.common.project.core.internal.services;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.runtime.IPath;

/**
 * Abstraction of a request to create a project.
 */
public interface IProjectCreationCommand
    extends IProjectModificationCommand
{
    /* Property accessors */
    /**
     * Returns the name of the project to be created.
     */
    String getName();

    /**
     * Returns the IProjectType to be used to create the project.
     */
    IProjectType getProjectType();

    /**
     * Indicates where the project will be located. Set to null if the default project location should be used.
     */
    void setLocation(IPath location);

    /**
     * Returns the location of the project. If this property is null, the default project location will be
     * used.
     */
    IPath getLocation();

    /**
     * Indicates whether a New Project dialog/wizard should be launched to display any issues discovered during
     * processing of the command.
     */
    void setLaunchWizard(boolean flag);

    /**
     * Indicates whether a New Project dialog/wizard is to be launched.
     */
    boolean getLaunchWizard();
    
    /**
     * Will this command override prior projects with the same name?
     */
    boolean isOverridingCommand();
}
