/*
 * Background thread that posts a ScreenTick every 500 ms. Holding the game mutex, it also ends the
 * server connection after more than 600000 ms of inactivity.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;

import net.milerel.common.Misc;

class Ticker extends Thread {
    final MileRel game;

    Ticker(final MileRel game) {
        this.game = game;
    }

    public void run() {
        while (true) {
            Misc.sleep(500);
            // Checked after each sleep, so disposal stops the loop within about half a second.
            if (this.game.disposed) {
                break;
            }
            Gdx.app.postRunnable(new ScreenTick(this));

            // drop the server connection after 10 minutes of inactivity
            synchronized (game.getMutex()) {
                // Both the idle check and done() run under the mutex, so other holders of that
                // lock see them as one step.
                if (this.game.srvClient.inactiveTimeMs() > 600000) {
                    this.game.srvClient.done();
                }
            }
        }
    }
}
