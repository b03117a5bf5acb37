package net.milerel.milerel;

class SettingsSwitch implements Runnable {
    final DeferredSettingsSwitch outer;

    SettingsSwitch(final DeferredSettingsSwitch outer) {
        this.outer = outer;
    }

    /**
     * Runs one posted step after DeferredSettingsSwitch queued it.
     */
    public void run() {
        this.outer.outer.game.mySetScreen(this.outer.outer.game.settingsScreen);
    }
}
