/*
 * Parses, canonicalises and formats paths whose text may hold build macro references, behind the
 * platform's IPath interface. fromOSString splits the text into raw parts, keeping a stack of open
 * references so separators inside one never split it, and works out the device, absolute, UNC and
 * trailing-separator flags. The private constructor then canonicalises those parts. Every other
 * operation builds a new segment array and sends it back through the constructor, mostly via with,
 * which keeps the device. Canonicalisation therefore runs again each time: appending "../c" to
 * "a/b" yields "a/c".
 */
package com.ti.common.project.core.internal.legacy;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A path whose text may hold build macro references, {@code ${NAME}} or {@code $(NAME)}. A reference is never split
 * (separators inside it belong to it) and a segment that holds one is kept whole: a ".." after it stays, since the
 * macro's value is not known, so {@code ${X}/../lib} keeps its macro. Otherwise the path is canonicalised like a
 * {@link Path}: empty and "." segments are dropped and "name/.." is collapsed. Instances are immutable; every
 * operation returns a macro-containing path.
 */
public final class MacroContainingPath implements IPath
{
    /**
     * Shared zero-length array, used both as the toArray type hint and as the segments of an
     * emptied path.
     */
    private static final String[] NO_SEGMENTS = new String[0];

    /**
     * The device text including its ':', such as "C:", or null; with keeps it, while
     * makeRelativeTo and makeUNC(true) drop it.
     */
    private final String device;
    private final String[] segments;
    /**
     * Also true for every UNC path, because the constructor ORs the two flags.
     */
    private final boolean isAbsolute;
    private final boolean isUNC;
    /**
     * Only true when there is at least one segment, so a bare root such as "/" never has it.
     */
    private final boolean hasTrailingSeparator;

    private MacroContainingPath(String device, String[] rawSegments, boolean isAbsolute, boolean isUNC, boolean hasTrailingSeparator)
    {
        List<String> canonical = new ArrayList<String>();
        for (String segment : rawSegments)
        {
            int last = canonical.size() - 1;
            if (segment.isEmpty() || segment.equals(".")) //$NON-NLS-1$
                continue;
            // A ".." removes the previous segment only if that is a plain name, so a relative [a,
            // .., .., b] becomes [.., b]. After another ".." or a macro segment it is kept
            // instead. A leading ".." of an absolute path is dropped, so /../a becomes /a.
            if (segment.equals("..") && last >= 0 && !canonical.get(last).equals("..") && !isMacro(canonical.get(last))) //$NON-NLS-1$ //$NON-NLS-2$
                canonical.remove(last);
            else if (!segment.equals("..") || last >= 0 || !isAbsolute) //$NON-NLS-1$
                canonical.add(segment);
        }
        this.device = device;
        this.segments = canonical.toArray(NO_SEGMENTS);
        // A UNC path is absolute whatever the caller passed.
        this.isAbsolute = isAbsolute || isUNC;
        this.isUNC = isUNC;
        this.hasTrailingSeparator = hasTrailingSeparator && segments.length > 0;
    }

    /**
     * Makes a path of an OS path string that may contain macro references. On Windows a leading "C:" is the device.
     */
    public static IPath fromOSString(String pathString)
    {
        String device = null;
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        // Closers still expected, innermost on top, so nested references like ${A_$(B)} match up;
        // while it is non-empty, separators and ':' are plain text.
        Deque<Character> closers = new ArrayDeque<Character>();
        for (int i = 0; i < pathString.length(); i++)
        {
            char c = pathString.charAt(i);
            // Both '/' and the platform separator split, so on Windows "a\b" and "a/b" parse
            // alike; a leading separator yields an empty first part.
            if (closers.isEmpty() && (c == SEPARATOR || c == File.separatorChar))
            {
                parts.add(part.toString());
                part.setLength(0);
                continue;
            }
            // Only on Windows, and only before the first separator, a ':' ends the device and
            // stays in it: "C:/x" gives device "C:" and parts ["", "x"].
            if (closers.isEmpty() && c == DEVICE_SEPARATOR && File.separatorChar == '\\' && device == null && parts.isEmpty())
            {
                device = part.append(c).toString();
                part.setLength(0);
                continue;
            }
            // A reference opens at '$' followed by '{' or '(' and closes at the matching
            // character. An unclosed one takes the rest of the string, separators included, into
            // one segment.
            if (c == '$' && i + 1 < pathString.length() && "{(".indexOf(pathString.charAt(i + 1)) >= 0) //$NON-NLS-1$
                closers.push(pathString.charAt(i + 1) == '{' ? '}' : ')');
            else if (!closers.isEmpty() && c == closers.peek())
                closers.pop();
            part.append(c);
        }
        // The last part is always added, so a trailing separator leaves an empty last part and ""
        // gives a single empty part.
        parts.add(part.toString());

        int n = parts.size();
        // Absolute only when the text starts with a separator: "/a" gives ["", "a"], while "a" and
        // "" have one part.
        boolean isAbsolute = n > 1 && parts.get(0).isEmpty();
        // UNC also needs a second empty part and no device: "//srv/share" gives ["", "", "srv",
        // "share"].
        boolean isUNC = isAbsolute && device == null && n > 2 && parts.get(1).isEmpty();
        return new MacroContainingPath(device, parts.toArray(NO_SEGMENTS), isAbsolute, isUNC, n > 1 && parts.get(n - 1).isEmpty());
    }

    private static boolean isMacro(String segment)
    {
        // The opening may be anywhere in the segment, so "lib${V}" counts as a macro segment.
        return segment.contains("${") || segment.contains("$("); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private MacroContainingPath with(String[] newSegments, boolean absolute, boolean unc, boolean trailing)
    {
        return new MacroContainingPath(device, newSegments, absolute, unc, trailing);
    }

    private boolean hasDeviceOf(IPath path)
    {
        // Devices match ignoring case, and null matches only null; equals, in contrast, compares
        // devices exactly.
        return device == null ? path.getDevice() == null : device.equalsIgnoreCase(path.getDevice());
    }

    @Override
    public IPath addFileExtension(String extension)
    {
        // With no file name to extend the path is returned unchanged; otherwise "a/lib" with "a"
        // becomes "a/lib.a".
        if (segments.length == 0 || hasTrailingSeparator)
            return this;
        String[] newSegments = segments.clone();
        newSegments[segments.length - 1] += "." + extension; //$NON-NLS-1$
        return with(newSegments, isAbsolute, isUNC, false);
    }

    @Override
    public IPath addTrailingSeparator()
    {
        return hasTrailingSeparator || segments.length == 0 ? this : with(segments, isAbsolute, isUNC, true);
    }

    @Override
    public IPath append(String tail)
    {
        return append(fromOSString(tail));
    }

    @Override
    public IPath append(IPath tail)
    {
        // Only the tail's segments and trailing separator are used; its device and flags are
        // ignored, and the constructor resolves its leading ".." against this path.
        if (tail == null || tail.segmentCount() == 0)
            return this;
        String[] tailSegments = tail.segments();
        String[] newSegments = Arrays.copyOf(segments, segments.length + tailSegments.length);
        System.arraycopy(tailSegments, 0, newSegments, segments.length, tailSegments.length);
        return with(newSegments, isAbsolute, isUNC, tail.hasTrailingSeparator());
    }

    @Override
    public Object clone()
    {
        return with(segments, isAbsolute, isUNC, hasTrailingSeparator);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MacroContainingPath))
            return false;
        MacroContainingPath other = (MacroContainingPath) obj;
        // The trailing separator is not compared, so "a/b/" equals "a/b"; hashCode leaves it out
        // too, keeping the two consistent.
        return isAbsolute == other.isAbsolute && isUNC == other.isUNC && Objects.equals(device, other.device)
                && Arrays.equals(segments, other.segments);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(segments) ^ Objects.hashCode(device);
    }

    @Override
    public String getDevice()
    {
        return device;
    }

    @Override
    public String getFileExtension()
    {
        // Null with a trailing separator, no segments or no dot; "x.tar.gz" gives "gz" and "x."
        // gives an empty string.
        String last = hasTrailingSeparator ? null : lastSegment();
        int dot = last == null ? -1 : last.lastIndexOf('.');
        return dot < 0 ? null : last.substring(dot + 1);
    }

    @Override
    public boolean hasTrailingSeparator()
    {
        return hasTrailingSeparator;
    }

    @Override
    public boolean isAbsolute()
    {
        return isAbsolute;
    }

    @Override
    public boolean isEmpty()
    {
        return segments.length == 0 && !isAbsolute;
    }

    @Override
    public boolean isPrefixOf(IPath anotherPath)
    {
        if (!hasDeviceOf(anotherPath))
            return false;
        // An empty path prefixes any path with the same device, and the root prefixes any absolute
        // one; otherwise only leading segments are compared, not absoluteness.
        if (isEmpty() || (isRoot() && anotherPath.isAbsolute()))
            return true;
        if (segments.length > anotherPath.segmentCount())
            return false;
        return matchingFirstSegments(anotherPath) == segments.length;
    }

    @Override
    public boolean isRoot()
    {
        return segments.length == 0 && isAbsolute;
    }

    @Override
    public boolean isUNC()
    {
        return isUNC;
    }

    @Override
    public boolean isValidPath(String path)
    {
        for (String segment : fromOSString(path).segments())
        {
            if (!isValidSegment(segment))
                return false;
        }
        return true;
    }

    @Override
    public boolean isValidSegment(String segment)
    {
        // Macro segments are always accepted; other segments go through the platform Path rules.
        return isMacro(segment) || Path.EMPTY.isValidSegment(segment);
    }

    @Override
    public String lastSegment()
    {
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    @Override
    public IPath makeAbsolute()
    {
        // UNC is cleared, and re-canonicalising as absolute drops leading "..": "../a" becomes
        // "/a".
        return isAbsolute ? this : with(segments, true, false, hasTrailingSeparator);
    }

    @Override
    public IPath makeRelative()
    {
        return isAbsolute ? with(segments, false, false, hasTrailingSeparator) : this;
    }

    @Override
    public IPath makeRelativeTo(IPath base)
    {
        if (!hasDeviceOf(base))
            return this;
        // For this "/a/b/c" and base "/a/d": common is 1 and up is 1, giving the relative,
        // device-less "../b/c".
        int common = matchingFirstSegments(base);
        int up = base.segmentCount() - common;
        String[] newSegments = new String[up + segments.length - common];
        Arrays.fill(newSegments, 0, up, ".."); //$NON-NLS-1$
        System.arraycopy(segments, common, newSegments, up, segments.length - common);
        return new MacroContainingPath(null, newSegments, false, false, hasTrailingSeparator);
    }

    @Override
    public IPath makeUNC(boolean toUNC)
    {
        if (toUNC == isUNC)
            return this;
        // Becoming UNC drops the device, while leaving UNC keeps the path absolute.
        return toUNC ? new MacroContainingPath(null, segments, true, true, hasTrailingSeparator)
                : with(segments, isAbsolute, false, hasTrailingSeparator);
    }

    @Override
    public int matchingFirstSegments(IPath anotherPath)
    {
        int count = 0;
        // Segments compare exactly, case included, and counting stops at the shorter path.
        while (count < segments.length && count < anotherPath.segmentCount()
                && segments[count].equals(anotherPath.segment(count)))
            count++;
        return count;
    }

    @Override
    public IPath removeFileExtension()
    {
        String extension = getFileExtension();
        // An empty extension, as in "x.", is left alone. Otherwise the dot and extension are cut:
        // "lib.a" has 5 characters and a 1-character extension, so 3 remain.
        if (extension == null || extension.isEmpty())
            return this;
        String[] newSegments = segments.clone();
        String last = newSegments[segments.length - 1];
        newSegments[segments.length - 1] = last.substring(0, last.length() - extension.length() - 1);
        return with(newSegments, isAbsolute, isUNC, false);
    }

    @Override
    public IPath removeFirstSegments(int count)
    {
        if (count == 0)
            return this;
        // The result is always relative and non-UNC; removing every segment gives the empty path.
        if (count >= segments.length)
            return with(NO_SEGMENTS, false, false, false);
        return with(Arrays.copyOfRange(segments, count, segments.length), false, false, hasTrailingSeparator);
    }

    @Override
    public IPath removeLastSegments(int count)
    {
        if (count == 0)
            return this;
        // Math.max keeps a count beyond the segment count from going negative; the root stays, so
        // "/a" minus 3 segments is "/".
        return with(Arrays.copyOf(segments, Math.max(0, segments.length - count)), isAbsolute, isUNC, hasTrailingSeparator);
    }

    @Override
    public IPath removeTrailingSeparator()
    {
        return hasTrailingSeparator ? with(segments, isAbsolute, isUNC, false) : this;
    }

    @Override
    public String segment(int index)
    {
        // An index past the end gives null rather than an exception.
        return index < segments.length ? segments[index] : null;
    }

    @Override
    public int segmentCount()
    {
        return segments.length;
    }

    @Override
    public String[] segments()
    {
        // A fresh array, so callers cannot change this instance's segments.
        return segments.clone();
    }

    @Override
    public IPath setDevice(String value)
    {
        // The UNC flag is kept as it is, even when a device is set.
        return new MacroContainingPath(value, segments, isAbsolute, isUNC, hasTrailingSeparator);
    }

    @Override
    public File toFile()
    {
        return new File(toOSString());
    }

    @Override
    public String toOSString()
    {
        return format(File.separatorChar, false);
    }

    /**
     * Returns the path with "/" separators and each ":" within a segment doubled.
     */
    @Override
    public String toPortableString()
    {
        return format(SEPARATOR, true);
    }

    /**
     * Returns the path with "/" separators, macro references as they were given.
     */
    @Override
    public String toString()
    {
        return format(SEPARATOR, false);
    }

    @Override
    public IPath uptoSegment(int count)
    {
        // A count at or beyond the segment count returns this unchanged; a shorter path loses its
        // trailing separator.
        return count >= segments.length ? this : with(Arrays.copyOf(segments, count), isAbsolute, isUNC, false);
    }

    private String format(char separator, boolean escapeColons)
    {
        // The device is written as is, never escaped.
        StringBuilder text = new StringBuilder(device != null ? device : ""); //$NON-NLS-1$
        if (isAbsolute)
            text.append(separator);
        // Absolute paths get one leading separator and UNC paths a second one, giving
        // "//srv/share".
        if (isUNC)
            text.append(separator);
        for (int i = 0; i < segments.length; i++)
        {
            if (i > 0)
                text.append(separator);
            text.append(escapeColons ? segments[i].replace(":", "::") : segments[i]); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (hasTrailingSeparator)
            text.append(separator);
        return text.toString();
    }
}
