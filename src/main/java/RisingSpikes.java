/*
 * Draws four spikes in a row and runs a short sequence. In state 0 each spike shifts where the
 * player stands close by, while a 20-tick timer runs and player flags2 bit 512 is held. In state 1
 * the spikes move off one after another with growing offsets, and state 2 ends the actor.
 * segments[0..3] hold per-spike delays and segments[4..7] per-spike offsets, which paint subtracts
 * from y. unusedU selects the starting state; 3 and 4 paint a single frame.
 */
import javax.microedition.lcdui.Graphics;

public class RisingSpikes extends Actor2 {

    public RisingSpikes(int id, int frameFlags, SpriteFrame[] sprite) {
        super(id, frameFlags, sprite);
        stateFlags |= 2;
    }

    public final void initState() {
        flags &= -3;
        spareB = unusedU;
        switch (spareB) {
            case 0: {
                int[] arr = new int[10];
                Player2.mainPlayer.flags2 |= 512;
                // The delays are 0, 1, 4 and 8 updates; arr[4] is overwritten in state 0 before it
                // is used.
                arr[2] = 4;
                arr[3] = 8;
                arr[4] = 12;
                arr[1] = 1;
                segments = arr;
                break;
            }
            case 4:
                animator.setSequence(0);
                stateFlags &= -33;
                break;
        }
    }

    public final boolean update() {
        stateFlags &= -2;
        switch (spareB) {
            case 0:
                for (int i = 0; i < 4; i++) {
                    // The offsets are cleared each update, so a spike shifts only while the player
                    // is near it.
                    segments[4 + i] = 0;
                }
                if ((Player2.mainPlayer.stateFlags & 8) != 0) {
                    int x = this.x - toFixed(24) + 6;
                    for (int i = 0; i < 4; i++) {
                        int off = Math.abs(toPixels(x + toFixed(i * 12) - Player2.mainPlayer.x));
                        // A spike within 12 pixels of the player's x gets -toFixed(2), one within
                        // 24 gets -toFixed(1).
                        if (off < 24) {
                            if (off < 12) {
                                segments[4 + i] = -toFixed(2);
                            } else {
                                segments[4 + i] = -toFixed(1);
                            }
                        }
                    }
                }
                // The player's flag is dropped once it passes x 135, or when the timer ends.
                if (Player2.mainPlayer.x > toFixed(135)) {
                    Player2.mainPlayer.flags2 &= -513;
                }

                if (GameCanvas.tickReady) {
                    spareC++;
                }
				
                if (spareC >= 20) {
                    stateFlags &= -33;
					Player2.mainPlayer.flags2 &= -513;
                    spareC = 0;
                    spareB = 1;
                }
                break;
            case 1:
                int offset;
                for (offset = 0; offset < 4; offset++) {
                    segments[offset]--;
                    if (segments[offset] < 0) {
                        segments[4 + offset] += 144 * segments[offset];
                    }
                }
                // After the loop offset is 4, so this tests segments[3]; starting at 8, it reaches
                // -32 after 40 updates.
                if (segments[offset - 1] <= -32) {
                    spareB++;
                }
                break;
            case 2:
                return false;
        }
        return true;
    }

    public void paint(Graphics g) {
        switch (spareB) {
            case 0:
            case 1:
            case 2:
                int startX = this.x - toFixed(12);
                for (int i = 0; i < 4; i++) {
                    // Subtracting a negative offset adds to the drawn y; in state 1 each update
                    // adds 144 times a counter that keeps falling.
                    int y = this.y - segments[4 + i];
                    this.drawAt(g, startX + toFixed(12 * i), y, this.rotation);
                }
                break;
            case 3:
        	case 4:
				drawAt(g, x, y, rotation);
                break;
        }
    }
}
