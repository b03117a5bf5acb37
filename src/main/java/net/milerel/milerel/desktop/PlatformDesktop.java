package net.milerel.milerel.desktop;

import com.badlogic.gdx.Gdx;

import net.milerel.milerel.Platform;

/** Implementation of {@link Platform} for desktop. */
public class PlatformDesktop extends Platform {

    /* (non-Javadoc)
     * @see net.milerel.milerel.Platform#toBack()
     */
    @Override
    public void toBack() {
        // There is no background on desktop to send the app to, so going back ends the
        // application.
        Gdx.app.exit();
    }
}
