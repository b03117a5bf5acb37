/*
 * Runnable that, when run, switches the app to the game-end screen held by the given game screen's
 * app.
 */
package net.milerel.milerel;

class GameEndRunnable implements Runnable {
    final GameScreen screen;
    GameEndRunnable(GameScreen screen) {
        this.screen = screen; 
    }
    public void run() {
        screen.app.mySetScreen(screen.app.gameEndScreen);
    }
}
