package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/**
 * Base class for all kinds of tools.
 */
public abstract class AToolDescriptor extends AVersionedObject {

    // Variable declaration - do not modify
    /**
     * Defines the corresponding tool definition.
     */
    protected final AToolDefinition definition;

    /**
     * Defines the tool location.
     */
    protected final IPath location;

    // Variable declaration end

    protected AToolDescriptor(Version version, IPath location, AToolDefinition definition) {
        super(version);

        this.location = location;
        this.definition = definition;
    }

    /**
     * Obtains the corresponding tool definition.
     *
     * @return the requested tool definition
     */
    public AToolDefinition getDefinition() {
        return (definition);
    }

    /**
     * Obtains the tool location.
     *
     * @return the requested tool location
     */
    public IPath getLocation() {
        return (location);
    }

    /**
     * Tests if tool is supported, that is, provides at least minimal support (i.e. compatible major number level).
     *
     * @return true if tool is supported, false otherwise
     */
    public final boolean isSupported() {
        // Compares against the definition's own version, not against a caller-supplied reference
        // as validateAsCompatible does.
        return (getVersion().isCompatibleWith(getDefinition().getVersion()));
    }

    /**
     * Tests if tool is fully supported, that is, provides full support (i.e. equivalent minor and fix revision levels).
     *
     * @return true if tool is fully supported, false otherwise
     */
    public boolean isFullySupported() {
        // Requires the version to be equivalent to the definition version and also not older than
        // it.
        return ((getVersion().isEquivalentTo(getDefinition().getVersion())) && (!(getVersion().isOlderThan(getDefinition().getVersion()))));
    }

    /**
     * Obtains the tool error if any.
     *
     * @return the reported error, or null
     */
    public String getError() {
        // Reports no error by default. Subclasses override this to report one.
        return (null);
    }

    /**
     * Obtains the tool warning if any.
     *
     * @return the reported warning, or null
     */
    public String getWarning() {
        return (null);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(super.equals(obj)))
            return (false);
        if (obj == this)
            return (true);
        // Other versioned objects decide for themselves. An AToolDefinition with the same version
        // answers false through its own equals.
        if (!(obj instanceof AToolDescriptor))
            return (obj.equals(this));

        AToolDescriptor other = (AToolDescriptor) obj;
        // The location takes no part in equality or in the hash. Two descriptors at different
        // paths with the same version and equal definitions are equal, and one of them is dropped
        // from a set.
        return (getDefinition().equals(other.getDefinition()));
    }

    @Override
    public int hashCode() {
        return (super.hashCode() ^ getDefinition().hashCode());
    }

    // Pretty display of definition
    @Override
    public String toString() {
        return (getDefinition().getType().toString() + ':' + getVersion().toString());
    }
}
