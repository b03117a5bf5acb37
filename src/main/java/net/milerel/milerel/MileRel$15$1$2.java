package net.milerel.milerel;

import com.badlogic.gdx.Gdx;

class MileRel$15$1$2 implements Runnable {
    final MileRel$15$1 outer;

    MileRel$15$1$2(final MileRel$15$1 outer) {
        this.outer = outer;
    }

    /**
     * Second dialog action, which quits the whole application instead of retrying.
     */
    public void run() {
        Gdx.app.exit();
    }
}
