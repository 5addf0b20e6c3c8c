/*
 * Holds device and tool-chain attributes as a value whose equality covers all ten fields. The
 * constructor normalises its input so that equals and hashCode can compare fields directly. Empty
 * ids become null, and the properties map is always a non-null, unmodifiable copy.
 */
package com.ti.common.project.core.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The device and tool-chain attributes of a project; see {@link ProjectAttributes}.
 * <p>
 * <code>null</code> means the attribute is undefined; an empty device id or part number is taken as <code>null</code>.
 */
public class BaseProjectAttributes
{
    public final OutputType outputType;
    public final ICommonTypes.DeviceFamily deviceFamily;
    public final ICommonTypes.DeviceVariant deviceVariant;
    public final String deviceId;
    public final String devicePartNumber;
    public final Boolean isDeviceReal;
    public final ICommonTypes.Endianness endianness;
    public final ICommonTypes.ToolChain toolChain;
    public final ICommonTypes.OutputFormat outputFormat;
    /** Never null; an unmodifiable copy of the given map */
    public final Map<String, String> deviceProperties;

    public BaseProjectAttributes(OutputType outputType,
                                 ICommonTypes.DeviceFamily deviceFamily,
                                 ICommonTypes.DeviceVariant deviceVariant,
                                 String deviceId,
                                 String devicePartNumber,
                                 Boolean isDeviceReal,
                                 ICommonTypes.Endianness endianness,
                                 ICommonTypes.ToolChain toolChain,
                                 ICommonTypes.OutputFormat outputFormat,
                                 Map<String, String> deviceProperties)
    {
        this.outputType = outputType;
        this.deviceFamily = deviceFamily;
        this.deviceVariant = deviceVariant;
        // This makes "" and null yield equal objects with equal hashes; e.g. a deviceId of "" is
        // stored as null.
        this.deviceId = (deviceId == null || deviceId.isEmpty()) ? null : deviceId;
        this.devicePartNumber = (devicePartNumber == null || devicePartNumber.isEmpty()) ? null : devicePartNumber;
        this.isDeviceReal = isDeviceReal;
        this.endianness = endianness;
        this.toolChain = toolChain;
        this.outputFormat = outputFormat;
        // Copying detaches the attributes from later changes to the caller's map. Null becomes an
        // empty map, so equals and hashCode need no null check for it.
        this.deviceProperties = (deviceProperties == null) ? Collections.<String, String>emptyMap()
            : Collections.unmodifiableMap(new HashMap<String, String>(deviceProperties));
    }

    @Override
    public boolean equals(Object obj)
    {
        // instanceof also rejects null.
        if (!(obj instanceof BaseProjectAttributes)) {
            return false;
        }
        BaseProjectAttributes that = (BaseProjectAttributes) obj;
        // Enums compare by identity, and the other fields by Objects.equals, so two nulls match.
        // OutputType defines no equals of its own, so output types match only as the same
        // instance.
        return Objects.equals(this.outputType, that.outputType)
            && this.deviceFamily == that.deviceFamily
            && this.deviceVariant == that.deviceVariant
            && Objects.equals(this.deviceId, that.deviceId)
            && Objects.equals(this.devicePartNumber, that.devicePartNumber)
            && Objects.equals(this.isDeviceReal, that.isDeviceReal)
            && this.endianness == that.endianness
            && this.toolChain == that.toolChain
            && this.outputFormat == that.outputFormat
            && this.deviceProperties.equals(that.deviceProperties);
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields equals compares, so equal objects hash alike; the map
        // contributes its content-based hash.
        return Objects.hash(this.outputType, this.deviceFamily, this.deviceVariant, this.deviceId, this.devicePartNumber,
            this.isDeviceReal, this.endianness, this.toolChain, this.outputFormat, this.deviceProperties);
    }
}
