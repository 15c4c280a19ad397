package com.pelrara.sametime.core.comparch;

import java.util.EventListener;

/**
 * Marks the members of a session: components, their parts and impls.
 */
public interface STEventListener extends EventListener
{
}
