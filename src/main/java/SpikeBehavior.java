/**
 * A stationary actor with no movement: update keeps it alive until its hp reaches zero or
 * stateFlags bit 0x10 is set.
 */
public class SpikeBehavior extends Actor2 {

    private int speedTable[];

    public SpikeBehavior(int x, int y, SpriteFrame[] frames) {
	super(x, y, frames);
	speedTable = (new int[] {400, 456});
    }

    public final void initState() {
	spareB = 0;
	flags &= ~0x102;
	animator.setSequence(0);
    }

    public final boolean update() {
	if (hp == 0) {
	    return false;
	}
	if ((stateFlags & 0x10) != 0) {
	    return false;
	}
	return true;
    }
}
