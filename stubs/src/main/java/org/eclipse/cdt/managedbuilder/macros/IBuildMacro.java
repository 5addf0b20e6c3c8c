// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.macros.IBuildMacro (CDT managed build is not available
// here): a build macro, a CDT variable whose getters throw BuildMacroException.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;

/**
 * A build macro.
 */
public interface IBuildMacro extends ICdtVariable
{
    int getMacroValueType();

    @Override
    String getStringValue() throws BuildMacroException;

    @Override
    String[] getStringListValue() throws BuildMacroException;
}
