/*
 * Stand-in for the block padding of the crypto library the code was written against
 * (org.lightcrypto.core.paddings.Padder). It hands on to BouncyCastle's ISO10126d2Padding (random bytes,
 * the last byte holds the pad count) and also takes a plain java.util.Random as its source.
 */
package org.lightcrypto.core.paddings;

import java.security.SecureRandom;
import java.util.Random;

import org.bouncycastle.crypto.paddings.ISO10126d2Padding;

public class Padder extends ISO10126d2Padding {
    public void init(final Random random) {
        if (random instanceof SecureRandom) {
            init((SecureRandom) random);
            return;
        }
        init(new SecureRandom() {
            public void nextBytes(byte[] bytes) {
                random.nextBytes(bytes);
            }
        });
    }
}
