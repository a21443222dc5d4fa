/*
 * Runs the game's main menu as a state machine. init chooses the first state: the final-score
 * page, a timed splash, or the top menu. setScreenState rebuilds the static list of text ids shown
 * in that state. Each frame, update routes key input by state and paint draws it. The input
 * handlers, painters and marquee code share static arrays (menuItems, itemCounts, the text pages
 * and the marquee offsets), so a state has to be set before its handler or painter reads them.
 * Confirming a start choice raises subMode, and the next update writes the game setup into
 * SaveData and returns 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {

	/**
	 * 0 while the player browses. Once a start choice is confirmed it goes above 0, which makes
	 * paint clear the background every frame and makes handleSelectInput start the game on its
	 * next call.
	 */
	private int		subMode = 0;
	/**
	 * Result of SaveData.hasSave() cached in init. When non-zero, the start list gains item 98,
	 * and every choice except the first must pass through confirmation state 18.
	 */
	private int		saveExists = 0;
	private int		spareFlag = 0;
	private int		spareCounter = 0;
	/**
	 * Two-step flag for handleToggleInput: the first key press sets or clears it, and a second
	 * press leaves the state.
	 */
	private int		toggleFlag = 0;
	/**
	 * Static, so it keeps its value when a new screen object is made. Zero means the splash has
	 * not run yet, so init opens state 13. handleSplash stamps it on its first call.
	 */
	private static long		startTimeMillis = 0L;
	
	public static final byte[]	helpTextIds = {
		-1, 114, -1, 115, -1, 116, -1, 117, -1, 118, -1
	};
	
	public static final byte[]	aboutTextIds = {
		-4, -2, -1, 121, -1, 122, -1
	};

	/**
	 * Passed through currentList to state 16 by handleMenuListInput. onExit sets it to null.
	 */
	public static String[]	helpLines = null;
	public static int		helpLineCount = 0;
	public static String[]	aboutLines = null;
	public static int		aboutLineCount = 0;
	// high score table: label and value columns, every other row blank
	public static String[]	rankLabels = null;
	/**
	 * Parallel to rankLabels and rebuilt on every entry to state 3. It holds the score text on
	 * even rows and "" on odd rows.
	 */
	public static String[]	rankValues = null;
	
	/**
	 * Number of rows in currentList that the scroll list for states 16 and 17 may show.
	 */
	private static int			currentListSize = 0;
	
	private static String[]		currentList = null;	

	// text ids of the entries on the current menu
	private static short[]		menuItems = new short[16];
	/**
	 * Count of valid entries in menuItems. setScreenState resets it to 0 before each rebuild, and
	 * the cursor wraps within 0 to menuItemTotal-1.
	 */
	private static int			menuItemTotal;
	/**
	 * -1 means no header line is drawn above the selected item.
	 */
	private static int			headerTextId;
	/**
	 * Vertical gap below the header. It is set to two font heights when a header exists and is 0
	 * otherwise.
	 */
	private static int			headerOffset;
	/**
	 * Number of first-block stage entries, recorded just before the second block is appended in
	 * state 2.
	 */
	private static int			extraCount;
	/**
	 * Indexed by menu position, not by stage. For each entry 100 it holds the stepTable value that
	 * handleSelectInput turns into a stage (value minus 1).
	 */
	private static byte[]		itemCounts = new byte[13];
	// marquee state for labels wider than the space between the arrows
	private static int			scrollRange = 0;
	/**
	 * Pixel shift of the wide label. It runs from 0 down to scrollRange (a negative number) and
	 * back up.
	 */
	private static int			scrollOffset2 = 0;
	private static boolean		scrollingBack = false;
	/**
	 * Milliseconds since the marquee last reached an end. No movement happens until it reaches
	 * 1000.
	 */
	private static int			scrollDelay = 0;
	/**
	 * Leftover milliseconds. Each 30 spent moves the label one pixel.
	 */
	private static int			scrollStep = 0;
	
	/**
	 * True only when the selected label is wider than the gap between the arrows. update calls
	 * stepScroll only then.
	 */
	private boolean				needsScroll = false;

	public static Image			backgroundImage;
	
	public static SpriteFrame[]	sprites2;
	
	/**
	 * Slot 0 is the selected menu position. Slot 3 is cleared when the rankings open.
	 */
	private int[]	cursor;
	
	public MainMenuScreen()
	{
		super(0);
	}
	
	/**
	 * Order matters here: the state is chosen first, and only then is showFinalScore cleared, so
	 * the score page appears once per game over.
	 */
	public final void init()
	{
		this.cursor = new int[4];
		
		if ( SaveData.showFinalScore ) {
			setScreenState( 0 );
			
			// The score page gets a command selected, while the other start states clear commands.
			selectCommand( 52224 );
		} else {
			if ( MainMenuScreen.startTimeMillis == 0L ) {
				setScreenState( 13 );
			} else {
				setScreenState( 1 );
			}
			clearCommand();
		}
		
		SaveData.showFinalScore = false;
		
		// Read once per entry. A save made later is not seen until init runs again.
		this.saveExists = SaveData.hasSave();
		
		// Animation slots 0 and 1 are the arrows that paintItemList draws to the left and right of
		// the item. Slot 2 is drawn by paintHeaderPage.
		gameCanvas.setAnimation( 0, 10242, 0 );
		
		gameCanvas.setAnimation( 1, 10242, 1 );
		
		gameCanvas.setAnimation( 2, 10242, 2 );
	}
	
	public final void interrupt()
	{
	}
	
	public final void resume()
	{
	}
	
	/**
	 * Every entry clears the item count, header and marquee before building. The cursor is reset
	 * only by the cases that set it, so state 2 keeps the cursor its caller left.
	 */
	public void setScreenState( int screenId )
	{
		super.setScreenState(screenId);
		MainMenuScreen.menuItemTotal = 0;
		MainMenuScreen.headerOffset = 0;
		MainMenuScreen.headerTextId = -1;
		wrappedLines[0] = null;
		this.needsScroll = false;
		
		// The font is set before the switch because fontHeight feeds headerOffset in cases 2 and
		// 19.
		this.setFontSet( 3 );
		switch ( screenId ) {
			// Top menu with seven fixed entries. The cursor starts on the first.
			case 1:
				MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 1;
				
				MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 92;
				
				MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 93;
				
				MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 94;
				
				MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 95;
				
				MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 96;
				
				MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 97;
				
				this.cursor[0] = 0;
				break;
				
			case 2:
				MainMenuScreen.headerTextId = 91;
				MainMenuScreen.headerOffset = ( this.fontHeight << 1 );
				this.lastIndex = 0;
				// Below lastPositiveIndex, the list holds only 99, plus 98 first when a save
				// exists. Otherwise it lists 98, 99, then one entry 100 per positive stepTable
				// value.
				if ( SaveData.bestProgress < this.lastPositiveIndex ) {
					if ( this.saveExists != 0 ) {
						MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 98;
					}
					
					MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 99;
										
				} else {
					// Clears counts left over from an earlier build, since positions that are not
					// stages must read 0.
					for ( int index = 0; index < MainMenuScreen.itemCounts.length; ++index ) {
						MainMenuScreen.itemCounts[index] = 0;
					}
					
					MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 98;
												
					MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = 99;
					// Skips the last stepTable slot. For example, with stepTable {2,0,4}, only
					// index 0 qualifies: the list becomes [98,99,100], itemCounts[2]=2 and
					// lastIndex=1.
					for ( int index = 0; index < this.stepTable.length - 1; ++index ) {
						if ( this.stepTable[index] > 0 ) {
							MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal] = 100;
							MainMenuScreen.itemCounts[MainMenuScreen.menuItemTotal] = this.stepTable[index];
							
							MainMenuScreen.menuItemTotal++;
							this.lastIndex++;
						}
					}
					
					// Past progress 12, a second block repeats the entries over the whole table.
					// With {2,0,4} it appends entries at positions 3 and 4 with counts 2 and 4.
					if ( SaveData.bestProgress > 12 ) {
						MainMenuScreen.extraCount = this.lastIndex;
						for ( int index = 0; index < this.stepTable.length; ++index ) {
							if ( this.stepTable[index] > 0 ) {
								MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal] = 100;
								MainMenuScreen.itemCounts[MainMenuScreen.menuItemTotal] = this.stepTable[index];
								
								MainMenuScreen.menuItemTotal++;
							}
						}
					}
				}
				break;
				
			case 3:
				// Two rows per score, with every odd row blank as a spacer. For example, 5 scores
				// give 10 rows, and row 4 is rank 2, labelled "3RD".
				MainMenuScreen.rankLabels = new String[SaveData.highScores.length << 1];
				MainMenuScreen.rankValues = new String[SaveData.highScores.length << 1];
				for ( int index = 0; index < MainMenuScreen.rankLabels.length; ++index ) {
					if ( ( index & 1 ) != 0 ) {
						MainMenuScreen.rankLabels[index] = "";
						MainMenuScreen.rankValues[index] = "";
					} else {
						final int rank = index >> 1;
						StringBuffer rankBuffer = new StringBuffer().append( rank + 1 );
						// Only ranks 1 to 3 get their own suffix. Every rank from 4 on gets "TH".
						if ( rank + 1 == 1 ) {
							rankBuffer.append( "ST" );
						} else if ( rank + 1 == 2 ) {
							rankBuffer.append( "ND" );
						} else if ( rank + 1 == 3 ) {
							rankBuffer.append( "RD" );
						} else {
							rankBuffer.append( "TH" );
						}
						MainMenuScreen.rankLabels[index] = rankBuffer.toString();
						MainMenuScreen.rankValues[index] = Integer.toString( SaveData.highScores[rank] );
					}
				}
				break;
				
			case 11:
				// The list spans from below header sprite 0 to just above the bottom bar on the
				// 320-pixel-high screen.
				this.layoutList( ( MainMenuScreen.sprites2[0].height + MainMenuScreen.sprites2[0].originY ), ( 320 - this.bottomBarHeight - 1 - ( MainMenuScreen.sprites2[0].height + MainMenuScreen.sprites2[0].originY ) ) );
				break;
				
			case 19:
				MainMenuScreen.headerOffset = ( this.fontHeight << 1 );
				MainMenuScreen.headerTextId = 126;
				// Negative ids in the menuItemIds[2] row are skipped, and the cursor starts on the
				// last kept entry.
				for ( int index = 0; index < MainMenuScreen.menuItemIds[2].length; ++index ) {
					final short itemId = (short)MainMenuScreen.menuItemIds[2][index];
					if ( itemId >= 0 ) {
						MainMenuScreen.menuItems[MainMenuScreen.menuItemTotal++] = itemId;
					}
				}
				this.cursor[0] = MainMenuScreen.menuItemTotal - 1;
				break;
		}
	}
	
	/**
	 * Drops the static text and sprite references so they can be reclaimed once the menu is left.
	 */
	public final void onExit()
	{
		MainMenuScreen.sprites2 = null;
		MainMenuScreen.currentList = null;
		MainMenuScreen.aboutLines = null;
		MainMenuScreen.helpLines = null;
		MainMenuScreen.rankLabels = null;
		MainMenuScreen.rankValues = null;
		this.clearSpriteSet(2);
	}
	
	public final void paint(Graphics graphics)
	{
		// Clears the whole background on a full redraw, and on every frame after a start choice is
		// confirmed.
		if ( gameCanvas.needsFullRedraw() || this.subMode > 0 ) {
			gameCanvas.fillBackground( graphics, this.bottomBarHeight, 0 );
		}
		// Top of the content area: 2 pixels below header sprite 0.
		final int listY = MainMenuScreen.sprites2[0].height + MainMenuScreen.sprites2[0].originY + 2;
		switch ( this.getScreenState() ) {
			case 0:
				this.paintHeaderPage(graphics);
				break;
				
			case 1:
			case 2:
			case 19:
			case 30:
			case 36:
			case 37:
				this.paintItemList(graphics, listY);
				break;
				
			case 3:
				this.paintRankings(graphics);
				break;
				
			case 4:
				this.paintBlankA(graphics);
				break;
				
			case 5:
				this.paintBlankB(graphics);
				break;
				
			case 6:
				this.paintFrame(graphics);
				break;
				
			case 7:
				this.paintBlankC(graphics);
				break;
				
			case 8:
				this.paintBlankD(graphics);
				break;
				
			case 9:
				this.paintBlankF(graphics);
				break;
				
			case 10:
				this.drawMenu( graphics, listY );
				break;
				
			case 11:
				this.setFontSet(3);
				this.drawList(graphics);
				break;
				
			case 12:
				this.setFontSet(3);
				this.drawConfirm( graphics, listY, ( this.pageMode == 0 ? 1 : 2 ), 55, 5 );
				break;
				
			case 13:
				if ( MainMenuScreen.backgroundImage != null && gameCanvas.needsFullRedraw() ) {
					final int height = MainMenuScreen.backgroundImage.getHeight();
					final int halfHeight = height >> 1;
					// Shift binds more loosely than subtraction, so this is (240 - width) >> 1,
					// which centres the image horizontally. The y value is centred and then raised
					// by half the height. For example, a height of 100 gives 110 - 50 = 60.
					final int x = 240 - MainMenuScreen.backgroundImage.getWidth() >> 1;
					graphics.drawImage( MainMenuScreen.backgroundImage, x, (320 - height >> 1) - halfHeight, 0 );
				}
				break;
				
			case 14:
				this.paintBlankE(graphics);
				break;
				
			case 15:
				this.setFontSet(3);
				this.drawConfirm( graphics, listY, -1, 59, 7 );
				break;
				
			case 16:
			case 17:
				this.paintLevelList(graphics);
				break;
				
			case 18:
				this.setFontSet(3);
				this.drawConfirm( graphics, listY, -1, 124, 5 );
				break;
		}
	}
	
	/**
	 * Most handlers return menuType. States 10, 11 and 12 instead map their handler's result of 1
	 * or 2 to the next state.
	 */
	public final int update()
	{
		switch ( this.getScreenState() ) {
			case 0:
				return this.onStartPressed();
				
			case 1:
			case 19:
			case 30:
			case 36:
			case 37:
				if ( this.needsScroll ) {
					this.stepScroll();
				}
				return this.handleMenuListInput();
				
			case 2:
				return this.handleSelectInput();
				
			case 3:
				return this.handleRankingsInput();
				
			case 4:
				return this.handleToggleInput();
				
			case 5:
				return this.handleOptionsInput();
				
			case 6:
				return this.handleBackInput();
				
			case 7:
				return this.handleMenuChoice();
				
			case 8:
				return this.handleUrlInput();
				
			case 9:
				return this.handleYesNoInput();
				
			case 10:
				switch ( this.handleMenuInput() ) {
					case 1:
						this.setScreenState(1);
						break;
						
					case 2:
						this.setScreenState(12);
						break;
				}
				break;
				
			case 11:
				switch ( this.handleListInput() ) {
					case 1:
						this.setScreenState(1);
						break;
						
					case 2:
						this.setScreenState(12);
						break;
				}
				break;
				
			case 12:
				switch ( this.handleConfirmInput(12) ) {
					case 1:
						this.setScreenState(1);
						break;
						
					case 2:
						// Goes back to state 10 or 11, depending on which page opened the
						// confirmation.
						this.setScreenState( 10 + this.pageMode );
						break;
				}
				break;
				
			case 13:
				return this.handleSplash();
				
			case 14:
				return this.handleMenuToggle();
				
			case 15:
				if ( this.handleConfirmInput(15) != 0 ) {
					this.setScreenState( this.getPreviousScreenState() );
				}
				break;
				
			case 16:
			case 17:
				// The help and about pages only scroll. The back key returns to the top menu.
				this.handleScrollKeys( MainMenuScreen.currentListSize );
				if ( BaseScreen.isKeyPressed( 134250512 ) ) {
					BaseScreen.pressKey( 36870, 0 );
					this.setScreenState(1);
				}
				break;
				
			case 18:
				switch ( this.handleConfirmInput(18) ) {
					case 1:
						// Raising subMode before rebuilding state 2 leaves the cursor on the
						// confirmed entry, so the next handleSelectInput call starts the game from
						// it.
						++this.subMode;
						this.setScreenState(2);
						break;
						
					case 2:
						this.setScreenState( this.getPreviousScreenState() );
						break;
				}
				break;
		}
		return menuType;
	}
	
	/**
	 * The black box and animation 2 are redrawn every frame. The score text, rules and prompts are
	 * drawn only on a full redraw.
	 */
	private final void paintHeaderPage(Graphics graphics)
	{
		final int textY = 20;
		final int size = 240;
		final int[] bounds = new int[4];
		gameCanvas.getAnimationBounds( MainMenuScreen.sprites2, 2, textY, size, 0, bounds );
		graphics.setColor( -16777216 );
		graphics.fillRect( bounds[0] - 4, bounds[1] - 4, bounds[2] + 8, bounds[3] + 8 );
		gameCanvas.updateAnimation( 2, GameCanvas.frameDelta );
		gameCanvas.drawAnimation( graphics, MainMenuScreen.sprites2, 2, textY, size, 0 );
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
		this.setFontSet(3);
		final int x = 16;
		// (320 - fontHeight) >> 1 centres the score row vertically. A new high score raises it one
		// line to make room for the extra message below.
		int rowY = 320 - this.fontHeight >> 1;
		if ( SaveData.newHighScore ) {
			rowY -= this.fontHeight;
		}
		gameCanvas.drawString( graphics, gameCanvas.getText(79), x, rowY, 0 );
		final String score = new StringBuffer().append( SaveData.lastScore ).toString();
		// Right-aligns the score at x 224, matching the 16-pixel left margin.
		final int scoreX = 224 - gameCanvas.stringWidth(score);
		gameCanvas.drawString( graphics, score, scoreX, rowY, 0 );
		// Two pairs of horizontal rules frame the score row: an inner pair and a second pair 4
		// pixels further out.
		final int lineTop = rowY - (this.fontHeight >> 1) - 4;
		int lineBottom = rowY + (this.fontHeight * 3 >> 1);
		graphics.setColor(15017472);
		graphics.fillRect( 0, lineTop, 240, 2 );
		graphics.fillRect( 0, lineBottom, 240, 2 );
		graphics.setColor(16754688);
		graphics.fillRect( 0, lineTop - 4, 240, 2 );
		graphics.fillRect( 0, lineBottom + 4, 240, 2 );
		// Sprite 14 sits two font heights above the upper rule.
		MainMenuScreen.sprites2[14].draw( graphics, 120, lineTop - (this.fontHeight << 1), 0 );
		if ( SaveData.newHighScore ) {
			lineBottom += this.fontHeight;
			
			this.drawAlignedText( graphics, gameCanvas.getText(108), 0, lineBottom, 1 );
		}
		
		final int promptY = lineBottom + this.fontHeight;
		this.drawAlignedText( graphics, gameCanvas.getText(74), 0, promptY, 1 );
		
		this.setMessage( gameCanvas.getText(7), null, -16777216 );
	}
	
	/**
	 * Leaves the final-score page for the top menu on the listed keys.
	 */
	private final int onStartPressed()
	{
		if ( BaseScreen.isKeyPressed( 136347920 ) ) {
			this.clearCommand();
			BaseScreen.pressKey( 36870, 0 );
			this.setScreenState(1);
		}
		return menuType;
	}
	
	/**
	 * The first call stamps the time. After 1100 ms it opens state 19 and releases the splash
	 * image.
	 */
	private final int handleSplash()
	{
		if ( MainMenuScreen.startTimeMillis == 0L ) {
			MainMenuScreen.startTimeMillis = System.currentTimeMillis();
		}
		if ( System.currentTimeMillis() - MainMenuScreen.startTimeMillis > 1100L ) {
			this.setScreenState(19);
			MainMenuScreen.backgroundImage = null;
		}
		return menuType;
	}
	
	/**
	 * maxWidth = 240 - 2*(4 + arrow width). For example, with an arrow width of 16 the limit is
	 * 200, and a 260-pixel label gives scrollRange -60.
	 */
	private void resetMarquee()
	{
		final int textWidth = gameCanvas.stringWidth( gameCanvas.getText( MainMenuScreen.menuItems[this.cursor[0]] ) );
		final int maxWidth = 240 - (4 + MainMenuScreen.sprites2[3].width + 0 << 1);
		if ( textWidth > maxWidth ) {
			this.needsScroll = true;
			MainMenuScreen.scrollOffset2 = 0;
			MainMenuScreen.scrollingBack = true;
			MainMenuScreen.scrollRange = maxWidth - textWidth;
			MainMenuScreen.scrollDelay = 0;
		} else {
			this.needsScroll = false;
		}
	}
	
	// waits a second at each end, then moves the label one pixel every 30 ms
	private void stepScroll()
	{
		MainMenuScreen.scrollDelay += GameCanvas.frameDelta;
		if ( MainMenuScreen.scrollDelay < 1000 ) {
			return;
		}
		MainMenuScreen.scrollStep += GameCanvas.frameDelta;
		if ( MainMenuScreen.scrollStep < 30 ) {
			return;
		}
		MainMenuScreen.scrollStep -= 30;
		// Both branches can run in one call. On reaching scrollRange, the forward branch also
		// steps the offset one pixel back in that same call.
		if ( MainMenuScreen.scrollingBack ) {
			--MainMenuScreen.scrollOffset2;
			if ( MainMenuScreen.scrollOffset2 == MainMenuScreen.scrollRange ) {
				MainMenuScreen.scrollingBack = false;
				MainMenuScreen.scrollDelay = 0;
			}
		}
		// The offset climbs back to 0, then the pause starts again. With scrollRange -60 the loop
		// covers about 60 pixels each way.
		if ( !MainMenuScreen.scrollingBack ) {
			++MainMenuScreen.scrollOffset2;
			if ( MainMenuScreen.scrollOffset2 == 0 ) {
				MainMenuScreen.scrollingBack = true;
				MainMenuScreen.scrollDelay = 0;
			}
		}
	}
	
	/**
	 * When scrolling, drawing is clipped to the strip between the arrows. The strip is filled
	 * black first, which erases the label's previous position before it is drawn at its shifted x.
	 */
	private void drawScrollingText(final Graphics graphics, final String text, final int y)
	{
		if ( this.needsScroll ) {
			final int pad = 4 + MainMenuScreen.sprites2[3].width + 0;
			final int width = 240 - (pad << 1);
			gameCanvas.pushClip( graphics, pad, y, width, this.fontHeight );
			graphics.setColor( -16777216 );
			graphics.fillRect( pad, y, width, this.fontHeight );
			this.drawAlignedText( graphics, text, pad + MainMenuScreen.scrollOffset2, y, 0 );
			gameCanvas.popClip(graphics);
		} else {
			this.drawAlignedText( graphics, text, 0, y, 1 );
		}
	}
	
	private final void paintItemList(Graphics graphics, int listY)
	{
		this.setFontSet(3);
		final int barY = 320 - (this.fontHeight << 1) - 4;
		// Moves the item row a quarter of the way down from the list top toward the bottom prompt
		// bar.
		listY += ( barY - listY >> 2 );
		if ( this.subMode == 0 ) {
			this.drawBackground(graphics);
			// Centres the arrow animations on the item row, offset by the header gap.
			final int drawY = listY + MainMenuScreen.headerOffset - (( MainMenuScreen.sprites2[3].height >> 1 ) - 4);
			gameCanvas.updateAnimation( 0, GameCanvas.frameDelta );
			gameCanvas.drawAnimation( graphics, MainMenuScreen.sprites2, 0, 4, drawY, 0 );
			gameCanvas.updateAnimation( 1, GameCanvas.frameDelta );
			gameCanvas.drawAnimation( graphics, MainMenuScreen.sprites2, 1, 236 - MainMenuScreen.sprites2[3].width, drawY, 0 );
		}
		// Text is redrawn only on a full redraw, after a start choice, or while the marquee moves.
		if ( gameCanvas.needsFullRedraw() || this.subMode != 0 || this.needsScroll ) {
			final int screenState = this.getScreenState();
			int hintId = 97;
			if ( screenState == 2 || screenState == 30 ) {
				hintId = 5;
			}
			if ( this.subMode == 0 ) {
				
				int itemY = listY;
				if ( MainMenuScreen.headerTextId != -1 ) {
					this.drawAlignedText( graphics, gameCanvas.getText( MainMenuScreen.headerTextId ), 0, itemY, 1 );
				}
				itemY += MainMenuScreen.headerOffset;
				switch ( screenState ) {
					case 1:
					case 19:
						this.drawScrollingText( graphics, gameCanvas.getText( MainMenuScreen.menuItems[this.cursor[0]] ), itemY );
						break;
						
					case 2:
						final StringBuffer buffer = new StringBuffer( gameCanvas.getText( MainMenuScreen.menuItems[this.cursor[0]] ) );
						// The first two positions show no number. First-block stages count from 1
						// (position 2 shows 1). Second-block stages restart at 1: with lastIndex
						// 3, position 5 shows 5 - 4 = 1.
						if ( this.cursor[0] >= 2 ) {
							buffer.append( " " );
							if ( this.cursor[0] < 2 + this.lastIndex ) {
								buffer.append( this.cursor[0] - 1 );
							} else {
								buffer.append( this.cursor[0] - ( 2 + this.lastIndex - 1 ) );
							}
						}
						
						final String label = buffer.toString();
						final int w = gameCanvas.stringWidth(label);
						this.drawAlignedText( graphics, label, (this.cursor[0] > this.lastIndex + 1) ? (int)MainMenuScreen.sprites2[5].width : 0, itemY, 2 );
						
						
						// Second-block entries get icon sprite 5 after the label. iconX centres
						// the label and the icon together as one unit.
						if ( this.cursor[0] > this.lastIndex + 1 ) {
							final int iconX = (240 - (w + MainMenuScreen.sprites2[5].width) >> 1) + w + (MainMenuScreen.sprites2[5].width >> 1);
							
							MainMenuScreen.sprites2[5].draw( graphics, iconX, itemY, 0 );
						}
						
						
						break;
				}
				
				this.setFontSet(2);
				int itemY2 = barY;
				// The bottom prompt uses the smaller font set 2 at barY.
				this.drawAlignedText( graphics, gameCanvas.getText(9), 0, itemY2, 1 );
			}
			if ( this.subMode == 0 ) {
				this.setMessage( gameCanvas.getText( hintId ), null, -16777216 );
			} else {
				this.setMessage( (String)null, (String)null, -16777216 );
			}
		}
	}
	
	/**
	 * Up and down wrap around the list and restart the marquee. The select key acts on the id of
	 * the selected entry, not on its position.
	 */
	private final int handleMenuListInput()
	{
		if ( BaseScreen.isKeyPressed( 1048580 ) ) {
			BaseScreen.pressKey( 36866, 0 );
			if ( this.cursor[0] > 0 ) {
				final int[] cursorArray = this.cursor;
				final int slot = 0;
				--cursorArray[slot];
			} else {
				this.cursor[0] = MainMenuScreen.menuItemTotal - 1;
			}
			
			this.resetMarquee();
		} else if ( BaseScreen.isKeyPressed( 4194336 ) ) {
			BaseScreen.pressKey( 36866, 0 );
			if ( this.cursor[0] < MainMenuScreen.menuItemTotal - 1 ) {
				final int[] cursorArray = this.cursor;
				final int slot = 0;
				++cursorArray[slot];
			} else {
				this.cursor[0] = 0;
			}
			this.resetMarquee();
		} else if ( BaseScreen.isKeyPressed( 2097408 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			switch ( MainMenuScreen.menuItems[this.cursor[0]] ) {
				case 1:
					this.setScreenState(2);
					this.cursor[0] = 0;
					break;
					
				case 92:
					this.setScreenState(3);
					this.resetScroll();
					this.cursor[3] = 0;
					break;
					
				case 93:
					// Copies row 2 of defaults into row 1, using row 0's length, before the page
					// opens.
					System.arraycopy( SaveData.defaults[2], 0, SaveData.defaults[1], 0, SaveData.defaults[0].length );
					this.setScreenState(10);
					break;
					
				case 94:
					// Same as above for templates, before the list page in state 11.
					System.arraycopy( SaveData.templates[2], 0, SaveData.templates[1], 0, SaveData.templates[0].length );
					this.setScreenState(11);
					break;
					
				case 95:
					this.setScreenState(16);
					MainMenuScreen.currentListSize = MainMenuScreen.helpLineCount;
					MainMenuScreen.currentList = MainMenuScreen.helpLines;
					this.resetScroll();
					break;
					
				case 96:
					this.setScreenState(17);
					MainMenuScreen.currentListSize = MainMenuScreen.aboutLineCount;
					MainMenuScreen.currentList = MainMenuScreen.aboutLines;
					this.resetScroll();
					break;
					
				
				// These ids come from the state 19 list. The chosen entry's index in
				// menuItemIds[2] is stored in defaults[2][2], and the top menu opens.
				case 17:
				case 18:
				case 19:
				case 20:
					final short itemId = MainMenuScreen.menuItems[this.cursor[0]];
					for ( byte itemIndex = 0; itemIndex < MainMenuScreen.menuItemIds[2].length; ++itemIndex ) {
						if ( MainMenuScreen.menuItemIds[2][itemIndex] == itemId ) {
							final byte[] settings = SaveData.defaults[2];
							settings[2] = itemIndex;
							
							break;
						}
					}
					
					this.setScreenState(1);
					BaseScreen.pressKey( 36870, 0 );
					break;
				
					
					
				case 97:
					// Opens the quit confirmation with the cursor on option 1.
					this.confirmCursor = 1;
					this.setScreenState(15);
					break;
			}
		} else if ( BaseScreen.isKeyPressed( 134250512 ) ) {
			final int screenState = this.getScreenState();
			// In states 1, 19, 36 and 37 the back key opens the quit confirmation. In all other
			// states it returns to the previous state.
			if ( screenState != 1 && screenState != 19 && screenState != 37 && screenState != 36 ) {
				this.setScreenState( this.getPreviousScreenState() );
			} else {
				BaseScreen.pressKey( 36870, 0 );
				this.confirmCursor = 1;
				this.setScreenState(15);
			}
		}
		return menuType;
	}
	
	/**
	 * Runs in two phases. While subMode is 0 it works like a menu. Once subMode is raised, one
	 * call sets up the game and returns 1, unlike every other handler here, which returns
	 * menuType.
	 */
	private final int handleSelectInput()
	{
		if ( this.subMode == 0 ) {
			if ( BaseScreen.isKeyPressed( 1048580 ) ) {
				BaseScreen.pressKey( 36866, 0 );
				if ( this.cursor[0] > 0 ) {
					final int[] cursorArray = this.cursor;
					final int slot = 0;
					--cursorArray[slot];
				} else {
					this.cursor[0] = MainMenuScreen.menuItemTotal - 1;
				}
				this.resetMarquee();
				
			} else if ( BaseScreen.isKeyPressed( 4194336 ) ) {
				BaseScreen.pressKey( 36866, 0 );
				
				if ( this.cursor[0] < MainMenuScreen.menuItemTotal - 1 ) {
					final int[] cursorArray = this.cursor;
					final int slot = 0;
					++cursorArray[slot];
				} else {
					this.cursor[0] = 0;
				}
				this.resetMarquee();
				
			} else if ( BaseScreen.isKeyPressed( 2097408 ) ) {
				BaseScreen.pressKey( 36870, 0 );
				
				// Confirmation is asked only when a save exists and the choice is not the first
				// entry.
				if ( this.saveExists == 0 || this.cursor[0] == 0 ) {
					++this.subMode;
				} else {
					this.confirmCursor = 1;
					this.setScreenState(18);
				}
			} else if ( BaseScreen.isKeyPressed( 134250512 ) ) {
				BaseScreen.pressKey( 36870, 0 );
				this.setScreenState(1);
			}
		} else if ( this.subMode > 0 ) {
			SaveData.mode = 0;
			BaseScreen.loadCounterC = 0;
			final int index = this.cursor[0];
			// Position 0 loads the save only when the list has more than one entry. With only 99
			// listed, position 0 starts a new game.
			if ( index == 0 && MainMenuScreen.menuItemTotal > 1 ) {
				SaveData.loadSettings();
				SaveData.addScaledScore(0);
				
				
			} else {
				// Positions 0 and 1 start at stage 0. A stage entry starts at its stored count
				// minus 1, so a count of 4 gives stage 3.
				if ( index <= 1 ) {
					SaveData.stage = 0;
					SaveData.difficulties[0] = SaveData.defaults[2][4];
				} else {
					SaveData.stage = MainMenuScreen.itemCounts[index] - 1;
					SaveData.difficulties[0] = SaveData.defaults[2][4];
				}
				SaveData.newHighScore = false;
				SaveData.totalScore = 0;
				SaveData.loop = 0;
				SaveData.mission = 0;
				SaveData.resetLives();
				SaveData.addScaledScore(0);
				// Positions past lastPositiveIndex + 2 start on loop 1, and all others on loop 0.
				if ( index <= this.lastPositiveIndex + 2 ) {
					SaveData.loop = 0;
				} else {
					SaveData.loop = 1;
				}
				Player2.form = 0;
				// Stages 0 to 4 use player mode 0, and later stages use mode 6.
				if ( SaveData.stage < 5 ) {
					Player2.mode = 0;
				} else {
					Player2.mode = 6;
				}
				SaveData.saveSettings(1);
				SaveData.saveIfReady();
			}
			SaveData.fromMainMenu = true;
			return 1;
		}
		return menuType;
	}
	
	/**
	 * Ranks are drawn at x 32 and scores at x 208 as two scroll lists. The arrows appear only when
	 * there are more rows than the visible height holds.
	 */
	private final void paintRankings(Graphics graphics)
	{
		this.drawBackground(graphics);
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
		this.drawPageHeader( graphics, 3, 0 );
		this.setFontSet(3);
		final int topY = MainMenuScreen.sprites2[0].height + MainMenuScreen.sprites2[0].originY + MainMenuScreen.sprites[56].height;
		final int listX = 32;
		final int listX2 = 208;
		final int listH = 320 - this.bottomBarHeight - topY - MainMenuScreen.sprites[56].height;
		this.drawScrollList( graphics, listX, topY, listH, MainMenuScreen.rankLabels, MainMenuScreen.rankLabels.length, 2, false, 0, 0, true );
		this.drawScrollList( graphics, listX2, topY, listH, MainMenuScreen.rankValues, MainMenuScreen.rankValues.length, 4, false, 0, 0, true );
		if ( listH / this.fontHeight < MainMenuScreen.rankValues.length - 1 ) {
			// The up arrow shows once scrolled down. The down arrow shows until the end of the
			// list is reached.
			if ( BaseScreen.scrollOffset > 0 ) {
				MainMenuScreen.sprites[56].draw( graphics, 120, topY - 2, 0 );
			}
			if ( !BaseScreen.atScrollEnd ) {
				MainMenuScreen.sprites[55].draw( graphics, 120, topY + listH + 2, 0 );
			}
		}
		
		this.setMessage( gameCanvas.getText(7), null, -16777216 );
	}
	
	/**
	 * The scroll keys move both rank columns. Select or back returns to the top menu.
	 */
	private final int handleRankingsInput()
	{
		this.handleScrollKeys( MainMenuScreen.rankLabels.length );
		if ( BaseScreen.isKeyPressed( 2097408 ) || BaseScreen.isKeyPressed( 134250512 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			this.setScreenState(1);
		}
		return menuType;
	}
	
	private void paintLevelList(Graphics graphics)
	{
		this.drawBackground(graphics);
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
		// Uses page header 4 for state 16 and 5 for state 17.
		this.drawPageHeader( graphics, 4 + this.getScreenState() - 16, 0 );
		this.setFontSet(1);
		final int margin = 10;
		final int listTop = MainMenuScreen.sprites2[0].height + MainMenuScreen.sprites2[0].originY + 2;
		final int listHeight = 320 - this.bottomBarHeight - listTop;
				
		this.drawScrollList( graphics, margin, listTop, listHeight, MainMenuScreen.currentList, MainMenuScreen.currentListSize, 8, true, -2, 5, false );
		
		this.setMessage( gameCanvas.getText(7), null, -16777216 );
	}
	
	private final void paintBlankA(Graphics graphics)
	{
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
	}
	
	private final int handleToggleInput()
	{
		// The first press of this key sets the flag, and a second press returns to the top menu.
		if ( BaseScreen.isKeyPressed( 538968320 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			if ( this.toggleFlag == 0 ) {
				this.toggleFlag = 1;
			} else {
				this.setScreenState(1);
			}
		} else if ( BaseScreen.isKeyPressed( 134217744 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			if ( this.toggleFlag == 0 ) {
				this.setScreenState(3);
			} else {
				this.toggleFlag = 0;
			}
		}
		return menuType;
	}
	
	private final void paintBlankB(final Graphics graphics)
	{
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
	}
	
	/**
	 * Select chooses between state 7 and state 3. Back always opens state 3.
	 */
	private final int handleOptionsInput()
	{
		if ( BaseScreen.isKeyPressed( 17039426 ) ) {
			BaseScreen.pressKey( 36866, 0 );
			
			cursor[4] ^= 1;
			
		} else if ( BaseScreen.isKeyPressed( 2097408 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			if ( this.cursor[4] == 0 ) {
				
				this.setScreenState(7);
			} else {
				this.setScreenState(3);
			}
		} else if ( BaseScreen.isKeyPressed( 134217744 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			this.setScreenState(3);
		}
		return menuType;
	}
	
	private final void paintFrame(Graphics graphics)
	{
		this.drawBackground(graphics);
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
	}
	
	/**
	 * Any of the listed keys returns to state 3.
	 */
	private final int handleBackInput()
	{
		if ( BaseScreen.isKeyPressed( 136315152 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			this.setScreenState(3);
		}
		return menuType;
	}
	
	private final void paintBlankC(Graphics graphics)
	{
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
	}
	
	/**
	 * Picks the next page from SaveData.getExtra for the second high score. Each branch clears
	 * pending keys first, so the press that got here does not carry over.
	 */
	private final int handleMenuChoice()
	{
		switch ( SaveData.getExtra(SaveData.highScores[1]) ) {
			case 110:
				BaseScreen.resetKeys();
				this.setScreenState(8);
				this.cursor[4] = 0;
				
				
				break;
				
			case 2:
				BaseScreen.resetKeys();
				this.setScreenState(4);
				this.toggleFlag = 0;
				break;
				
			case 120:
				BaseScreen.resetKeys();
				this.setScreenState(14);
				
				this.cursor[4] = 0;
				break;
				
			default:
				BaseScreen.resetKeys();
				this.setScreenState(9);
				this.cursor[4] = 0;
				
				break;
				
				
		}
		return menuType;
	}
	
	private final void paintBlankD(Graphics graphics)
	{
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
	}
	
	/**
	 * The back key opens state 3.
	 */
	private final int handleUrlInput()
	{
		if ( BaseScreen.isKeyPressed( 17039426 ) ) {
			BaseScreen.pressKey( 36866, 0 );
			cursor[4] ^= 1;
		} else if ( BaseScreen.isKeyPressed( 2097408 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			if ( this.cursor[4] == 0 ) {
				
				final String[] url = { (new StringBuffer().append(SaveData.getURL())).append("/idev").append("/party/?uid=NULLGWDOCOMO").toString() };
			} else {
				this.setScreenState(3);
			}
		} else if ( BaseScreen.isKeyPressed( 134217744 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			this.setScreenState(3);
		}
		return menuType;
	}
	
	private void paintBlankE(Graphics graphics)
	{
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
	}
	
	/**
	 * Select moves to state 3 only for a non-zero choice. Back always opens state 3.
	 */
	private final int handleMenuToggle()
	{
		if ( BaseScreen.isKeyPressed( 17039426 ) ) {
			BaseScreen.pressKey( 36866, 0 );
			
			this.cursor[4] ^= 1;
		} else if ( BaseScreen.isKeyPressed( 2097408 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			if ( this.cursor[4] != 0 ) {
				this.setScreenState(3);
			}
		} else if ( BaseScreen.isKeyPressed( 134217744 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			this.setScreenState(3);
		}
		return menuType;
	}
	
	private final void paintBlankF(final Graphics graphics)
	{
		if ( !gameCanvas.needsFullRedraw() ) {
			return;
		}
	}
	
	/**
	 * Select chooses between state 7 and state 3, and back opens state 3.
	 */
	private final int handleYesNoInput()
	{
		if ( BaseScreen.isKeyPressed( 17039426 ) ) {
			BaseScreen.pressKey( 36866, 0 );
			this.cursor[4] ^= 1;
			
			
		} else if ( BaseScreen.isKeyPressed( 2097408 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			if ( this.cursor[4] == 0 ) {
				this.setScreenState(7);
			} else {
				this.setScreenState(3);
			}
		} else if ( BaseScreen.isKeyPressed( 134217744 ) ) {
			BaseScreen.pressKey( 36870, 0 );
			this.setScreenState(3);
		}
		return menuType;
	}
}
