/*
 * Rectangular zone that pushes the main player, and the projectile when there is one, while
 * inside. Its size comes from one of four rows picked by unusedU. Inside, it sets bit 0x80 of
 * flags2, a downward pendingDy and a pendingDx whose sign follows the low bit of unusedU. spareC
 * cycles 0 to 2 each ready tick to animate tiles taken from CodeTables. For unusedU 3 it calls
 * handleKeyRelease once when the player enters x 1108 to 2062 and clearNothing on leaving, and
 * resetState releases slot 3 if still active.
 */
import javax.microedition.lcdui.Graphics;

public class WindZone extends Actor2 {

    /**
     * 1 while the player is inside the x range tracked for unusedU 3, so the enter and leave calls
     * run once per crossing.
     */
    private int active;

    public WindZone(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        flags &= 0xFFFFFFFD;
    }

    public final void initState() {
        spareB = 0;
        animator.setSequence(0);
        depth = 6291456;
    }

    public final boolean update() {
        if (GameCanvas.tickReady) {
            spareC = ++spareC % 3;
        }

        checkPlayer(Player2.mainPlayer);

        if (Player2.projectile != null) {
            checkPlayer(Player2.projectile);
        }

        if (unusedU == 3) {
            if (Player2.mainPlayer.x > toFixed(1108)
                    && Player2.mainPlayer.x < toFixed(2062)) {
                if (active == 0) {
                    BaseScreen.handleKeyRelease(-1, 3);
                    active = 1;
                }
            } else if (active == 1) {
                BaseScreen.clearNothing();
                active = 0;
            }
        }

        return true;
    }

    private void checkPlayer(Player2 player) {
        int[][] bounds = {
                { 240, 96 },
                { 228, 132 },
                { 144, 84 },
                { 192, 108 }
        };

        int boundW = toFixed(bounds[unusedU][0]);
        int boundH = toFixed(bounds[unusedU][1]);

        // The box spans boundW to the right of x and boundH below y, tested against y plus half of
        // stats column 6. The player must also have bit 8 of stateFlags set and be on layer 0.
        if (player.x < x || player.x > x + boundW) return;
        if (player.y + toFixed(Actor.stats[player.id][6]
                >> 1) < y || player.y + toFixed(Actor.stats[player.id][6]
                >> 1) > y + boundH) return;
        if ((player.stateFlags & 8) == 0) return;
        if (player.layer != 0) return;

        player.flags2 |= 0x80;
        player.pendingDy = toFixed(2);
        // Even unusedU give a positive 528 push and odd ones a negative one.
        if ((unusedU & 1) == 0) {
            player.pendingDx = 528;
        } else {
            player.pendingDx = -528;
        }
    }

    public void paint(Graphics g) {
        int rows = CodeTables.pairSets[unusedU][1];
        int cols = CodeTables.pairSets[unusedU][0];

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (CodeTables
                        .indexTables[unusedU][row * cols
                        + col] == 0) continue;

                int drawX = x + toFixed(col * 12 + 6);
                // Skips tiles more than 12 pixels left of cameraX or more than 204 pixels to its
                // right.
                if (BaseScreen.viewState.cameraX
                        > toPixels(drawX) + 12
                        || BaseScreen.viewState.cameraX
                        < toPixels(drawX) - 204) continue;

                int drawY = y + toFixed(row * 12 + 6);
                if (CodeTables
                        .indexTables[unusedU][row * cols
                        + col] < 4) {
                    // Tile values 1 to 3 are drawn 1024 fixed units lower.
                    drawY += 1024;
                }

                // The frame is the tile value minus 1 plus 64 * spareC, so each of the three
                // animation steps uses its own block of 64 frames.
                animator.setFrame(CodeTables
                        .indexTables[unusedU][row
                        * cols + col] - 1 + 64 * spareC);
                drawAt(g, drawX, drawY, rotation);
            }
        }
    }

    public void resetState() {
        if (active == 1) {
            BaseScreen.releaseSlot(3);
            active = 0;
        }
    }
}
