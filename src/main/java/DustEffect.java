/*
 * Waits until PairedLauncher reports both defeated, bursts 16 sprites around itself, then steps
 * through sequences 0 to 5 one per tick and removes itself; paint lays out a fixed tile grid.
 */
import javax.microedition.lcdui.Graphics;

public class DustEffect extends Actor2 {
	public DustEffect( int x, int y, SpriteFrame[] frames) {
		super( x, y, frames);
		flags &= -3;
	}

	public final void initState() {
		spareB = 0;
		depth = 1048576;
		animator.setSequence(0);
	}

	public final boolean update() {
		switch(spareB) {
		case 0:
			if (PairedLauncher.bothDefeated()) {
				for(int i = 0; i < 16; ++i) {
					// Random offsets scatter the burst around the actor's position.
					ManagedSprite.spawnSprite( 9, 124,
							toPixels(x) + BaseScreen.nextRandom(1) % 120 - 60,
							toPixels(y) - BaseScreen.nextRandom(1) % 40 + 10, rotation, 0, 9437184);
				}

				++spareB;
			}
			return true;
		case 1:
			if (GameCanvas.tickReady) {
				++spareC;
			}

			// spareC reaches 6 after six ticks, removing the effect before sequence 6 would be
			// set.
			if (spareC >= 6) {
				return false;
			}

			animator.setSequence( spareC );
			return true;
		}

		return true;
	}

	public void paint(Graphics g) {
		// Each cell is 12 units; 0 leaves a gap and any other value n draws frame n - 1, with the
		// grid offset by half of stats[id][5] and stats[id][6].
		int[][] grid = new int[][]{{0, 0, 0, 0, 0, 4, 5, 2, 3, 4, 5, 2}, {0, 0, 10, 7, 8, 9, 10, 7, 8, 9, 10, 7},
				{1, 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4}, {6, 7, 8, 9, 10, 7, 8, 9, 0, 0, 0, 0}, {11, 4, 5, 2, 3, 4, 5, 2, 0, 0, 0, 0}, {12, 9, 10, 7, 8, 0, 0, 0, 0, 0, 0, 0},
				{1, 2, 3, 4, 5, 0, 0, 0, 0, 0, 0, 0}, {6, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {11, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
		int[][] rows = grid;

		for(int r = 0; r < rows.length; ++r) {
			int y0 = y + toFixed(r * 12 + 6 - stats[id][6] / 2);

			for(int c = 0; c < rows[r].length; ++c) {
				if (rows[r][c] != 0) {
					int px = x + toFixed(c * 12 + 6 - stats[id][5] / 2);
					// Only draw tiles that are within the visible horizontal range
					if (BaseScreen.viewState.cameraX <= toPixels(px) + 12
							&& BaseScreen.viewState.cameraX >= toPixels(px) - 204) {
						animator.setFrame(rows[r][c] - 1);
						drawAt(g, px, y0, rotation);
					}
				}
			}
		}

	}
}
