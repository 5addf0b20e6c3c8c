package com.ti.common.project.core;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A type of build output (e.g. an executable or a library), contributed through the
 * <code>com.ti.common.project.core.outputTypes</code> extension point and looked up by its id.
 */
public final class OutputType
{
    private static final Map<String, OutputType> TYPES = new HashMap<String, OutputType>();

    public final String id;
    public final String name;
    public final boolean isTemplateDriven;
    public final Set<String> superTypeIds;
    private final boolean isAbstract;

    private OutputType(String id, String name, boolean isTemplateDriven, Set<String> superTypeIds, boolean isAbstract)
    {
        this.id = id;
        this.name = name;
        this.isTemplateDriven = isTemplateDriven;
        this.superTypeIds = superTypeIds;
        this.isAbstract = isAbstract;
    }

    /**
     * Registers a declared output type; the first declaration of an id wins. Super type ids that are not declared
     * themselves are registered as abstract types.
     */
    public static OutputType createInstance(String id, String name, boolean isTemplateDriven, Set<String> superTypeIds)
    {
        for (String superTypeId : superTypeIds) {
            if (!TYPES.containsKey(superTypeId)) {
                TYPES.put(superTypeId, new OutputType(superTypeId, superTypeId, false, Collections.<String>emptySet(), true));
            }
        }
        OutputType type = TYPES.get(id);
        if (type == null || type.isAbstract) {
            TYPES.put(id, type = new OutputType(id, name, isTemplateDriven, Collections.unmodifiableSet(superTypeIds), false));
        }
        return type;
    }

    /**
     * Returns the output type with the given id, or null for a null or unknown id. Loads the contributed output types
     * on first use.
     */
    public static OutputType fromString(String id)
    {
        // the registry is filled (and read after) under the plug-in's lock in loadOutputTypes()
        CommonProjectCorePlugin.getDefault().loadOutputTypes();
        return TYPES.get(id);
    }

    /**
     * Returns true for a type that is only named as a super type and never declared itself.
     */
    public boolean isAbstract()
    {
        return this.isAbstract;
    }

    /**
     * Returns the id (the value of the <code>$OutputType$</code> macro).
     */
    @Override
    public String toString()
    {
        return this.id;
    }
}
