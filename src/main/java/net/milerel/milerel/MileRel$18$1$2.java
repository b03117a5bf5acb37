package net.milerel.milerel;

import com.badlogic.gdx.Gdx;

class MileRel$18$1$2 implements Runnable {
    final MileRel$18$1 outer;

    MileRel$18$1$2(final MileRel$18$1 outer) {
        this.outer = outer;
    }

    /**
     * Ends the whole application, not just the dialog showing it.
     */
    public void run() {
        Gdx.app.exit();
    }
}
