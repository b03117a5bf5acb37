package net.milerel.milerel;

class MileRel$16$1 implements Runnable {
    final MileRel$16 outer;

    MileRel$16$1(final MileRel$16 outer) {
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
