/*
 * Drives a scripted stretch from player x 2168 to 2616 px: it switches animation, calls
 * BaseScreen.handleKeyRelease and sets soundLooping, pushes the player and projectile left through
 * pendingDx each frame until the second mark, then calls BaseScreen.clearNothing. It is always
 * drawn at three fixed spots, and resetState releases slot 3 only while soundLooping is 1.
 */
import javax.microedition.lcdui.Graphics;

public class Gate extends Actor2 {
	public Gate(int X, int Y, SpriteFrame[] frames) {
		super(X, Y, frames);
		flags &= 0xFFFFFFFD;
	}

	private int soundLooping;

	public final void initState() {
		spareB = 0;
		animator.setSequence(0);
	}

	public final boolean update() {
		switch (spareB) {
		case 0:
			if (Player2.mainPlayer.x < Actor.toFixed(2168))
				break;
			animator.setSequence(1);
			BaseScreen.handleKeyRelease(-1, 10);
			soundLooping = 1;
			spareB++;
			break;
		case 1:
			Player2.mainPlayer.flags2 |= 0x0040;
			// The player is pushed unless standing still with stateFlags bit 8, and never while
			// riding; the projectile gets -600 with bit 8 clear, else -800.
			if ((Player2.mainPlayer.stateFlags & 8) == 0 || Player2.mainPlayer.velX != 0) {
				if (Player2.mainPlayer.ridingOn == null) {
					Player2.mainPlayer.pendingDx = -800;
				}
			}
			if (Player2.projectile != null) {
				Player2.projectile.pendingDx = -800;
				if ((Player2.projectile.stateFlags & 8) == 0)
					Player2.projectile.pendingDx = -600;
				else if (Player2.projectile.velX != 0 && Player2.projectile.ridingOn == null)
					Player2.projectile.pendingDx = -800;
			}
			if (Player2.mainPlayer.x < Actor.toFixed(2616))
				break;
			animator.setSequence(0);
			spareB++;
			break;
		case 2:
			BaseScreen.clearNothing();
			soundLooping = 0;
			spareB++;
			break;
		}
		return true;
	}

	public void paint(Graphics g) {
		drawAt(g, Actor.toFixed(2238), Actor.toFixed(348), rotation);
		drawAt(g, Actor.toFixed(2490), Actor.toFixed(336), rotation);
		drawAt(g, Actor.toFixed(2670), Actor.toFixed(348), rotation);
	}

	public void resetState() {
		if(soundLooping == 1) {
			BaseScreen.releaseSlot(3);
			soundLooping = 0;
		}
	}

}
