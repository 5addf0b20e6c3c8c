package com.ti.common.project.core.internal.initializer;

/**
 * Initializes a whole managed project. Created by
 * {@link com.ti.common.project.core.internal.IProjectCoreInterfaceFactory#createProjectInitializer(org.eclipse.cdt.managedbuilder.core.IManagedProject)}.
 */
public abstract class AProjectInitializer
{
}
