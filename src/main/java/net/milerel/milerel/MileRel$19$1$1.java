package net.milerel.milerel;

class MileRel$19$1$1 implements Runnable {
    final MileRel$19$1 outer;

    MileRel$19$1$1(final MileRel$19$1 outer) {
        this.outer = outer;
    }

    /**
     * Releases the thread blocked on dialogLatch when this callback runs.
     */
    public void run() {
        this.outer.dialogLatch.countDown();
    }
}
