package crypto.random;

import java.util.Random;

import org.b.a.a.b_2;
import org.b.a.a.c_2;

public final class CryptoRandom extends Random {
  private org.b.a.f.b_2 source;
 private static final org.b.a.f.b_2 primarySource = new org.b.a.f.a_2(new b_2());
 private static final org.b.a.f.b_2 fallbackSource = new org.b.a.f.a_2(new c_2());
 
 private CryptoRandom(org.b.a.f.b_2 source) {
  // Random's constructor calls setSeed(0) before source is assigned. setSeed ignores zero, so that
  // call never touches the still-null source.
  super(0);
  this.source = source;
 }
 
 public CryptoRandom() {
  this(primarySource);
  setSeed(System.currentTimeMillis());
 }
 
 @Override
 protected final int next(int bits) {
  // Rounds up to whole bytes: 12 bits takes 2 bytes, and the mask below keeps the low 12 of the
  // 16.
  final byte[] array = new byte[(bits + 7) / 8];
  nextBytes(array);
  int result = 0;
  final int len = array.length;
  for (int i = 0; i < len; ++i)
   result = (result << 8) + (array[i] & 0xFF);
  // long shift so that a request for 32 bits keeps all of them
  result &= (int) ((1L << bits) - 1);
  return result; 
 }
 
 @Override
 public final void nextBytes(byte[] bytes) {
  source.a(bytes);
 }
 
 @Override
 public final int nextInt() {
  // Four bytes packed big-endian fill all 32 bits, so no mask is needed.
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
  // Zero is skipped, which lets the superclass constructor run safely.
  if (0 != seed) {
   source.a(seed);
  }
 }
}
