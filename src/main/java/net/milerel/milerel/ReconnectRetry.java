package net.milerel.milerel;

class MileRel$26$1$1 implements Runnable {
    final MileRel$26$1 outer;

    MileRel$26$1$1(final MileRel$26$1 outer) {
        this.outer = outer;
    }

    /**
     * Dismissing the dialog lets the connect loop try again.
     */
    public void run() {
        this.outer.dialogLatch.countDown();
    }
}
