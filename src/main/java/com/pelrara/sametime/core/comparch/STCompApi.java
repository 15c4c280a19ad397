package com.pelrara.sametime.core.comparch;

/**
 * What a session hands out for a component name (STSession.getCompApi).
 */
public interface STCompApi extends STEventListener
{
}
