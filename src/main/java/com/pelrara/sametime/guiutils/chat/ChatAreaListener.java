package com.pelrara.sametime.guiutils.chat;

import java.util.EventListener;

/**
 * Listener of a chat area; the chat panel that takes it decides what it hears.
 */
public interface ChatAreaListener extends EventListener {
}
