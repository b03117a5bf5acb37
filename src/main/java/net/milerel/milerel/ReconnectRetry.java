/*
 * Counts the dialog latch down once, letting ConnectLoop start its next attempt.
 */
package net.milerel.milerel;

class ReconnectRetry implements Runnable {
    final ReconnectDialog outer;

    ReconnectRetry(final ReconnectDialog outer) {
        this.outer = outer;
    }

    public void run() {
        this.outer.dialogLatch.countDown();
    }
}
