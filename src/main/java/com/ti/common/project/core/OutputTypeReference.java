package com.ti.common.project.core;

/**
 * A reference to an output type by its id, resolved when first needed.
 */
public final class OutputTypeReference
{
    public final String id;
    private OutputType outputType;

    public OutputTypeReference(String id)
    {
        this.id = id;
    }

    /**
     * Returns the referenced output type, or null if no output type with this id is contributed.
     */
    public OutputType getOutputType()
    {
        if (this.outputType == null) {
            this.outputType = OutputType.fromString(this.id);
        }
        return this.outputType;
    }
}
