/*
 * Runs a background loop that, once launch is done, keeps connecting to the server until the game
 * is disposed. Each time connect returns, it posts a reconnect dialog to the application thread.
 * It then blocks on a new latch until the user acts on that dialog.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;

import java.util.concurrent.CountDownLatch;

class ConnectLoop extends Thread {
    final MileRel game;

    ConnectLoop(final MileRel game) {
        this.game = game;
    }

    public void run() {
        try {
            // Blocks until launchLatch is released; any throwable, interruption included, is
            // swallowed and the loop starts anyway.
            this.game.launchLatch.await();
        } catch (Throwable t) {
        }

        while (!this.game.disposed) {
            // A non-empty testHost overrides the stored host, while the port always comes from
            // storage.
            final String r = this.game.srvClient.connect(game, (MileRel.testHost.equals("")) ? this.game.storage.getHost() : MileRel.testHost, this.game.storage.getPort());
            final CountDownLatch dialogLatch = new CountDownLatch(1);

            // Only the exact result "_version_mismatch_error" picks the update message; null or
            // any other result gives the reconnect message.
            final String msg = (r != null && r.equals("_version_mismatch_error")) ?
                    "The MileRel server has been updated and is no longer compatible with this app. Please install the new version." :
                    "The MileRel server is not reachable, you have been disconnected, or the application has been suspended. Click to reconnect.";
            Gdx.app.postRunnable(new ReconnectDialog(this, msg, dialogLatch));

            // reconnect once the user has dismissed the dialog
            try {
                // ReconnectRetry releases this latch; without the wait the loop would retry at
                // once.
                dialogLatch.await();
            } catch (Throwable t) {
            }
        }
    }
}
