package com.ti.common.project.core.templates;

import com.ti.common.project.core.initializer.ProjectAttributes;

import java.util.Set;

/**
 * Provides project templates for a context, contributed as a <code>templateProvider</code> of the
 * <code>com.ti.common.project.core.projectTemplates</code> extension point.
 */
public interface IProjectTemplateProvider
{
    /**
     * Returns the templates for the given context, or null if there are none.
     */
    public Set<ProjectTemplate> getTemplates(ProjectAttributes context);
}
