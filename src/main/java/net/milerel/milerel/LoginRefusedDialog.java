package net.milerel.milerel;

class LoginRefusedDialog implements Runnable {
    final String text;
    final MileRel game;

    LoginRefusedDialog(final MileRel game, final String text) {
        this.game = game;
        this.text = text;
    }

    /**
     * The stored account was refused. Check signs in with a fresh temporary account
     * (FreshTemporaryAccount); close leaves the user signed out.
     */
    public void run() {
        new TwoInfoDialog(this.game.i18n("Login failed") + ": " + this.text + "\n\n" + this.game.i18n("Use a new temporary account?"), MileRel.ftoy(0.3), MileRel.ftox(0.5), new FreshTemporaryAccount(this), null, this.game.currentScreen.stage, this.game);
    }
}
