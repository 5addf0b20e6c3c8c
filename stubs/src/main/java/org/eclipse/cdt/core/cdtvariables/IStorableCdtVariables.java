// Stand-in for Eclipse CDT's org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables (CDT is not available here): an
// editable set of user-defined build variables.
package org.eclipse.cdt.core.cdtvariables;

/**
 * A set of user-defined build variables, by name.
 */
public interface IStorableCdtVariables
{
    /**
     * Defines (or redefines) a variable and returns it.
     */
    ICdtVariable createMacro(String name, int type, String value);

    /**
     * Returns the variable of that name, or null.
     */
    ICdtVariable getMacro(String name);

    /**
     * Returns all variables in the order they were first defined.
     */
    ICdtVariable[] getMacros();
}
