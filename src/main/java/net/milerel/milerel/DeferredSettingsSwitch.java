package net.milerel.milerel;

import com.badlogic.gdx.Gdx;

class MileRel$7$1 implements Runnable {
    final MileRel$7 outer;

    MileRel$7$1(final MileRel$7 outer) {
        this.outer = outer;
    }

    /**
     * Defers the screen switch to a later pass of the render loop.
     */
    public void run() {
        Gdx.app.postRunnable(new MileRel$7$1$1(this));
    }
}
