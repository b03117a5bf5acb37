/*
 * Serves java.util.Random's methods from an inner SecureRandom, so every request reaching next is
 * drawn from that generator, XORed with an overlay and masked to the requested width. Seeding with
 * two longs packs them into sixteen bytes for the secure generator.
 */
package net.milerel.common;

import java.security.SecureRandom;
import java.util.Random;

public class BetterRNG extends Random { // nextInt() implemented by secure RNG
    class Wrap extends SecureRandom {
      public Wrap() { Misc.msg("created"); }
      /**
       * Exposes SecureRandom's protected next to the outer class.
       */
      int myNext(int bits) { return next(bits); }
    }
    private Wrap srng = new Wrap();
    private long overlay; 

    // the secure generator seeds itself on its first use; setSeed then adds to that seed
    public BetterRNG() { setSeed(srng.nextLong(), srng.nextLong()); }
    public BetterRNG(long x_, long y_) { setSeed(x_, y_); }
    public void setOverlay(long overlay) {
        // Folds the high half into the low 32 bits, because next keeps at most 32 low bits;
        // 0x100000002 is stored as 0x100000003.
        this.overlay = overlay ^ (overlay>>32);
    }
    public synchronized void setSeed(long x_, long y_) {
      byte[] sarr = new byte[] {
        (byte)(x_ >>> 56), (byte)(x_ >>> 48), (byte)(x_ >>> 40), (byte)(x_ >>> 32), 
        (byte)(x_ >>> 24), (byte)(x_ >>> 16), (byte)(x_ >>>  8), (byte)(x_),
        (byte)(y_ >>> 56), (byte)(y_ >>> 48), (byte)(y_ >>> 40), (byte)(y_ >>> 32), 
        (byte)(y_ >>> 24), (byte)(y_ >>> 16), (byte)(y_ >>>  8), (byte)(y_),
      };
      srng.setSeed(sarr);
    }

  @Override
  protected synchronized int next(int bits) {
    assert bits<=32;
    // The mask keeps only the low bits; for bits=8 it is 0xFF, so only the overlay's low byte
    // changes the result.
    return (int)((srng.myNext(bits)^overlay) & ((1L<<bits)-1));
  }
}
