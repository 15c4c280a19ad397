package com.pelrara.sametime.core.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * One secure random generator shared by the whole program.
 */
public class RandomGenerator
{
    private static Random generator = new SecureRandom();

    public static Random getRandomGenerator()
    {
        return generator;
    }
}
