// Stand-in for the Movaya try-and-buy wrapper MIDlet, which is not served anywhere.
// The purchase service is not rebuilt: the purchase state always answers "not bought",
// and the trial path then starts the game. No property, key, date or setting changes
// that state; only a test's own call (package-private setBought) may.
package com.movaya;

import javax.microedition.midlet.MIDlet;

public abstract class M123456 extends MIDlet {

    private static boolean bought = false;
    private boolean trial;

    protected M123456() {
        constructor_123456();
    }

    public abstract void startApp_123456();

    public abstract void constructor_123456();

    static void setBought(boolean value) {
        bought = value;
    }

    /** True when the last start went through the trial path. */
    public boolean isTrial() {
        return trial;
    }

    protected void tryNBuy_123456() {
        trial = !bought;
        startApp_123456();
    }
}
