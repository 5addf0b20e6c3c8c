package com.ti.common.project.core.internal.build;

/**
 * Participates in the generation of tool command lines. Instances are handed out by
 * {@link com.ti.common.project.core.internal.IProjectCoreDelegateFactory#getCommandLineGenerationParticipant()}.
 */
public interface ICommandLineGenerationParticipant
{
}
