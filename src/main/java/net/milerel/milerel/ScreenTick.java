/*
 * Calls tick on every screen in game.screens, not just the current one.
 */
package net.milerel.milerel;

class ScreenTick implements Runnable {
    final Ticker outer;

    ScreenTick(final Ticker outer) {
        this.outer = outer;
    }

    public void run() {
        for (final MyScreen scr : this.outer.game.screens) {
            scr.tick();
        }
    }
}
