/*
 * Queues a SettingsSwitch through Gdx.app.postRunnable, so the screen change runs on the
 * application thread.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;

class DeferredSettingsSwitch implements Runnable {
    final PaddedImageButton outer;

    DeferredSettingsSwitch(final PaddedImageButton outer) {
        this.outer = outer;
    }

    public void run() {
        Gdx.app.postRunnable(new SettingsSwitch(this));
    }
}
