package net.milerel.milerel;

class MileRel$17$1 implements Runnable {
    final MileRel$17 outer;

    MileRel$17$1(final MileRel$17 outer) {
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
