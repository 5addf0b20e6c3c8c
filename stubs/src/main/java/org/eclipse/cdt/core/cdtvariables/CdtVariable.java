// Stand-in for Eclipse CDT's org.eclipse.cdt.core.cdtvariables.CdtVariable (CDT is not available here): a plain
// variable holding a text value or a text-list value.
package org.eclipse.cdt.core.cdtvariables;

/**
 * A build variable with a fixed value.
 */
public class CdtVariable implements ICdtVariable
{
    private final String name;
    private final int type;
    private final String value;
    private final String[] listValue;

    public CdtVariable(String name, int type, String value)
    {
        this.name = name;
        this.type = type;
        this.value = value;
        this.listValue = null;
    }

    public CdtVariable(String name, int type, String[] value)
    {
        this.name = name;
        this.type = type;
        this.value = null;
        this.listValue = value;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public int getValueType()
    {
        return type;
    }

    @Override
    public String getStringValue() throws CdtVariableException
    {
        if (type % 2 == 0)
        {
            throw new CdtVariableException("Variable '" + name + "' holds a list, not a text value"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return value;
    }

    @Override
    public String[] getStringListValue() throws CdtVariableException
    {
        if (type % 2 != 0)
        {
            throw new CdtVariableException("Variable '" + name + "' holds a text value, not a list"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return listValue;
    }
}
