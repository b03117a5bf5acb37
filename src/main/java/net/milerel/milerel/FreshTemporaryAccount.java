/*
 * Replaces the stored credentials with "@" for client id and password and an empty email, logs
 * out, then logs in again.
 */
package net.milerel.milerel;

class FreshTemporaryAccount implements Runnable {
    final LoginRefusedDialog outer;

    FreshTemporaryAccount(final LoginRefusedDialog outer) {
        this.outer = outer;
    }

    public void run() {
        this.outer.game.storage.setClientId("@");
        this.outer.game.storage.setPassword("@");
        this.outer.game.storage.setEmail("");
        this.outer.game.logout();
        // Login reads the credentials back from storage, so the writes above must come first.
        this.outer.game.srvClient.login(this.outer.game.storage.getClientId(), this.outer.game.storage.getPassword());
    }
}
