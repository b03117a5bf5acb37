package net.milerel.milerel;

/**
 * Both fields are null until set.
 */
public class Platform {
    public String language;
    public String storageName;
    // No-op by default; platform-specific code may override these.
    public void toFront(){}
    public void toBack(){}
}
