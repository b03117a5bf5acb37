/*
 * Holds a Card with four doubles, mx, my, w and h, set once by the constructor.
 */
package net.milerel.milerel;

import net.milerel.common.Card;

class PickInfo {
    Card card;
    double mx,my,w,h;
    public PickInfo(Card _card,double MX,double MY,double W,double H){
        card=_card;
        mx=MX;
        my=MY;
        w=W;
        h=H;
    }
}
