package net.milerel.milerel;

import com.badlogic.gdx.Gdx;

class MileRel$16$1$2 implements Runnable {
    final MileRel$16$1 outer;

    MileRel$16$1$2(final MileRel$16$1 outer) {
        this.outer = outer;
    }

    /**
     * Ends the whole application, not just the dialog showing it.
     */
    public void run() {
        Gdx.app.exit();
    }
}
