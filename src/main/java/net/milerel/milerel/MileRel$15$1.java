package net.milerel.milerel;

import java.util.concurrent.CountDownLatch;

class MileRel$15$1 implements Runnable {
    final MileRel$15 outer;
    final CountDownLatch dialogLatch;

    MileRel$15$1(final MileRel$15 outer, final CountDownLatch dialogLatch) {
        this.outer = outer;
        this.dialogLatch = dialogLatch;
    }

    public void run() {
        // First action releases dialogLatch so the waiting thread continues. Second action exits
        // the application instead.
        new TwoInfoDialog("MileRel server " + this.outer.game.storage.getHost() + " is not reachable. Try again ...", MileRel.ftoy(0.3), MileRel.ftox(0.5), new MileRel$15$1$1(this), new MileRel$15$1$2(this), this.outer.game.launchScreen.stage, this.outer.game.getThis());
    }
}
