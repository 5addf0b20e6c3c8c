// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver (CDT is not available here):
// replaces ${name} references through a substitutor.
package org.eclipse.cdt.utils.cdtvariables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

/**
 * Resolution of ${name} references in strings.
 */
public final class CdtVariableResolver
{
    private CdtVariableResolver()
    {
    }

    /**
     * Replaces every ${name} in the value with what the substitutor gives for name; an unterminated ${ stays as it is.
     * Returns null for null.
     */
    public static String resolveToString(String value, IVariableSubstitutor substitutor) throws CdtVariableException
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int from = 0;
        int start;
        while ((start = value.indexOf("${", from)) >= 0) //$NON-NLS-1$
        {
            int end = value.indexOf('}', start + 2);
            if (end < 0)
            {
                break;
            }
            result.append(value, from, start).append(substitutor.resolveToString(value.substring(start + 2, end)));
            from = end + 1;
        }
        return result.append(value.substring(from)).toString();
    }

    /**
     * Resolves each value; a value that is exactly one ${name} reference gives all the entries of that variable's
     * list. With ignoreErrors, a value that fails to resolve is kept as it is.
     */
    public static String[] resolveStringListValues(String[] values, IVariableSubstitutor substitutor,
            boolean ignoreErrors) throws CdtVariableException
    {
        List<String> result = new ArrayList<>();
        for (String value : values)
        {
            try
            {
                if (value.startsWith("${") && value.indexOf('}') == value.length() - 1) //$NON-NLS-1$
                {
                    String name = value.substring(2, value.length() - 1);
                    result.addAll(Arrays.asList(substitutor.resolveToStringList(name)));
                }
                else
                {
                    result.add(resolveToString(value, substitutor));
                }
            }
            catch (CdtVariableException x)
            {
                if (!ignoreErrors)
                {
                    throw x;
                }
                result.add(value);
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
