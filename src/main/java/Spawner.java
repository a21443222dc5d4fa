/**
 * Places a sprite at one of three fixed points chosen by unusedU and removes it when its animation
 * ends. It stays in state 0 until spareB becomes 1, then sets a frame delay of 2, and in state 2
 * returns false on the last frame.
 */
public class Spawner extends Actor2 {
    private int[][] spawnPoints = new int[][]{{984, 584}, {1464, 406}, {1656, 406}};

    public Spawner(int type, int unused, SpriteFrame[] frames) {
        super(type, unused, frames);
    }

    public final void initState() {
        this.spareB = 0;
        this.flags &= -3;
        this.animator.setSequence(0);
        this.animator.setFrameDelay(0);
        this.x = Actor.toFixed(this.spawnPoints[this.unusedU][0]);
        this.y = Actor.toFixed(this.spawnPoints[this.unusedU][1]);
    }

    public final boolean update() {
        switch (this.spareB) {
            case 1:
                this.animator.setFrameDelay(2);
                ++this.spareB;
                break;
            case 2:
                if (this.animator.isLastFrame()) {
                    return false;
                }
        }

        return true;
    }
}
