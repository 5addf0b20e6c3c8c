// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor (CDT is not available here): gives
// the value of a variable referenced as ${name}.
package org.eclipse.cdt.utils.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

/**
 * Resolves variable names to values.
 */
public interface IVariableSubstitutor
{
    /**
     * Returns the value of the variable as one string (list values joined).
     */
    String resolveToString(String name) throws CdtVariableException;

    /**
     * Returns the value of the variable as a list (a text value gives one entry).
     */
    String[] resolveToStringList(String name) throws CdtVariableException;
}
