package net.milerel.milerel;

class MileRel$18$1 implements Runnable {
    final MileRel$18 outer;

    MileRel$18$1(final MileRel$18 outer) {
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
