package com.ti.common.project.core;

import com.ti.common.core.ICommonTypes;

import java.math.BigInteger;

/**
 * An immutable version: up to three numbers major.minor.fix (missing ones count as 0), optionally followed by a dot
 * and a qualifier (the rest of the text, e.g. "78" in "4.10.0.78" or "LTS" in "20.2.5.LTS"); a leading "v" is
 * allowed ("v7.4.1.LTS"). Versions are ordered by their numbers, then by qualifier: none first, numeric qualifiers by
 * value, others by text. A tool version also carries the tool chain it belongs to; the tool chain takes no part in
 * comparison, but equal versions belong to the same tool chain.
 */
public final class Version implements Comparable<Version>
{
    /**
     * No version (unknown); one shared instance, empty text.
     */
    public static final Version ZERO = new Version("", 0, 0, 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The tool chain of a tool version, null for other versions.
     */
    public final ICommonTypes.ToolChain toolChain;

    private final String text;
    private final int major;
    private final int minor;
    private final int fix;
    private final String qualifier;

    private Version(String text, int major, int minor, int fix, String qualifier, ICommonTypes.ToolChain toolChain)
    {
        this.text = text;
        this.major = major;
        this.minor = minor;
        this.fix = fix;
        this.qualifier = qualifier;
        this.toolChain = toolChain;
    }

    /**
     * Parses a version.
     *
     * @param s the text, e.g. "6.1.3" or "v7.4.1.LTS"
     * @return the version; {@link #ZERO} for null or blank text
     * @throws IllegalArgumentException if the text is no version
     */
    public static Version parse(String s)
    {
        return parse(s, null);
    }

    /**
     * Parses a tool version belonging to the given tool chain, as {@link #parse(String)} does.
     */
    public static Version parse(String s, ICommonTypes.ToolChain toolChain)
    {
        String text = s == null ? "" : s.trim(); //$NON-NLS-1$
        if (text.isEmpty())
            return ZERO;

        String[] parts = text.substring(text.startsWith("v") || text.startsWith("V") ? 1 : 0).split("\\.", 4); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try
        {
            return new Version(text,
                               Integer.parseInt(parts[0]),
                               parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
                               parts.length > 2 ? Integer.parseInt(parts[2]) : 0,
                               parts.length > 3 ? parts[3] : "", //$NON-NLS-1$
                               toolChain);
        }
        catch (NumberFormatException x)
        {
            throw new IllegalArgumentException("Invalid version: '" + s + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Returns true if this version is strictly older than the given one.
     */
    public boolean isOlderThan(Version v)
    {
        return compareTo(v) < 0;
    }

    /**
     * Returns true if this version has the same major, minor and fix numbers as the given one (the qualifier may
     * differ).
     */
    public boolean isEquivalentTo(Version v)
    {
        return isEquivalentTo(v, true);
    }

    /**
     * Returns true if this version has the same major and minor numbers as the given one and, if {@code sameFix}
     * (the stricter test), also the same fix number. The qualifier may differ.
     */
    public boolean isEquivalentTo(Version v, boolean sameFix)
    {
        return major == v.major && minor == v.minor && (!sameFix || fix == v.fix);
    }

    /**
     * Returns true if this version has the same major number as the given one.
     */
    public boolean isCompatibleWith(Version v)
    {
        return major == v.major;
    }

    @Override
    public int compareTo(Version v)
    {
        int result = major != v.major ? Integer.compare(major, v.major)
                : minor != v.minor ? Integer.compare(minor, v.minor)
                : Integer.compare(fix, v.fix);
        if (result != 0 || qualifier.equals(v.qualifier))
            return result;
        if (qualifier.isEmpty() || v.qualifier.isEmpty())
            return qualifier.isEmpty() ? -1 : 1;
        if (qualifier.matches("\\d+") && v.qualifier.matches("\\d+")) //$NON-NLS-1$ //$NON-NLS-2$
            return new BigInteger(qualifier).compareTo(new BigInteger(v.qualifier));
        return qualifier.compareTo(v.qualifier);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Version && compareTo((Version) obj) == 0 && toolChain == ((Version) obj).toolChain;
    }

    @Override
    public int hashCode()
    {
        return (major * 31 + minor) * 31 + fix;
    }

    /**
     * Returns the text the version was parsed from (empty for {@link #ZERO}).
     */
    @Override
    public String toString()
    {
        return text;
    }
}
