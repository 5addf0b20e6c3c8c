// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider (CDT managed build is not
// available here): resolves ${NAME} references; the context codes are CDT's.
package org.eclipse.cdt.managedbuilder.macros;

/**
 * Resolves build macros in a context. The context data is an IConfiguration (CONTEXT_CONFIGURATION), a FileContextData
 * (CONTEXT_FILE), or what IOption.getOptionContextData gives (CONTEXT_OPTION); each leads to a configuration. A macro
 * is looked up in the configuration tool-chain's macro supplier, then in the configuration's user variables, then in
 * the workspace user variables; a macro's value is resolved in turn.
 */
public interface IBuildMacroProvider
{
    int CONTEXT_FILE = 1;
    int CONTEXT_OPTION = 2;
    int CONTEXT_CONFIGURATION = 3;

    /**
     * Resolves the value; list macros are joined with the delimiter; unknown macros become nonexistentMacrosValue
     * (when that is null, they fail the resolution).
     */
    String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
            Object contextData) throws BuildMacroException;

    /**
     * Resolves the value for use in a makefile; the same as resolveValue here (no macro is left to make).
     */
    String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter,
            int contextType, Object contextData) throws BuildMacroException;

    /**
     * Resolves each value; a value that is just a reference to a list macro gives all its entries.
     */
    String[] resolveStringListValues(String[] values, String nonexistentMacrosValue, String listDelimiter,
            int contextType, Object contextData) throws BuildMacroException;
}
