/*
 * Holds a template group's id, name, description, properties and the ids of the groups containing
 * it; the constructor seeds the id property, and setters and addToGroup fill the rest.
 */
package com.ti.common.project.core.templates;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A named group of project templates (and of other groups).
 */
public class ProjectTemplateGroup implements ITemplateObject
{
    protected final String id;
    protected final String name;
    protected String description;
    /**
     * Unordered; adding the same group id twice keeps one entry.
     */
    protected final Set<String> parentGroups = new HashSet<String>();
    protected final Map<String, String> properties = new LinkedHashMap<String, String>();

    public ProjectTemplateGroup(String id, String name)
    {
        this.id = id;
        // A null name falls back to the id.
        this.name = (name != null) ? name : id;
        // Lets getProperty(PROP__ID) return the id; setProperty with that key replaces it.
        this.properties.put(IProjectTemplate.PROP__ID, id);
    }

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setProperty(String name, String value)
    {
        this.properties.put(name, value);
    }

    public String getProperty(String name)
    {
        return this.properties.get(name);
    }

    public void addToGroup(String id)
    {
        this.parentGroups.add(id);
    }

    public Set<String> getParentGroups()
    {
        // Returns the group's own set, so callers' changes alter this group.
        return this.parentGroups;
    }
}
