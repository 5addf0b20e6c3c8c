// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IAdditionalInput (CDT managed build is not available
// here): extra inputs or dependencies of an input type.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Additional inputs of an input type.
 */
public interface IAdditionalInput
{
    String[] getPaths();

    int getKind();

    void setKind(int kind);
}
