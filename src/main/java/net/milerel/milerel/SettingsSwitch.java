package net.milerel.milerel;

class MileRel$7$1$1 implements Runnable {
    final MileRel$7$1 outer;

    MileRel$7$1$1(final MileRel$7$1 outer) {
        this.outer = outer;
    }

    /**
     * Runs one posted step after MileRel$7$1 queued it.
     */
    public void run() {
        this.outer.outer.game.mySetScreen(this.outer.outer.game.settingsScreen);
    }
}
