/*
 * Draws two rows of tiles at fixed offsets from this actor's position and steps each row's frame
 * counter every tick. On its first update it returns false if another actor with id 0xA8 exists.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingBackground extends Actor2
{
	public ScrollingBackground(int unusedY, SpriteFrame[] unusedSprites)
	{
		super(0xA8, unusedY, unusedSprites);
	}

	public final void initState()
	{
		flags &= ~0x302;
		depth		= 0x300000;

		// segments holds two frame counters: row 0 cycles 0 to 9 and row 1 cycles 0 to 3.
		segments = new int[2];
	}

	public final boolean update()
	{
		// only one instance may exist; later ones remove themselves
		if(spareB++ == 0)
		{
			for(int i = 0; i < Actor2.enemies.length; i++)
				if(Actor2.enemies[i] != null && Actor2.enemies[i] != this)
					if (Actor2.enemies[i].id == 0xA8)
						return false;
		}

		if(GameCanvas.tickReady)
		{
			segments[0] = (segments[0] + 1) % 10;
			segments[1] = (segments[1] + 1) & 3;
		}

		return true;
	}

	public final void paint(Graphics g)
	{
		int screenX, screenY, countX, i, anim = 0;

		for(int scroll = 0; scroll < 2; scroll++)
		{
			// Row 1 is drawn 408 pixels left of and 149 pixels above row 0.
			screenX = x - Actor.toFixed(408 * scroll);
			screenY = y - Actor.toFixed(149 * scroll);

			// Sequences run in order: row 0 uses 0, 1 and 2, and row 1 uses 3 and 4, with no
			// closing piece.
			animator.setSequence(anim++);
			animator.setWidth(12);
			animator.setFrame(segments[scroll]);

			this.drawAt(g,
					screenX,
					screenY,
					this.rotation);

			screenX += Actor.toFixed(12);

			animator.setSequence(anim++);
			animator.setWidth((48 << scroll));
			// Row 0 spans 12 + 9 × 48 + 12 = 456 pixels; row 1 spans 12 + 15 × 96 = 1452 pixels.
			countX = 9 + (6 * scroll);
			for(i = 0; i < countX; i++)
			{
				animator.setFrame(segments[scroll]);

				this.drawAt(g,
						screenX,
						screenY,
						this.rotation);

				screenX += Actor.toFixed((48 << scroll));
			}

			if(scroll == 0)
			{
				animator.setSequence(anim++);
				animator.setWidth(12);
				animator.setFrame(segments[scroll]);

				this.drawAt(g,
						screenX,
						screenY,
						this.rotation);
			}
		}
	}
}
