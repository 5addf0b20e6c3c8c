// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Option (CDT managed build is not available
// here): a tool option with its type, command, enumerated values and value, kept in memory.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;

/**
 * An option. Its value is the one set, else its default value, else the super-class option's value, else false, the
 * first enumerated id, "" or an empty list by type. Values are set through ManagedBuildManager.setOption.
 */
public class Option implements IOption
{
    private final ITool holder;
    private final IOption superClass;
    private final String id;
    private final String name;
    private final int type;
    private final String command;
    private final Object defaultValue;
    private final Map<String, String> enumNames = new LinkedHashMap<>();
    private int browseType;
    private IOptionCommandGenerator commandGenerator;
    private String fieldEditorId;
    private String fieldEditorExtraArgument;
    private volatile Object value;

    /**
     * Creates an option and adds it to the tool.
     *
     * @param type one of the IOption type codes (BOOLEAN, ENUMERATED, STRING, or a list type)
     * @param command the command (may contain ${value}), or null
     * @param defaultValue Boolean, String (an enumerated id for ENUMERATED), or List of String; null for none
     */
    public Option(ITool holder, IOption superClass, String id, String name, int type, String command,
            Object defaultValue)
    {
        this.holder = holder;
        this.superClass = superClass;
        this.id = id;
        this.name = name;
        this.type = type;
        this.command = command;
        this.defaultValue = defaultValue;
        ((Tool) holder).options.add(this);
    }

    /**
     * Creates the child of an option in the tool, with the same attributes.
     */
    Option(Tool holder, Option superClass)
    {
        this(holder, superClass, ManagedBuildManager.calculateChildId(superClass.getId(), null), superClass.name,
                superClass.type, superClass.command, null);
        enumNames.putAll(superClass.enumNames);
        browseType = superClass.browseType;
        commandGenerator = superClass.commandGenerator;
        fieldEditorId = superClass.fieldEditorId;
        fieldEditorExtraArgument = superClass.fieldEditorExtraArgument;
    }

    /**
     * Adds an enumerated value.
     */
    public void addApplicableValue(String valueId, String valueName)
    {
        enumNames.put(valueId, valueName);
    }

    /**
     * Sets the browse type (IOption.BROWSE_FILE, BROWSE_DIR, or 0 for none).
     */
    public void setBrowseType(int browseType)
    {
        this.browseType = browseType;
    }

    public void setCommandGenerator(IOptionCommandGenerator commandGenerator)
    {
        this.commandGenerator = commandGenerator;
    }

    public void setFieldEditor(String editorId, String extraArgument)
    {
        fieldEditorId = editorId;
        fieldEditorExtraArgument = extraArgument;
    }

    boolean accepts(Object newValue)
    {
        return type == BOOLEAN ? newValue instanceof Boolean
                : type == ENUMERATED || type == STRING ? newValue instanceof String : newValue instanceof List;
    }

    void setValue(Object newValue)
    {
        value = newValue instanceof List ? new ArrayList<>((List<?>) newValue) : newValue;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public IHoldsOptions getOptionHolder()
    {
        return holder;
    }

    @Override
    public IOption getSuperClass()
    {
        return superClass;
    }

    @Override
    public int getValueType()
    {
        return type;
    }

    @Override
    public int getBasicValueType()
    {
        return type <= STRING ? type : STRING_LIST;
    }

    @Override
    public Object getValue()
    {
        Object v = value != null ? value : defaultValue;
        if (v == null && superClass != null)
        {
            v = superClass.getValue();
        }
        if (v == null)
        {
            v = type == BOOLEAN ? Boolean.FALSE : type == STRING ? "" //$NON-NLS-1$
                    : type == ENUMERATED ? enumNames.keySet().stream().findFirst().orElse(null) : List.of();
        }
        return v;
    }

    @Override
    public String getStringValue() throws BuildException
    {
        if (type != STRING && type != ENUMERATED)
        {
            throw new BuildException("Option " + id + " has no string value"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return (String) getValue();
    }

    @Override
    public String[] getBasicStringListValue() throws BuildException
    {
        if (getBasicValueType() != STRING_LIST)
        {
            throw new BuildException("Option " + id + " has no list value"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return ((List<?>) getValue()).toArray(new String[0]);
    }

    @Override
    public String getCommand()
    {
        return command;
    }

    @Override
    public int getBrowseType()
    {
        return browseType;
    }

    @Override
    public String[] getApplicableValues()
    {
        return enumNames.values().toArray(new String[enumNames.size()]);
    }

    @Override
    public String getEnumeratedId(String enumName)
    {
        for (Map.Entry<String, String> e : enumNames.entrySet())
        {
            if (e.getValue().equals(enumName))
            {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public String getEnumName(String enumId)
    {
        return enumNames.get(enumId);
    }

    @Override
    public boolean isValid()
    {
        return type != ENUMERATED || enumNames.containsKey(getValue());
    }

    @Override
    public IOptionCommandGenerator getCommandGenerator()
    {
        return commandGenerator;
    }

    @Override
    public String getFieldEditorId()
    {
        return fieldEditorId;
    }

    @Override
    public String getFieldEditorExtraArgument()
    {
        return fieldEditorExtraArgument;
    }

    /**
     * Returns a FileContextData naming this option and the holder (this option's holder for null).
     */
    @Override
    public Object getOptionContextData(IHoldsOptions optionHolder)
    {
        return new FileContextData(null, null, this, optionHolder != null ? optionHolder : holder);
    }
}
