package com.ti.common.project.core.internal.services;

/**
 * Takes part in parsing project specifications. Contributed through the
 * {@code com.ti.common.project.core.projectSpecParserParticipants} extension point; a new instance is created for
 * each {@link com.ti.common.project.core.internal.CommonProjectCorePlugin#createProjectSpecParserParticipants()} call.
 */
public abstract class AProjectSpecParserParticipant
{
}
