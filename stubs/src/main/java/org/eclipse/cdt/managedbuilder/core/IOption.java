// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IOption (CDT managed build is not available here): a
// tool option; the type codes are CDT's.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An option of a tool. Values are kept by type: Boolean, String, the enumerated id (String), or List&lt;String&gt; for
 * the list types.
 */
public interface IOption extends IBuildObject
{
    int BOOLEAN = 0;
    int ENUMERATED = 1;
    int STRING = 2;
    int STRING_LIST = 3;
    int INCLUDE_PATH = 4;
    int LIBRARIES = 6;
    int LIBRARY_PATHS = 9;

    int BROWSE_FILE = 1;
    int BROWSE_DIR = 2;

    IHoldsOptions getOptionHolder();

    IOption getSuperClass();

    int getValueType() throws BuildException;

    /**
     * Returns BOOLEAN, ENUMERATED, STRING, or STRING_LIST for every list type.
     */
    int getBasicValueType() throws BuildException;

    Object getValue();

    /**
     * Returns the value of a STRING or ENUMERATED option.
     */
    String getStringValue() throws BuildException;

    /**
     * Returns the value of a list option.
     */
    String[] getBasicStringListValue() throws BuildException;

    String getCommand();

    int getBrowseType();

    /**
     * Returns the names of the enumerated values.
     */
    String[] getApplicableValues();

    /**
     * Returns the id of the enumerated value with that name, or null.
     */
    String getEnumeratedId(String name) throws BuildException;

    /**
     * Returns the name of the enumerated value with that id, or null.
     */
    String getEnumName(String id) throws BuildException;

    /**
     * False for an enumerated option whose value is none of its enumerated ids.
     */
    boolean isValid();

    IOptionCommandGenerator getCommandGenerator();

    String getFieldEditorId();

    String getFieldEditorExtraArgument();

    /**
     * Returns the context data that resolves macros of this option in IBuildMacroProvider.CONTEXT_OPTION.
     */
    Object getOptionContextData(IHoldsOptions holder);
}
