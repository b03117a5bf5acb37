package net.milerel.milerel;

class MileRel$12$1 implements Runnable {
    final MileRel$12 outer;

    MileRel$12$1(final MileRel$12 outer) {
        this.outer = outer;
    }

    public void run() {
        // Storage is overwritten before logout and login, so login reads "@" back from storage.
        this.outer.game.storage.setClientId("@");
        this.outer.game.storage.setPassword("@");
        this.outer.game.storage.setEmail("");
        this.outer.game.logout();
        this.outer.game.getThis().srvClient.login(this.outer.game.storage.getClientId(), this.outer.game.storage.getPassword());
    }
}
