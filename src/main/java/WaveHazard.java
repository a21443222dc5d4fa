/*
 * Row of nine segments, drawn 12 pixels apart, that dips under the main player and later
 * collapses; segments holds nine delays followed by nine vertical offsets. While bit 8 of the
 * player's stateFlags is set, segments within 24 pixels of the player sink by 1 or 2. Once the
 * player passes x 2160 it lets go of the player and each segment falls after its own delay.
 */
import javax.microedition.lcdui.Graphics;

public class WaveHazard extends Actor2 {

    public WaveHazard(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        flags &= 0xFFFFFFFD;
    }

    public final void initState() {
        spareB = 0;
        stateFlags |= 2;
        // Delays of 0 to 14 frames stagger the collapse from left to right; the offsets start at
        // zero.
        segments = new int[] {
                0, 1, 2, 4, 6, 8, 10, 12, 14,
                0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        animator.setSequence(0);
    }

    public final boolean update() {
        stateFlags &= 0xFFFFFFFE;

        switch (spareB) {
            case 0:
                for (int i = 0; i < 9; i++) {
                    segments[9 + i] = 0;
                }

                if ((Player2.mainPlayer.stateFlags & 8) != 0) {
                    int startX = x
                            - toFixed(54) + toFixed(6);

                    for (int i = 0; i < 9; i++) {
                        int rel = toPixels(startX + toFixed(i * 12)
                                - Player2.mainPlayer.x);
                        int abs = Math.abs(rel);

                        // The first segment reacts only when it is less than 12 pixels to the
                        // player's right; for example a segment 14 pixels away sinks by 1, one 8
                        // pixels away by 2.
                        if ((i != 0 || rel < 12) && abs < 24) {
                            if (abs < 12) {
                                segments[9 + i] = -toFixed(2);
                            } else {
                                segments[9 + i] = -toFixed(1);
                            }
                        }
                    }
                }

                if (Player2.mainPlayer.x < toFixed(2160)) break;

                stateFlags &= 0xFFFFFFDF;

                if (Player2.mainPlayer.ridingOn == this) {
                    Player2.mainPlayer.ridingOn = null;
                }

                spareB++;
                break;

            case 1:
                int idx;
                for (idx = 0; idx < 9; idx++) {
                    // After its delay goes negative, each segment's offset drops by 192 times that
                    // delay every frame, so the fall speeds up: -192 at -1, then -384 at -2.
                    segments[idx]--;

                    if (segments[idx] < 0) {
                        segments[9 + idx] += 192 * segments[idx];
                    }
                }

                // The collapse ends when the last delay reaches -32, which takes 46 frames from
                // its start of 14.
                if (segments[idx - 1] > -32) break;
                spareB++;
                break;

            case 2:
                return false;
        }

        return true;
    }

    public void paint(Graphics g) {
        int startX = x - toFixed(48);

        for (int i = 0; i < 9; i++) {
            // Offsets are subtracted, so the negative values from update draw the segment lower.
            int drawY = y
                    - segments[9 + i] - toFixed(2);
            drawAt(g, startX + toFixed(12 * i),
                    drawY, rotation);
        }
    }
}
