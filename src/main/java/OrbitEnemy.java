/**
 * Enemy that waits a random number of ticks and then circles a point 10 pixels left of where it
 * was placed, stepping 30 degrees per ready tick in a randomly chosen direction. spareB holds the
 * state: 0 waiting, 1 circling, 2 hit animation, 3 defeated. A touch from a type 3 actor moves it
 * to 2, or to 3 with 100 scaled points once hp is gone. On loop 1, initState can also spawn one
 * extra actor at a table position picked by unusedU.
 */
public class OrbitEnemy extends Actor2 {

    private int originX;
    private int originY;
    private int angle;
    private int clockwise;

    public OrbitEnemy(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        originX = 0;
        originY = 0;
        angle = 180;
        clockwise = 0;
        flags &= 0xFFFFFEED;
        flags |= 0x10;
    }

    public final void initState() {
        // unusedU indexes the eight-row table, so on loop 1 it must be 0 to 7 or exactly 8, which
        // skips the spawn.
        if (SaveData.loop == 1 && unusedU != 8) {
            int[][] positions = {
                    { 580, 370 }, { 680, 380 }, { 730, 400 },
                    { 750, 350 }, { 770, 370 },
                    { 1184, 230 }, { 1254, 210 }, { 1274, 165 }
            };
            spawnActor(2, 38,
                    positions[unusedU][0], positions[unusedU][1], 8,
                    8);
        }

        spareB = 0;
        originX = x - toFixed(10);
        originY = y;
        x = originX + cosFixed(180);
        // Start delay of up to 49 ready ticks, so neighbouring orbiters fall out of step.
        spareC = BaseScreen.nextRandom(1) % 50;
        clockwise = BaseScreen.nextRandom(1) & 1;
        depth = 6291456;
    }

    public final boolean update() {
        if ((stateFlags & 1) != 0
                && ((Actor) standingOn).type == 3) {
            if (hp <= 0) {
                spareB = 3;
                SaveData.addScaledScore(100);
            } else {
                animator.setSequence(1);
                spareB = 2;
            }
        }

        switch (spareB) {
            case 0:
                if (GameCanvas.tickReady) spareC--;
                if (spareC <= 0) spareB++;
                break;

            case 1:
                // Position is set directly each ready tick as the origin plus five times cosFixed
                // and sinFixed of the angle; move() then runs every frame of this state.
                if (GameCanvas.tickReady) {
                    if (clockwise == 0) {
                        angle -= 30;
                        x = originX + cosFixed(angle) * 5;
                        y = originY + sinFixed(angle) * 5;
                    } else {
                        angle += 30;
                        x = originX + cosFixed(angle) * 5;
                        y = originY + sinFixed(angle) * 5;
                    }
                }
                move();
                break;

            case 2:
                // Clears bit 0 of stateFlags once the hit animation ends, so the next frame does
                // not treat the same hit again.
                if (animator.isLastFrame()) {
                    spareB = 1;
                    stateFlags &= 0xFFFFFFFE;
                    animator.setSequence(0);
                }
                break;

            case 3:
                stateFlags &= 0xFFFFFFFE;
                return false;
        }

        return true;
    }
}
