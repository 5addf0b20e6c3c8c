package com.ti.common.project.core.internal.templates;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.ProjectTemplate;
import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The project templates found for a context, each seen through a {@link ProjectTemplateReference} that resolves its
 * values against the context.
 */
public class ProjectTemplateCollection
{
    private final Set<ProjectTemplateReference> templates = new LinkedHashSet<ProjectTemplateReference>();

    /**
     * @param excludeFragmentTemplates leave out the fragment templates
     * @param excludeWholeTemplates leave out the templates that are not fragments
     */
    public ProjectTemplateCollection(Set<ProjectTemplate> templates, ProjectAttributes context,
                                     boolean excludeFragmentTemplates, boolean excludeWholeTemplates)
    {
        for (ProjectTemplate template : templates) {
            if (template.isFragment() ? !excludeFragmentTemplates : !excludeWholeTemplates) {
                this.templates.add(new ProjectTemplateReference(template, context));
            }
        }
    }

    public Set<ProjectTemplateReference> getTemplates()
    {
        return this.templates;
    }
}
