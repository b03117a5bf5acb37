package net.milerel.milerel;

class MileRel$25$1 implements Runnable {
    final MileRel$25 outer;

    MileRel$25$1(final MileRel$25 outer) {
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
