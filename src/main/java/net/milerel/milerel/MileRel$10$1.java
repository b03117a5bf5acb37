package net.milerel.milerel;

class MileRel$10$1 implements Runnable {
    final MileRel$10 outer;

    MileRel$10$1(final MileRel$10 outer) {
        this.outer = outer;
    }

    public void run() {
        this.outer.game.postMySetScreen(this.outer.game.settingsScreen);
    }
}
