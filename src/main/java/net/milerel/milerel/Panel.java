/*
 * Operations a panel offers: name, visibility, position, size and a message listener.
 */
package net.milerel.milerel;

interface Panel {
    void setListener(MessageHandler mH);
    void setName(String name);
    void setVisible(boolean f);
    void setPosition(float x, float y);
    void setSize(float w, float h);
}
