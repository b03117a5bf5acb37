/*
 * Runnable that blocks its thread, checking every 50 ms whether the end dialog is still drawn,
 * then posts a switch to the rush table screen.
 */
package net.milerel.milerel;

import net.milerel.common.Misc;

class ScreenSwitchWaiter implements Runnable {
    final GameEndDialog dialog;
    final MileRel app;
    ScreenSwitchWaiter(GameEndDialog dialog, MileRel app) { this.dialog = dialog; this.app = app; }
    public void run() {
        Misc.msg("vis: " + dialog.isDrawn());
        while (dialog.isDrawn()) {
            Misc.msg("vis2: " + dialog.isDrawn());
            Misc.sleep(50);
        }
        app.postMySetScreen(app.rushSkatTableScreen);
    }
}
