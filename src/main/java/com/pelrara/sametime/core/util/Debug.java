package com.pelrara.sametime.core.util;

import java.util.HexFormat;

/**
 * Logging to standard error. A message of level n is printed when the level set by the system
 * property com.pelrara.debugLevel is n or more; plain println is level 1. A false assertion is
 * always logged, and never thrown.
 */
public final class Debug
{
    private static int level = Integer.getInteger("com.pelrara.debugLevel", 0).intValue();

    private Debug()
    {
    }

    public static boolean isDebugLevel(int n)
    {
        return level >= n;
    }

    public static void println(String message)
    {
        println(1, message);
    }

    public static void println(int n, String message)
    {
        if(isDebugLevel(n))
            System.err.println(message);
    }

    public static void printException(int n, String message, Throwable throwable)
    {
        if(isDebugLevel(n))
        {
            System.err.println(message);
            throwable.printStackTrace();
        }
    }

    public static void printByte(int n, byte data[])
    {
        if(isDebugLevel(n))
            System.err.println(HexFormat.ofDelimiter(" ").formatHex(data));
    }

    public static void stAssert(boolean condition)
    {
        if(!condition)
            new Throwable("Assertion failed").printStackTrace();
    }
}
