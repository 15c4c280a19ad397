package com.pelrara.sametime.core.constants;

/**
 * How strongly a channel's data is encrypted.
 */
public enum EncLevel
{
    ENC_LEVEL_NONE
}
