// Stand-in for Eclipse CDT's org.eclipse.cdt.core.cdtvariables.ICdtVariable (CDT is not available here): a named build
// variable with a typed text or text-list value; the value type codes are CDT's.
package org.eclipse.cdt.core.cdtvariables;

/**
 * A CDT build variable.
 */
public interface ICdtVariable
{
    int VALUE_TEXT = 1;
    int VALUE_TEXT_LIST = 2;
    int VALUE_PATH_FILE = 3;
    int VALUE_PATH_FILE_LIST = 4;
    int VALUE_PATH_DIR = 5;
    int VALUE_PATH_DIR_LIST = 6;
    int VALUE_PATH_ANY = 7;

    String getName();

    /**
     * Returns one of the VALUE_* codes; the list types are the even ones.
     */
    int getValueType();

    /**
     * Returns the value of a variable of a non-list type.
     */
    String getStringValue() throws CdtVariableException;

    /**
     * Returns the value of a variable of a list type.
     */
    String[] getStringListValue() throws CdtVariableException;
}
