package com.ti.common.project.core.internal.build;

/**
 * Supplies build environment settings for a configuration. Contributed through the
 * {@code com.ti.common.project.core.configurationEnvironmentSupplierDelegates} extension point.
 */
public interface IConfigurationEnvironmentSupplierDelegate
{
}
