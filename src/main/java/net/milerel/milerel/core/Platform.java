package net.milerel.milerel.core;

/** An interface for platform specific methods that
 *  can be implemented differently for each platform.
 */
public interface Platform {
    /** To be called whenever the application comes
     *  to the foreground (again) -- i.e. after app.pause().
     */
    public void toFront();

    /** To be called when the back button is pressed,
     *  and/or to send the application to the background.
     */
    public void toBack();
}
