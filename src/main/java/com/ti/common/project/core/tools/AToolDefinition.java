package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.Assert;

/**
 * Defines the base class for all tool definitions.
 */
public abstract class AToolDefinition extends AVersionedObject {

    // Variable declaration - do not modify
    /**
     * Defines the corresponding tool type.
     */
    protected AToolType type;

    // Variable declaration end

    protected AToolDefinition(Version version, AToolType type) {
        super(version);

        this.type = type;
    }

    /**
     * Obtains the tool type.
     *
     * @return the requested tool type
     */
    public AToolType getType() {
        return type;
    }

    /**
     * Tests if a given tool is compatible with a reference version.
     *
     * @param tool the tool to validate
     * @param referenceVersion the reference version
     * @return true if tool is compatible, false otherwise
     */
    public boolean validateAsCompatible(AToolDescriptor tool, Version referenceVersion) {
        // The descriptor must belong to this very definition object (identity, not equals).
        // Otherwise the Eclipse assertion throws instead of returning false.
        Assert.isTrue(tool.getDefinition() == this);

        // Test compatibility at major number level
        if (!(tool.getVersion().isCompatibleWith(referenceVersion))) {
            // A tool that fails the major-level compatibility test is rejected outright, however
            // new it is.
            return (false);
        }

        // Test available version vs. reference version
        if (!(tool.getVersion().isEquivalentTo(referenceVersion))) {
            // Test compatibility at minor number level:
            // Use tool if its minor revision number is not older than reference one
            return (!tool.getVersion().isOlderThan(referenceVersion));
        }

        // Equivalent version: use tool
        return (true);
    }

    /**
     * Tests if a given tool can be used as last resort.
     *
     * @param tool the tool to validate
     * @param referenceVersion the reference version
     * @return true if tool can be used as last resort, false otherwise
     */
    public boolean validateAsLastResort(AToolDescriptor tool, Version referenceVersion) {
        Assert.isTrue(tool.getDefinition() == this);

        // Use tool if its version is not older than reference one
        return (!tool.getVersion().isOlderThan(referenceVersion));
    }

    @Override
    public int hashCode() {
        // Mixes the type into the version hash from the base class, so it covers the same fields
        // that equals compares.
        return (super.hashCode() ^ type.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(super.equals(obj)))
            return (false);
        if (obj == this)
            return (true);
        // Another versioned object of the same version, such as a tool descriptor, never equals a
        // definition.
        if (!(obj instanceof AToolDefinition))
            return (false);

        AToolDefinition other = (AToolDefinition) obj;
        return (type.equals(other.type));
    }

}
