package com.ti.common.project.core.internal.options;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;

/**
 * An <code>IOptionCommandGenerator</code> that can also parse an option
 * value from a string.
 */
public interface IXOptionCommandGenerator extends IOptionCommandGenerator
{
    /**
     * Turns a string back into a value for the given option, the reverse of command generation.
     */
    Object parseValue(IOption option, String value);
}
