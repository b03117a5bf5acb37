package net.milerel.milerel;

class MileRel$20$1$1 implements Runnable {
    final MileRel$20$1 outer;

    MileRel$20$1$1(final MileRel$20$1 outer) {
        this.outer = outer;
    }

    /**
     * Releases the thread blocked on dialogLatch when this callback runs.
     */
    public void run() {
        this.outer.dialogLatch.countDown();
    }
}
