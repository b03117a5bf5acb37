/*
 * Shows the given text, prefixed with "msg: ", in an info dialog on whichever screen is current
 * when it runs.
 */
package net.milerel.milerel;

class ServerTextDialog implements Runnable {
    final String text;
    final MileRel game;

    ServerTextDialog(final MileRel game, final String text) {
        this.game = game;
        this.text = text;
    }

    public void run() {
        new InfoDialog("msg: " + this.text, MileRel.ftoy(0.12), MileRel.ftox(0.55), true, null, false, null, this.game.currentScreen.stage, this.game).show();
    }
}
