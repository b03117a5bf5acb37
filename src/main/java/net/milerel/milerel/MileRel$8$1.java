package net.milerel.milerel;

class MileRel$8$1 implements Runnable {
    final MileRel$8 outer;

    MileRel$8$1(final MileRel$8 outer) {
        this.outer = outer;
    }

    /**
     * Switches to the settings screen through postMySetScreen, not mySetScreen.
     */
    public void run() {
        this.outer.game.postMySetScreen(this.outer.game.settingsScreen);
    }
}
