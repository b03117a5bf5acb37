package net.milerel.milerel;

import com.badlogic.gdx.Gdx;

import net.milerel.common.Misc;

class MileRel$25 extends Thread {
    final MileRel game;

    MileRel$25(final MileRel game) {
        this.game = game;
    }

    /**
     * Posts a screen tick about every 500 ms. disposed is checked only after each sleep, so the
     * loop can run up to 500 ms past disposal.
     */
    public void run() {
        int cnt = 0;
        while (true) {
            Misc.sleep(500);
            ++cnt;
            if (this.game.disposed) {
                break;
            }
            Gdx.app.postRunnable(new MileRel$25$1(this));

            // drop the server connection after 10 minutes of inactivity
            synchronized (game.getMutex()) {
                if (this.game.srvClient.inactiveTimeMs() > 600000) {
                    this.game.srvClient.done();
                }
            }
        }
    }
}
