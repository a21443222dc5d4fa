public class LeverTrigger extends Actor2
{

	public LeverTrigger(int id, int unusedU, SpriteFrame[] unusedSprites)
	{
		super(id, unusedU, unusedSprites);
	}

	public final void reset()
	{
		spareB = 0;

		if(id != 169)
			flags &= ~0x10;
		flags  &= ~2;
		animator.selectAnim(0);
	}

	public final boolean update()
	{
		switch(spareB)
		{
		case 0:
			if((GameState.mainPlayer.flags2 & 1) == 0)
				break;

			if(id == 169)
				animator.selectAnim(1);

			if(GameSettings.difficulty != 4 || GameState.mode == 6)
			{
				flags |= 0x10;

				if(GameSettings.difficulty > 2)
					animator.selectAnim(0);

				animator.looping = false;
				spareB++;
			}

			break;

		case 1:
			if (GameSettings.difficulty < 3)
			{
				if (!animator.isFinished())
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
