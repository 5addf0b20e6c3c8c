package com.ti.common.project.core.internal.legacy;

/**
 * Takes part in the migration of legacy projects for one tool. Contributed per {@code toolName} through the
 * {@code com.ti.common.project.core.legacyProjectMigrationParticipants} extension point.
 */
public interface ILegacyProjectMigrationParticipant
{
}
