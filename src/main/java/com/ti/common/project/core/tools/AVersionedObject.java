package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Base class for all versioned objects.
 */
public abstract class AVersionedObject implements Comparable<AVersionedObject> {

    // Variable declaration - do not modify
    /**
     * Defines the object version.
     */
    protected final Version version;

    // Variable declaration end

    /**
     * Sorts a given collection of versioned objects in decreasing version order.
     *
     * @param versionedObjects the versioned objects to sort
     * @return the corresponding sorted collection
     */
    public static <T extends AVersionedObject> Set<T> sort(Set<T> versionedObjects) {
        // Copied because Collections.sort needs a list. The caller's set is left untouched.
        List<T> list = new LinkedList<T>(versionedObjects);

        // Natural order of versioned objects is by decreasing version order
        Collections.sort(list);

        // LinkedHashSet keeps the sorted iteration order. Ordering looks only at the version and
        // the sort is stable, so entries with equal versions keep their incoming relative order.
        return (new LinkedHashSet<T>(list));
    }

    protected AVersionedObject(Version version) {
        this.version = version;
    }

    /**
     * Obtains the object version.
     *
     * @return the requested version
     */
    public final Version getVersion() {
        return (version);
    }

    @Override
    public int hashCode() {
        // Subclasses XOR their own fields into this value.
        return (version.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return (true);
        if (obj == null)
            return (false);
        // A non-versioned object decides the answer, so the result matches the one its own equals
        // gives.
        if (!(obj instanceof AVersionedObject))
            return (obj.equals(this));

        AVersionedObject other = (AVersionedObject) obj;
        return (version.equals(other.version));
    }

    // Comparable implementation
    @Override
    public int compareTo(AVersionedObject other) {
        // Sort in reverse order
        return (other.version.compareTo(version));
    }
}
