/**
 * Moves an actor that waits, drops a set distance, pauses and climbs back to its rest height, over
 * and over. The variant in unusedU sets the distance and speeds. initState records the rest height
 * and timings in segments and spawns a companion actor; update cycles spareB through wait, fall,
 * pause and rise.
 */
public class BounceEnemy extends Actor2 {

    public BounceEnemy(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
    }

    public final void initState() {
        segments = new int[4];
        // One row per variant: drop in px, then the companion's x and y offsets in px. For
        // example, variant 1 drops 30 px and its companion spawns at +19, +17.
        int[][] map = {{16, 14, 10}, {30, 19, 17}, {30, 17, 17}, {50, 10, 26}};
        int type;
        int x2 = Actor.toPixels(x) + map[unusedU][1];
        int y2 = Actor.toPixels(y) + map[unusedU][2];
        // segments[0] is the rest y, segments[1] the drop in fixed units, and segments[2] a wait
        // of 20 to 51 ticks that is fixed for this actor.
        segments[0] = y;
        segments[1] = Actor.toFixed(map[unusedU][0]);
        segments[2] = (BaseScreen.nextRandom(1) & 0x1F) + 20;
        flags &= ~2;
        stateFlags &= ~0x400;
        velY = 0;
        spareB = 0;
        switch (unusedU) {
            case 0:
                type = 155;
                break;
            case 1:
                type = 156;
                break;
            case 2:
                type = 157;
                break;
            case 3:
                type = 158;
                animator.setSequence(1);
                break;
            default:
                return;
        }
        Actor2.spawnActor(10, type, x2, y2, 8, 0);
    }

    public final boolean update() {
        switch (spareB) {
            // Loads the wait, then falls through into state 1 on the same frame.
            case 0:
                spareC = segments[2];
                spareB++;
            case 1:
                if (spareC <= 0) {
                    spareB++;
                    velY = unusedU == 3 ? Actor.toFixed(20) : Actor.toFixed(12);
                } else if (GameCanvas.tickReady) {
                    spareC--;
                }
                break;
            case 2:
                // Lands at rest height plus the drop. pressKey is called when the player is within
                // 80 px in x, and the pause is 10 ticks for variant 3 or 4 otherwise.
                if (y >= segments[0] + segments[1]) {
                    spareB++;
                    velY = 0;
                    spareC = unusedU == 3 ? 10 : 4;
                    if (Math.abs(x - Player2.mainPlayer.x) < Actor.toFixed(80)) {
                        BaseScreen.pressKey(-1, 6);
                    }
                }
                break;
            case 3:
                if (spareC <= 0) {
                    spareB++;
                    velY = unusedU == 3 ? -Actor.toFixed(6) : -Actor.toFixed(3);
                } else if (GameCanvas.tickReady) {
                    spareC--;
                }
                break;
            case 4:
                // Snaps back to the rest y so the next cycle starts from the same height.
                if (y <= segments[0]) {
                    y = segments[0];
                    velY = 0;
                    spareB = 0;
                }
                break;
        }
        move();
        return true;
    }
}
