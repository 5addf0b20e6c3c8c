package com.ti.common.project.core.templates;

import java.util.Set;

/**
 * What project templates and template groups have in common.
 */
public interface ITemplateObject
{
    public String getId();
    public String getName();
    public String getDescription();
    public String getProperty(String name);

    /**
     * Returns the ids of the template groups this object belongs to.
     */
    public Set<String> getParentGroups();
}
