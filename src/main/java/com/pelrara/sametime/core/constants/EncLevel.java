package com.pelrara.sametime.core.constants;

/**
 * How strongly a channel's data is encrypted.
 */
public enum EncLevel
{
    ENC_LEVEL_NONE,
    /** RC2 with a 128-bit key agreed by Diffie-Hellman. */
    ENC_LEVEL_RC2_128
}
