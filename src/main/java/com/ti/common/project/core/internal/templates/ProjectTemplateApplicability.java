package com.ti.common.project.core.internal.templates;

import com.ti.common.project.core.initializer.Applicability;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.IProjectTemplateProvider;
import com.ti.common.project.core.templates.ProjectTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One <code>applicability</code> of a template set: the contexts it applies to, and the set's templates and template
 * providers.
 * <p>
 * Each <code>when</code> or <code>except</code> test is a set of contexts and holds when any of them matches. The
 * applicability matches a context when it has no <code>when</code> test or one of them holds, and none of its
 * <code>except</code> tests holds.
 */
public class ProjectTemplateApplicability
{
    private final List<Set<Applicability>> whenTests = new ArrayList<Set<Applicability>>();
    private final List<Set<Applicability>> exceptTests = new ArrayList<Set<Applicability>>();
    private final Set<ProjectTemplate> templates = new HashSet<ProjectTemplate>();
    private final Set<IProjectTemplateProvider> templateProviders = new HashSet<IProjectTemplateProvider>();

    public void addWhen(Set<Applicability> test)
    {
        this.whenTests.add(test);
    }

    public void addExcept(Set<Applicability> test)
    {
        this.exceptTests.add(test);
    }

    public void addTemplates(Set<ProjectTemplate> templates)
    {
        this.templates.addAll(templates);
    }

    public void addTemplateProviders(Set<IProjectTemplateProvider> templateProviders)
    {
        this.templateProviders.addAll(templateProviders);
    }

    public boolean matches(ProjectAttributes context)
    {
        boolean when = this.whenTests.isEmpty();
        for (Set<Applicability> test : this.whenTests) {
            when |= holds(test, context);
        }
        for (Set<Applicability> test : this.exceptTests) {
            when &= !holds(test, context);
        }
        return when;
    }

    /**
     * Returns the set's templates and those its providers give for the context.
     */
    public Set<ProjectTemplate> getTemplates(ProjectAttributes context)
    {
        Set<ProjectTemplate> result = new HashSet<ProjectTemplate>(this.templates);
        for (IProjectTemplateProvider provider : this.templateProviders) {
            Set<ProjectTemplate> provided = (provider != null) ? provider.getTemplates(context) : null;
            if (provided != null) {
                result.addAll(provided);
            }
        }
        return result;
    }

    private static boolean holds(Set<Applicability> test, ProjectAttributes context)
    {
        for (Applicability applicability : test) {
            if (applicability.matches(context)) {
                return true;
            }
        }
        return false;
    }
}
