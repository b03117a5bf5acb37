package net.milerel.milerel;

class MileRel$21$1 implements Runnable {
    final MileRel$21 outer;

    MileRel$21$1(final MileRel$21 outer) {
        this.outer = outer;
    }

    /**
     * Calls tick on every entry of screens, whichever one is current.
     */
    public void run() {
        for (final MyScreen scr : this.outer.game.screens) {
            scr.tick();
        }
    }
}
