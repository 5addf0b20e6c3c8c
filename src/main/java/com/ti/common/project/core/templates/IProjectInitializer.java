package com.ti.common.project.core.templates;

/**
 * A template's initializer, created from the template's <code>initializer</code> attribute.
 */
public interface IProjectInitializer
{
}
