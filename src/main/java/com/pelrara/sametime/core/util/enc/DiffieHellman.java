/*
 * Computes Diffie-Hellman keys as byte arrays over the modulus and base given to the constructor.
 * generatePrivateKey draws a random exponent, generatePublicKey raises the base to it, and
 * generateAgreedValue raises the peer's public key to it. Both sides must use the same modulus and
 * base for their agreed values to match.
 */
package com.pelrara.sametime.core.util.enc;

import java.math.BigInteger;
import java.util.Random;

/**
 * Diffie-Hellman key agreement over a prime modulus. Keys are unsigned big-endian numbers.
 */
public class DiffieHellman
{
    /** The 768-bit prime of the first Oakley group, with generator 2. */
    public static final BigInteger Default_Modulus = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A0879"
        + "8E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A63A3620"
        + "FFFFFFFFFFFFFFFF", 16);
    public static final BigInteger Default_Base = BigInteger.valueOf(2L);

    private BigInteger modulus;
    private BigInteger base;

    public DiffieHellman(BigInteger modulus, BigInteger base)
    {
        this.modulus = modulus;
        this.base = base;
    }

    public byte[] generatePrivateKey(Random random)
    {
        // Draws one bit fewer than the modulus has, so the exponent stays below the modulus.
        // toByteArray may add a leading zero sign byte, which the other methods ignore because
        // they read keys as unsigned.
        return new BigInteger(modulus.bitLength() - 1, random).toByteArray();
    }

    public byte[] generatePublicKey(byte privateKey[])
    {
        // Reading with signum 1 keeps a key whose first byte is 0x80 or more positive: {0x80} is
        // 128, not -128.
        return base.modPow(new BigInteger(1, privateKey), modulus).toByteArray();
    }

    public byte[] generateAgreedValue(byte privateKey[], byte peerPublicKey[])
    {
        return new BigInteger(1, peerPublicKey).modPow(new BigInteger(1, privateKey), modulus).toByteArray();
    }
}
