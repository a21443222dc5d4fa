/**
 * Waits in state 0 and grabs the player once they are within 20 px in front of it: it records the
 * player's position and facing, pins the player there for 8 ticks, then kills them. In loop 1 it
 * also passes through state 1 on a random timer to spawn effect 112. When stateFlags bit 0x1 is
 * set with hp at or below zero and its standingOn actor has type 3, it calls
 * SaveData.addScaledScore(300) and ends.
 */
public class ChaseEnemy extends Actor2
{
    /**
     * Player position and facing taken at the moment of the grab; state 2 writes them back on
     * every frame.
     */
    private int lockX;
    private int lockY;
    private int lockDir;
    
    public ChaseEnemy(final int n, final int n2, final SpriteFrame[] array) {
        super(n, n2, array);
    }
    
    public final void initState() {
        this.hp = 2;
        this.flags |= 0x10;
        // Mask ~0x106 clears bits 0x100, 0x04 and 0x02 of flags.
        this.flags &= 0xFFFFFEF9;
        this.spareB = 0;
        this.animator.setSequence(0);
        // Initial delay of 0–63 ticks before loop 1's first spawn of effect 112.
        this.spareC = (BaseScreen.nextRandom(1) & 0x3F);
    }
    
    public final boolean update() {
        if ((this.stateFlags & 0x1) != 0x0 && this.hp <= 0) {
            if (((Actor)this.standingOn).type == 3) {
                SaveData.addScaledScore(300);
                return false;
            }
        }
        // While the player stands on this enemy, their stateFlags bit 0x1 is cleared.
        if (Player2.mainPlayer.standingOn == this) {
            final Player2 mainPlayer = Player2.mainPlayer;
            mainPlayer.stateFlags &= 0xFFFFFFFE;
        }
        switch (this.spareB) {
            case 0: {
                if (SaveData.loop == 1) {
                    if (GameCanvas.tickReady) {
                        --this.spareC;
                    }
                    // When the timer runs out, the range check is skipped for that frame.
                    if (this.spareC <= 0) {
                        this.spareB = 1;
                        this.animator.setSequence(0);
                        break;
                    }
                }
                if (this.isPlayerInRange()) {
                    this.lockX = Player2.mainPlayer.x;
                    this.lockY = Player2.mainPlayer.y;
                    this.lockDir = Player2.mainPlayer.rotation;
                    this.spareB = 2;
                    this.animator.setSequence(1);
                    this.stateFlags |= 2;
                    this.spareC = 0;
                    break;
                }
                break;
            }
            case 1: {
                Effects.spawnWithState(112, this, Actor.toPixels(this.x), Actor.toPixels(this.y), this.rotation, 8, 16);
                this.spareB = 0;
                this.animator.setSequence(0);
                // Later delays are 32–63 ticks.
                this.spareC = (BaseScreen.nextRandom(1) & 0x1F) + 32;
                break;
            }
            case 2: {
                // Holds the caught player in place until the respawn
                Player2.mainPlayer.x = this.lockX;
                Player2.mainPlayer.y = this.lockY;
                Player2.mainPlayer.rotation = this.lockDir;
                Player2.mainPlayer.animator.setSequence(0);
                Player2.mainPlayer.spareB = 5;
                if (GameCanvas.tickReady) {
                    ++this.spareC;
                }
                // The counter starts at 0 in the grab, so the player is pinned for 8 ticks before
                // dying. State 3 has no case, so afterwards the enemy does nothing more in its
                // switch.
                if (this.spareC >= 8) {
                    Player2.mainPlayer.kill();
                    this.spareB = 3;
                    this.animator.setSequence(0);
                    break;
                }
                break;
            }
        }
        return true;
    }
    
    /**
     * Example: facing left (rotation 8) at x 200 px, a player at 185 px and 10 px higher is in
     * range, but at 205 px they are behind it and rejected. A player with stateFlags bit 0x2 set
     * is never caught.
     */
    private boolean isPlayerInRange() {
        if ((Player2.mainPlayer.stateFlags & 0x2) != 0x0) {
            return false;
        }
        if (this.rotation == 8) {
            if (this.x + Actor.toFixed(0) < Player2.mainPlayer.x) {
                return false;
            }
        }
        else if (this.x + Actor.toFixed(0) > Player2.mainPlayer.x) {
            return false;
        }
        return Math.abs(Actor.toPixels(this.x - Player2.mainPlayer.x)) < 20 && Math.abs(Actor.toPixels(this.y - Player2.mainPlayer.y)) < 20;
    }
}
