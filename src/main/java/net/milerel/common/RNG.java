package net.milerel.common;

import java.util.Random;

public class RNG extends Random {
    static final long MULTIPLIER = 2083801278L;
    static final long MASK32 = 0xffffffffL;      // mask for 32 bit

    public class Seed {
        long x;
        long carry;

        Seed(long x_, long carry_) {
            this.x = x_;
            this.carry = carry_;
        }
    }

    private long x;      // Most recent 32 bits.
    private long carry;  // Extra "carry in" for next iteration.
    private long overlay;

    public RNG() {
        setSeed(362436069, 1234567);
    }

    public RNG(long x_, long carry_) {
        setSeed(x_, carry_);
    }

    public void setOverlay(long ov) {
        overlay = ov ^ ov >> 32;
    }


    //  There are two state words, x and carry, which form the seed.
    //  setSeed(x_) uses the same value for both.
    @Override
    public synchronized void setSeed(long x_) {
        setSeed(x_, x_);
    }


    public synchronized void setSeed(long x_, long carry_) {
        this.x = x_ & MASK32;
        this.carry = carry_ & MASK32;

        //  These two states never change under the recurrence, so move away from them.
        if ((this.x == 0 && this.carry == 0) ||
                (this.x == MASK32 && this.carry == (MULTIPLIER - 1))) {
            this.carry++;
        }
    }

    public synchronized Seed getSeed() {
        return new Seed(x, carry);
    }


    @Override
    public synchronized int next(int bits) {
        assert bits <= 32;
        long axc = x * MULTIPLIER + carry;
        carry = (axc >> 32) & MASK32;  // Carry is high 32 bits.
        x = axc & MASK32;
        return (int) ((x ^ carry ^ overlay) & ((1L << bits) - 1));
    }
}
