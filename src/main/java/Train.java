/*
 * Moves a lift that rises a fixed amount each tick with the camera locked to it, carrying the
 * player and projectile. Each update rechecks riders with attachRider. In state 0 it lowers liftY
 * by 356 per tick, places the body from it and keeps the camera centred; at liftY 166 pixels it
 * stops, unlocks the camera and moves to state 1. paint repeats the sprite 20 times in a row.
 */
import javax.microedition.lcdui.Graphics;

public class Train extends Actor2 {
    private int liftY;

    public Train(int id, int unusedU, SpriteFrame[] frames) {
        super(id, unusedU, frames);
    }

    public final void initState() {
        this.spareB = 0;
        this.flags &= -259;
        this.animator.setSequence(0);
        this.liftY = Actor.toFixed(1320);
        this.stateFlags &= -33;
        this.stateFlags |= 2;
        this.depth = 7340031;
    }

    public final boolean update() {
        // Clears stateFlags bit 1 on each update before the riders are rechecked.
        this.stateFlags &= -2;
        this.attachRider(Player2.mainPlayer);
        if (Player2.projectile != null) {
            this.attachRider(Player2.projectile);
        }

        switch (this.spareB) {
            case 0:
                BaseScreen.viewState.cameraYLocked = 1;
                if (GameCanvas.tickReady) {
                    this.liftY -= 356;
                }

                // y sits stats[id][2] - 6 pixels, converted by toFixed, above liftY.
                this.y = this.liftY - Actor.toFixed(Actor.stats[this.id][2] - 6);
                BaseScreen.viewState.cameraY = Actor.toPixels(this.y) - 120 - (Actor.stats[this.id][6] + Actor.stats[Player2.mainPlayer.id][6]) / 2;
                if (this.liftY > Actor.toFixed(166)) {
                    break;
                }

                this.y = Actor.toFixed(166) - Actor.toFixed(Actor.stats[this.id][2] - 6);
                BaseScreen.viewState.cameraYLocked = 0;
                BaseScreen.viewState.cameraY = 0;
                ++this.spareB;
                break;
            default:
                break;
        }

        // A riding player is pinned on top, half the summed heights (column 6) above the lift,
        // with prevY matched.
        if (Player2.mainPlayer.ridingOn == this) {
            Player2.mainPlayer.prevY = Player2.mainPlayer.y = this.y - Actor.toFixed(Actor.stats[this.id][6] + Actor.stats[Player2.mainPlayer.id][6]) / 2;
        }

        return true;
    }

    /**
     * Detaches the passenger from this lift, then reattaches it when their boxes overlap: a
     * horizontal gap under the summed half widths (column 5) and a vertical gap at most the summed
     * half heights. Ids 91 and 93 skip the vertical test. Attached riders get zero velY, bit 8
     * set, bit 4 cleared and this lift's layer, and sit on top, 356 units higher.
     */
    public void attachRider(Actor passenger) {
        int dX = Math.abs(passenger.x - this.x);
        int dY = Math.abs(passenger.y - this.y);
        int sumHalfW = Actor.toFixed(Actor.stats[passenger.id][5] + Actor.stats[this.id][5]) / 2;
        int sumHalfH = Actor.toFixed(Actor.stats[passenger.id][6] + Actor.stats[this.id][6]) / 2;
        if (passenger.ridingOn == this) {
            passenger.ridingOn = null;
        }

        if (passenger.id == 91) {
            dY = 0;
        }

        if (passenger.id == 93) {
            dY = 0;
        }

        if (dX < sumHalfW && dY <= sumHalfH) {
            passenger.ridingOn = this;
            passenger.velY = 0;
            passenger.stateFlags |= 8;
            passenger.stateFlags &= -5;
            passenger.layer = this.layer;
            passenger.y = this.y - sumHalfH - 356;
        }
    }

    public void paint(Graphics g) {
        // Starts half of (column 5 - column 1) left of x and steps by column 1 for each copy.
        int startX = this.x - Actor.toFixed(Actor.stats[this.id][5] - Actor.stats[this.id][1]) / 2;

        for(int i = 0; i < 20; ++i) {
            this.drawAt(g, startX, this.y, this.rotation);
            startX += Actor.toFixed(Actor.stats[this.id][1]);
        }

    }
}
