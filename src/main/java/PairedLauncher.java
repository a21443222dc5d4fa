/**
 * Three roles share this class, chosen by id. 76 is a controller that spawns one id 75 and one id
 * 74 actor and positions them every frame; 74 is the partner that takes hits and fires; 75 is a
 * linked piece that falls away once its side is beaten. The controller steps frameIndex toward
 * targets from frameTable, waits 5 or 15 ticks, has the partner fire, and lays out both children
 * from CodeTables.tableRows[frameIndex]. When the partner's hp is gone the controller sets
 * defeated[unusedU], which the linked piece polls.
 */
public class PairedLauncher extends Actor2 {

    /**
     * Enemy slots returned by spawnActor: index 0 holds the id 74 partner, index 1 the id 75
     * linked piece.
     */
    public int[] childIds;
    public int frameIndex;
    /**
     * frameIndex as it was at the start of the frame; the children's animations are reset only
     * when the two differ.
     */
    public int prevFrameIndex;
    /**
     * Partner animation group: 0 normal, 1 firing, 2 hit; the sequence is subState * 3 + column 5
     * of the current row.
     */
    public int subState;
    public int timer;
    /**
     * One flag per unusedU side, shared by all instances; written by the controller and read by id
     * 75 pieces and bothDefeated.
     */
    public static int[] defeated;
    /**
     * Pose targets the controller visits in turn, starting from a random entry.
     */
    public static int[] frameTable;

    static {
        defeated = new int[3];
        frameTable = new int[] { 0, 2, 3, 4, 9, 12 };
    }

    public PairedLauncher(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        childIds = new int[2];
    }

    public final void initState() {
        switch (id) {
            case 74:
                if (SaveData.loop == 1) {
                    hp = 16;
                }
                flags &= 0xFFFFFFFD;
                spareB = 0;
                break;

            case 75:
                stateFlags |= 2;
                flags &= 0xFFFFFFFD;
                spareB = 0;
                break;

            case 76:
                spawnChildren();
                break;
        }
    }

    public final boolean update() {
        switch (id) {
            case 74:
                return checkDead();

            case 75:
                return updateTimed();

            case 76:
                return updateChildren();

            default:
                return true;
        }
    }

    public final void spawnChildren() {
        stateFlags |= 2;
        flags &= 0xFFFFFFFD;
        spareB = 0;
        spareC = BaseScreen.nextRandom(1)
                % frameTable.length;
        // frameIndex starts at 0, or at 1 when the chosen target is 0, so the first target always
        // differs from the start.
        frameIndex = frameTable[spareC] != 0 ? 0 : 1;
        prevFrameIndex = frameIndex;

        // A nonzero unusedU passes 8 to both spawns and mirrors the layout to the right in
        // updateChildren; 0 passes 0 and mirrors it to the left.
        if (unusedU != 0) {
            childIds[1] = spawnActor(2, 75, x, y,
                    8, unusedU);
            childIds[0] = spawnActor(2, 74, x, y,
                    8, unusedU);
        } else {
            childIds[1] = spawnActor(2, 75, x, y,
                    0, unusedU);
            childIds[0] = spawnActor(2, 74, x, y,
                    0, unusedU);
        }
    }

    public final boolean updateChildren() {
        Actor2 partner = Actor2.enemies[childIds[0]];
        Actor linked = Actor2.enemies[childIds[1]];
        prevFrameIndex = frameIndex;

        // A missing partner removes the controller.
        if (partner == null) return false;

        // On a hit the controller detaches the partner, copies its hp and plays the hit animation
        // via state 4. At zero hp it sets bit 0x100 on the partner, which checkDead turns into
        // points and removal, and marks this side defeated.
        if ((partner.stateFlags & 1) != 0) {
            spareB = 4;
            partner.detach();
            hp = partner.hp;
            if (hp <= 0) {
                partner.stateFlags |= 0x100;
                defeated[unusedU] = 1;
                return false;
            }
        }

        switch (spareB) {
            // Moves frameIndex one step per ready tick toward the target and clamps on arrival;
            // for example from 4 to target 2 takes two ticks before state 1.
            case 0:
                if (frameIndex != frameTable[spareC]) {
                    if (frameIndex < frameTable[spareC]) {
                        if (GameCanvas.tickReady) frameIndex++;
                        if (frameIndex >= frameTable[spareC]) {
                            frameIndex = frameTable[spareC];
                            spareB = 1;
                        }
                    } else {
                        if (GameCanvas.tickReady) frameIndex--;
                        if (frameIndex <= frameTable[spareC]) {
                            frameIndex = frameTable[spareC];
                            spareB = 1;
                        }
                    }
                } else {
                    spareB = 1;
                }
                break;

            // Chooses a 5- or 15-tick wait; there is no break, so control falls into state 2 and
            // counting starts this frame.
            case 1:
                if ((BaseScreen.nextRandom(1) & 1) == 0) {
                    timer = 5;
                } else {
                    timer = 15;
                }
                spareB = 2;

            case 2:
                // When the wait runs out, the partner switches to the firing group for its current
                // row and a shot is spawned.
                if (timer <= 0) {
                    subState = 1;
                    partner.animator
                            .setSequence(subState * 3
                                    + CodeTables.tableRows[frameIndex][5]);
                    fireShot(partner);
                    spareB = 3;
                } else if (GameCanvas.tickReady) {
                    timer--;
                }
                break;

            case 3:
                if (partner.animator.isLastFrame()) {
                    subState = 0;
                    spareB = 0;
                    // Moves to the next frameTable entry, wrapping from the sixth back to the
                    // first.
                    spareC = (spareC + 1) % frameTable.length;
                }
                if (GameCanvas.tickReady) timer--;
                break;

            // Hit reaction; falls through into state 5 in the same frame, so that frame already
            // checks for the end of the hit animation.
            case 4:
                subState = 2;
                partner.animator
                        .setSequence(subState * 3
                                + CodeTables.tableRows[frameIndex][5]);
                spareB = 5;

            case 5:
                if (partner.animator.isLastFrame()) {
                    subState = 0;
                    spareB = 0;
                    spareC = (spareC + 1) % frameTable.length;
                }
                break;
        }

        // The linked piece sits at columns 0 and 1 of the row and the partner at columns 3 and 4,
        // both mirrored in x by unusedU; columns 2 and 5 pick their animations.
        if (unusedU != 0) {
            linked.x = x + toFixed(
                    CodeTables.tableRows[frameIndex][0]);
        } else {
            linked.x = x - toFixed(
                    CodeTables.tableRows[frameIndex][0]);
        }
        linked.y = y + toFixed(
                CodeTables.tableRows[frameIndex][1]);
        if (frameIndex != prevFrameIndex) {
            linked.animator.setSequence(
                    CodeTables.tableRows[frameIndex][2]);
        }

        if (unusedU != 0) {
            partner.x = x + toFixed(
                    CodeTables.tableRows[frameIndex][3]);
        } else {
            partner.x = x - toFixed(
                    CodeTables.tableRows[frameIndex][3]);
        }
        partner.y = y + toFixed(
                CodeTables.tableRows[frameIndex][4]);
        if (frameIndex != prevFrameIndex) {
            partner.animator.setSequence(subState * 3
                    + CodeTables.tableRows[frameIndex][5]);
        }

        return true;
    }

    /**
     * Runs for the id 74 partner: bit 0x100, set by the controller at zero hp, gives 1000 scaled
     * points and removes it.
     */
    public final boolean checkDead() {
        if ((stateFlags & 0x100) != 0) {
            SaveData.addScaledScore(1000);
            return false;
        }
        return true;
    }

    /**
     * Runs for the id 75 piece: waits until its side is defeated, then shakes for seven ready
     * ticks spawning rubble, then falls with speed growing by 3 per ready tick. It is removed once
     * 100 pixels below where the fall began.
     */
    public final boolean updateTimed() {
        switch (spareB) {
            case 0:
                if (defeated[unusedU] == 1) {
                    spareC = 6;
                    spareB++;
                }
                break;

            case 1:
                if (GameCanvas.tickReady) spareC--;
                if (spareC < 0) {
                    velY = 0;
                    // spareC is reused to hold the y at which the fall starts.
                    spareC = y;
                    spareB++;
                }
                spawnRubble(127, BaseScreen.frameCounter);
                break;

            case 2:
                if (GameCanvas.tickReady) {
                    velY += toFixed(3);
                }
                move();
                if (y > spareC + toFixed(100)) {
                    return false;
                }
                spawnRubble(127, BaseScreen.frameCounter);
                break;
        }
        return true;
    }

    /**
     * Column 5 of the row, which must be 0 to 2, picks the frame id and the x and y offsets of
     * effect 117 beside the partner, with ids and x offsets swapped for the mirrored side; for
     * example index 2 with unusedU 0 gives id 0 at partner x + 8, y + 7.
     */
    public final void fireShot(Actor2 partner) {
        int index = CodeTables.tableRows[frameIndex][5];
        int[][] sets = {
                { 6, 7, 8 },
                { 2, 1, 0 }
        };
        int[][] xOffsets = {
                { 8, 8, -8 },
                { -8, -8, 8 }
        };
        int[] yOffsets = { 12, 12, 7 };
        int[] frameIds;
        int[] sideX;

        if (unusedU != 0) {
            frameIds = sets[0];
            sideX = xOffsets[0];
        } else {
            frameIds = sets[1];
            sideX = xOffsets[1];
        }

        Effects.spawnWithState(117, this,
                toPixels(partner.x) + sideX[index],
                toPixels(partner.y) + yOffsets[index], 8, 8,
                frameIds[index]);
    }

    /**
     * Checks only slots 0 and 1 of defeated.
     */
    public static final boolean bothDefeated() {
        if (defeated[0] != 0 && defeated[1] != 0) {
            return true;
        }
        return false;
    }
}
