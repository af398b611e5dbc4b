/*
 * Stand-in for the RSA key generation parameters of the crypto library the code was written against
 * (org.lightcrypto.core.params.KeyParameters). It hands on to BouncyCastle's RSAKeyGenerationParameters;
 * the callers give only the public exponent and a random source, so the key size and prime certainty are
 * fixed here.
 */
package org.lightcrypto.core.params;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;

public class KeyParameters extends RSAKeyGenerationParameters {
    /** key size in bits; the frame's pad count is one byte, so at most 2048 */
    public static final int STRENGTH = 1024;
    /** prime certainty */
    public static final int CERTAINTY = 80;

    public KeyParameters(BigInteger publicExponent, SecureRandom random) {
        super(publicExponent, random, STRENGTH, CERTAINTY);
    }
}
