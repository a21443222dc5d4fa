// Stand-in for the Nokia UI API interface, which is not served anywhere.
// Only the members the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Lacks the Nokia interface's rotation constants and its pixel and polygon methods.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
