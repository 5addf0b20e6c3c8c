package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/**
 * Base class for the types of code-generation tools that tool discovery recognises in tool directories. Tool types
 * are equal when they are of the same class and have the same name.
 */
public abstract class AToolType {
    private final String name;

    protected AToolType(String name) {
        this.name = name;
    }

    /**
     * Tests whether a directory holds a tool of this type.
     *
     * @param toolDirectory the directory to test
     * @return the version of the tool found there (a tool version, made with
     *         {@link Version#parse(String, com.ti.common.core.ICommonTypes.ToolChain)}), or null if the directory
     *         holds no tool of this type
     */
    public abstract Version testForRecognizedToolVersion(IPath toolDirectory);

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && name.equals(((AToolType) obj).name);
    }

    /**
     * Returns the name of the tool type.
     */
    @Override
    public String toString() {
        return name;
    }
}
