/*
 * Supplies random bytes and ints from a Bouncy Castle digest-based generator instead of
 * SecureRandom's own engine. nextBytes, nextInt and setSeed are all routed to that generator.
 */
package crypto.random;

import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;
import org.bouncycastle.crypto.prng.RandomGenerator;

public final class CryptoRandom extends SecureRandom {
  private RandomGenerator source;
 /**
  * The generator is static, so every instance shares it and each instance's seeding adds to the
  * same SHA-256 state.
  */
 private static final RandomGenerator primarySource = new DigestRandomGenerator(new SHA256Digest());
 private static final RandomGenerator fallbackSource = new DigestRandomGenerator(new SHA1Digest());
 
 private CryptoRandom(RandomGenerator source) {
  super();
  this.source = source;
 }
 
 public CryptoRandom() {
  this(primarySource);
  // The time alone is guessable, so the platform's seed source adds unpredictable bytes.
  source.addSeedMaterial(generateSeed(32));
  // This calls the overriding setSeed, which mixes the time into the shared generator.
  setSeed(System.currentTimeMillis());
 }
 
 @Override
 public final void nextBytes(byte[] bytes) {
  source.nextBytes(bytes);
 }
 
 @Override
 public final int nextInt() {
  final byte[] array = new byte[4];
  nextBytes(array);
  int result = 0;
  final int len = array.length;
  for (int i = 0; i < len; ++i)
   result = (result << 8) + (array[i] & 0xFF);
  return result;
 }
 
 @Override
 public final void setSeed(long seed) {
  // A zero seed is skipped and adds nothing.
  if (0 != seed) {
   source.addSeedMaterial(seed);
  }
 }
}
