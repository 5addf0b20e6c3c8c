// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariables (CDT is not available
// here): user-defined variables kept in memory, by name.
package org.eclipse.cdt.internal.core.cdtvariables;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;

/**
 * An in-memory set of user-defined variables.
 */
public class StorableCdtVariables implements IStorableCdtVariables
{
    private final Map<String, ICdtVariable> variables = new LinkedHashMap<>();

    public StorableCdtVariables()
    {
    }

    /**
     * Creates a copy of the given variables.
     */
    public StorableCdtVariables(IStorableCdtVariables other)
    {
        set(other);
    }

    /**
     * Replaces the variables with those of the given set.
     */
    public synchronized void set(IStorableCdtVariables other)
    {
        variables.clear();
        for (ICdtVariable variable : other.getMacros())
        {
            variables.put(variable.getName(), variable);
        }
    }

    @Override
    public synchronized ICdtVariable createMacro(String name, int type, String value)
    {
        ICdtVariable variable = new CdtVariable(name, type, value);
        variables.put(name, variable);
        return variable;
    }

    @Override
    public synchronized ICdtVariable getMacro(String name)
    {
        return variables.get(name);
    }

    @Override
    public synchronized ICdtVariable[] getMacros()
    {
        return variables.values().toArray(new ICdtVariable[variables.size()]);
    }
}
