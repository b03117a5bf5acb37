/*
 * Runs on the application thread, switching to the launch screen and showing a non-modal info
 * dialog there; its action, ReconnectRetry, wakes the waiting connect loop.
 */
package net.milerel.milerel;

import java.util.concurrent.CountDownLatch;

class ReconnectDialog implements Runnable {
    final ConnectLoop outer;
    final String msg;
    final CountDownLatch dialogLatch;

    ReconnectDialog(final ConnectLoop outer, final String msg, final CountDownLatch dialogLatch) {
        this.outer = outer;
        this.msg = msg;
        this.dialogLatch = dialogLatch;
    }

    public void run() {
        // The dialog attaches to launchScreen.stage, so that screen is made current first.
        this.outer.game.mySetScreen(this.outer.game.launchScreen);

        new InfoDialog(this.msg, MileRel.ftoy(0.3), MileRel.ftox(0.5), true, new ReconnectRetry(this), false, null, this.outer.game.launchScreen.stage, this.outer.game).setModal(false);
    }
}
