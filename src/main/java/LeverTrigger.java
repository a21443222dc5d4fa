/**
 * Waits in spareB state 0 until bit 1 of the main player's flags2 is set, then sets flag 0x10 and
 * stops animation looping; on stage 4 this happens only in Player2.mode 6, and on stages below 3
 * state 1 also waits for the last frame.
 */
public class LeverTrigger extends Actor2
{

	public LeverTrigger(int id, int unusedU, SpriteFrame[] unusedSprites)
	{
		super(id, unusedU, unusedSprites);
	}

	public final void initState()
	{
		spareB = 0;

		// Id 169 keeps flag 0x10 at start and clears it again once its sequence 1 ends.
		if(id != 169)
			flags &= ~0x10;
		flags  &= ~2;
		animator.setSequence(0);
	}

	public final boolean update()
	{
		switch(spareB)
		{
		case 0:
			if((Player2.mainPlayer.flags2 & 1) == 0)
				break;

			if(id == 169)
				animator.setSequence(1);

			if(SaveData.stage != 4 || Player2.mode == 6)
			{
				flags |= 0x10;

				if(SaveData.stage > 2)
					animator.setSequence(0);

				animator.looping = false;
				spareB++;
			}

			break;

		case 1:
			if (SaveData.stage < 3)
			{
				if (!animator.isLastFrame())
					break;

				if(id == 169)
					flags &= ~0x10;
			}

			spareB++;
			break;
		}
		return true;
	}
}
