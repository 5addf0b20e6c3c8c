// Stand-in for com.ti.common.core.ICommonTypes of TI's sibling bundle com.ti.common.core (not available here):
// the device and tool-chain vocabulary, with the constants the plug-in names and the plain values each type needs.
package com.ti.common.core;

import java.util.Locale;

/**
 * Device and tool-chain types. Each {@code fromString} takes the {@code toString} text of a constant (case is
 * ignored), returns null for null or an empty string and throws {@link IllegalArgumentException} for anything else.
 */
public interface ICommonTypes
{
    enum DeviceFamily
    {
        UNKNOWN, MSP430, MSP432;

        public static DeviceFamily fromString(String s)
        {
            return parse(DeviceFamily.class, s);
        }
    }

    enum DeviceVariant
    {
        MSP430, MSP430X, CORTEXM;

        public static DeviceVariant fromString(String s)
        {
            return parse(DeviceVariant.class, s);
        }
    }

    enum Endianness
    {
        LITTLE, BIG;

        public static Endianness fromString(String s)
        {
            return parse(Endianness.class, s);
        }
    }

    enum OutputFormat
    {
        COFF, ELF;

        public static OutputFormat fromString(String s)
        {
            return parse(OutputFormat.class, s);
        }
    }

    enum ToolChain
    {
        TI, GNU;

        public static ToolChain fromString(String s)
        {
            return parse(ToolChain.class, s);
        }
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String s)
    {
        return s == null || s.isEmpty() ? null : Enum.valueOf(type, s.toUpperCase(Locale.ENGLISH));
    }
}
