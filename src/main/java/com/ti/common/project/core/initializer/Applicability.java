package com.ti.common.project.core.initializer;

import com.ti.common.core.ICommonTypes;

import java.util.regex.Pattern;

/**
 * One <code>context</code> of a project template set's applicability: the project attributes a context must have.
 * Each criterion may be <code>null</code>, meaning any value.
 */
public class Applicability
{
    private final ICommonTypes.DeviceFamily deviceFamily;
    private final ICommonTypes.DeviceVariant deviceVariant;
    private final Pattern deviceIdPattern;
    private final ICommonTypes.Endianness endianness;
    private final ICommonTypes.ToolChain toolChain;
    private final ICommonTypes.OutputFormat outputFormat;

    /**
     * @param deviceIdRegex a regular expression the whole device id must match
     * @throws java.util.regex.PatternSyntaxException if <code>deviceIdRegex</code> is not a regular expression
     */
    public Applicability(ICommonTypes.DeviceFamily deviceFamily,
                         ICommonTypes.DeviceVariant deviceVariant,
                         String deviceIdRegex,
                         ICommonTypes.Endianness endianness,
                         ICommonTypes.ToolChain toolChain,
                         ICommonTypes.OutputFormat outputFormat)
    {
        this.deviceFamily = deviceFamily;
        this.deviceVariant = deviceVariant;
        // A null regex means any device. Compiling here means a bad expression fails when the
        // object is built, not on the first match.
        this.deviceIdPattern = (deviceIdRegex == null) ? null : Pattern.compile(deviceIdRegex);
        this.endianness = endianness;
        this.toolChain = toolChain;
        this.outputFormat = outputFormat;
    }

    /**
     * Returns true if every criterion that is set holds for the given context. The device id is tested against the
     * context's part number (the <code>$DeviceId$</code> of templates), or its device id when it has no part number.
     */
    public boolean matches(ProjectAttributes context)
    {
        // The part number wins over the device id. The device id is only used when the context has
        // no part number.
        String contextDeviceId = (context.devicePartNumber != null) ? context.devicePartNumber : context.deviceId;
        // A criterion that is set fails when the context has no value for it, including a device
        // id pattern when the context has neither id. matches() needs the whole id: "MSP430.*"
        // matches "MSP430F5529", but "430" does not.
        return (this.deviceFamily == null || this.deviceFamily == context.deviceFamily)
            && (this.deviceVariant == null || this.deviceVariant == context.deviceVariant)
            && (this.deviceIdPattern == null || (contextDeviceId != null && this.deviceIdPattern.matcher(contextDeviceId).matches()))
            && (this.endianness == null || this.endianness == context.endianness)
            && (this.toolChain == null || this.toolChain == context.toolChain)
            && (this.outputFormat == null || this.outputFormat == context.outputFormat);
    }
}
