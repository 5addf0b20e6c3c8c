package com.ti.example;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.IProjectTemplateProvider;
import com.ti.common.project.core.templates.ProjectTemplate;

import java.util.Collections;
import java.util.Set;

/**
 * The caller's template provider, contributed to {@code com.ti.common.project.core.projectTemplates}: a startup-code
 * fragment for any context with a device family, none otherwise.
 */
public class ExampleTemplateProvider implements IProjectTemplateProvider
{
    @Override
    public Set<ProjectTemplate> getTemplates(ProjectAttributes context)
    {
        if (context.deviceFamily == null)
            return null;
        ProjectTemplate template = new ProjectTemplate("com.ti.example.startupCode", "Startup code for $DeviceId$");
        template.setIsFragment(true);
        return Collections.singleton(template);
    }
}
