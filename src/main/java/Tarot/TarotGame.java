/*
 * Runs a three-card tarot spread on a 240x320 screen. A row of 15 face-down cards is drawn, the
 * player moves a finger cursor along it and picks three, the picks fly to three slots, and each
 * slot is then opened to show its reading. paint draws according to GameState.state (90, 95, 100,
 * 110, 120, 140/150), and handleKey changes that state and this class's static fields for each
 * key. All fields are static and are shared with GameState, CardReading and Screen. The
 * constructor must run before paint or handleKey, because it allocates opened, random and reading
 * and shuffles the deck.
 */
package Tarot;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TarotGame {
	/**
	 * Created in the constructor and used both by shuffleDeck and to pick each row card's back
	 * image.
	 */
	public static Random random;
	/**
	 * Frame counter shared by the intro animation (state 90), the card-opening overlay (state 110)
	 * and cursor moves. This class only resets it to -1 or 0; it is advanced elsewhere.
	 */
	public static int animFrame;
	/**
	 * In state 120, spreadActive makes keys drive the soft-key menu instead of the card row.
	 * hintShown is set by paintFooter; once it is true, state 120 paints only the footer.
	 */
	public static boolean spreadActive, hintShown;
	/**
	 * Serves two purposes: card ids 1..22 in shuffled order, and, in positions 0..14, the row of
	 * pickable cards, where -1 marks a position already taken by pickCard.
	 */
	public static int[] deck = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22 };
	/**
	 * One value per row position from Screen.randomIndex(5, random), multiplied by 72 to choose
	 * the source column in cardsImage.
	 */
	public static int[] cardIndex = new int[15];
	/**
	 * Card ids of slots 0, 1 and 2, copied from deck[0..2] by shuffleDeck. The spread is therefore
	 * fixed by the shuffle, not by which row positions are picked.
	 */
	public static int[] chosenCards = new int[3];
	public static boolean[] revealed = { false, false, false };
	public static boolean[] flipped = { false, false, false };
	/**
	 * In row mode, cursor is a row position 0..14 and cursorX equals 12 * cursor. After spreadDone
	 * it is a slot index: 0 top, 1 left, 2 right, 3 the summary button.
	 */
	public static int cursor, layoutDir, cursorX, cursorY, hoverX, hoverY, frameWidth,
			frameHeight, pickCount, lastPicked, menuIndex;
	public static boolean showSpread, spreadDone, firstPicked, bonusUnlocked;
	public static int animTicks = 0;
	public static CardReading reading;
	/**
	 * Allocated only when GameState.cheatEnabled. Otherwise these stay null, and pickCard touches
	 * pickCounts only under the same flag.
	 */
	public static String[][] pickHistory;
	public static int[] pickCounts;
	/**
	 * Per-slot face-up flag, read by the state 110 paint.
	 */
	public static boolean[] opened;

	public TarotGame() {
		opened = new boolean[3];

		for (int i = 0; i < 3; i++)
			opened[i] = false;

		random = new Random();

		// Cheat history is sized for 3 slots with 10 entries each, and every entry starts as an
		// empty string.
		if (GameState.cheatEnabled) {
			pickHistory = new String[3][10];
			pickCounts = new int[3];
			for (int i = 0; i < pickCounts.length; i++)
				pickCounts[i] = 0;
			for (int i = 0; i < pickHistory.length; i++)
				for (int j = 0; j < pickHistory[i].length; j++)
					pickHistory[i][j] = "";

		}

		// Shuffling must come before picks and before chosenCards is read.
		shuffleDeck();
		pickCount = 0;
		lastPicked = 0;
		showSpread = false;
		spreadDone = false;
		firstPicked = false;
		bonusUnlocked = false;
		spreadActive = false;
		hintShown = false;
		for (int i = 0; i < 15; i++)
			cardIndex[i] = Screen.randomIndex(5, random);

		// The cursor starts at row position 8, so cursorX is 96 and lines up with that card,
		// because each row card is drawn at 12 * position.
		cursor = 8;
		cursorX = 12 * cursor + 0;
		cursorY = 198;
		menuIndex = 1;
		animFrame = -1;
		layoutDir = 1;
		reading = new CardReading();
		// hoverX and hoverY are source offsets of the card back inside cardsImage. hoverY also
		// shifts the category title downward.
		hoverX = 7;
		hoverY = 4;
		frameWidth = 216;
		frameHeight = 156;
	}

	/**
	 * Draws one frame for the current GameState.state. Some branches also change state: the 110
	 * branch sets cardFlags, the 90 branch advances animTicks, and paintFooter sets hintShown.
	 */
	public static void paint(Graphics graphics) {
		int frame = 0;
		switch (GameState.state) {
		// Card opening. Slots already opened show their face. The other slots show a back while
		// the fade runs, except the slot under the cursor, which receives the animated overlay
		// below.
		case 110:
			Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
					TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
			Screen.drawFooterIds(graphics, 9, 10);

			if (opened[1])
				Screen.drawImageClipped(graphics, 14, 54,
						CardReading.cardImages[1], 0, 0, 61, 98);
			else if (GameState.fadeActive && cursor != 1)
				Screen.drawImageClipped(graphics, 14, 54,
						TarotAssets.cardsImage, hoverX, hoverY,
						61, 98);

			if (opened[0])
				Screen.drawImageClipped(graphics, 89, 22,
						CardReading.cardImages[0], 0, 0, 61, 98);
			else if (GameState.fadeActive && cursor != 0)
				Screen.drawImageClipped(graphics, 89, 22,
						TarotAssets.cardsImage, hoverX, hoverY,
						61, 98);

			if (opened[2])
				Screen.drawImageClipped(graphics, 165, 54,
						CardReading.cardImages[2], 0, 0, 61, 98);
			else if (GameState.fadeActive && cursor != 2)
				Screen.drawImageClipped(graphics, 165, 54,
						TarotAssets.cardsImage, hoverX, hoverY,
						61, 98);

			// category must be at least 4. Categories 4 to 8 pick categoryTitles[0] to [4] and the
			// matching 28-px icon cell below.
			TextRenderer.drawTitle(120,
					160 + TarotAssets.iconImages[0].getHeight() + hoverY * 2,
					GameState.categoryTitles[GameState.category - 4],
					graphics, 3, 1);

			// Painting this state marks the cursor's slot as open in CardReading.cardFlags, so the
			// state 120 table shows that slot face up from then on.
			CardReading.cardFlags[cursor] = true;

			GameState.drawSparkles(graphics);

			// Animation overlay at the cursor's slot. animFrame 0..2 uses cell 0, 3..4 uses cell 1
			// and 5..6 uses cell 2, each 61 px wide; later frames draw no overlay.
			if (GameState.fadeActive) {
				int x = 0;
				int y = 0;
				if (cursor == 0) {
					x = 89;
					y = 22;
				} else if (cursor == 1) {
					x = 14;
					y = 54;
				} else if (cursor == 2) {
					x = 165;
					y = 54;
				} else if (cursor == 3) {
					x = 89;
					y = 182;
				}
				y -= 2;
				if (animFrame <= 2)
					Screen.drawImageClipped(graphics, x, y, TarotAssets.animeCardImage, 0, 0, 61,
							TarotAssets.animeCardImage.getHeight());
				if (animFrame > 2 && animFrame <= 4)
					Screen.drawImageClipped(graphics, x, y, TarotAssets.animeCardImage, 61, 0, 61,
							TarotAssets.animeCardImage.getHeight());
				if (animFrame > 4 && animFrame <= 6)
					Screen.drawImageClipped(graphics, x, y, TarotAssets.animeCardImage, 122, 0, 61,
							TarotAssets.animeCardImage.getHeight());
			}

			// pulseOffset is clamped to 0..2 to index iconImages. Any value outside that range
			// shows frame 0.
			if (GameState.pulseOffset >= 0 && GameState.pulseOffset <= 2)
				frame = GameState.pulseOffset;
			else
				frame = 0;

			// Maps the category to a 28-px icon column: 4 to x 112, 5 to 84, 6 to 28, 7 to 0 and 8
			// to 56. Any other category draws no icon.
			switch (GameState.category) {
			case 4:
				Screen.drawImageClipped(graphics, 106, 152,
						TarotAssets.iconImages[frame], 112, 0, 28, 26);
				break;
			case 5:
				Screen.drawImageClipped(graphics, 106, 152,
						TarotAssets.iconImages[frame], 84, 0, 28, 26);
				break;
			case 6:
				Screen.drawImageClipped(graphics, 106, 152,
						TarotAssets.iconImages[frame], 28, 0, 28, 26);
				break;
			case 7:
				Screen.drawImageClipped(graphics, 106, 152,
						TarotAssets.iconImages[frame], 0, 0, 28, 26);
				break;
			case 8:
				Screen.drawImageClipped(graphics, 106, 152,
						TarotAssets.iconImages[frame], 56, 0, 28, 26);
				break;
			}

			if (!GameState.fadeActive)
				graphics.drawImage(TarotAssets.fingerImage, cursorX,
						cursorY, 0);

			break;
		// Main table. Once paintFooter has set hintShown, everything below is skipped and only the
		// footer is redrawn.
		case 120:
			if (!hintShown) {
				Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage,
						0, TarotAssets.backgroundImage.getHeight() - 320, 240,
						320);
				TextRenderer.drawTitle(120,
						160 + TarotAssets.iconImages[0].getHeight() + hoverY * 2,
						GameState.categoryTitles[GameState.category - 4],
						graphics, 3, 1);
				if (!spreadActive)
					Screen.drawFooterIds(graphics, 9, 10);

				if (!spreadActive)
					GameState.drawSparkles(graphics);

				if (showSpread) {

					if (GameState.pulseOffset >= 0 && GameState.pulseOffset <= 2)
						frame = GameState.pulseOffset;
					else
						frame = 0;

					switch (GameState.category) {
					case 4:
						Screen.drawImageClipped(graphics, 106, 152,
								TarotAssets.iconImages[frame], 112, 0, 28, 26);
						break;
					case 5:
						Screen.drawImageClipped(graphics, 106, 152,
								TarotAssets.iconImages[frame], 84, 0, 28, 26);
						break;
					case 6:
						Screen.drawImageClipped(graphics, 106, 152,
								TarotAssets.iconImages[frame], 28, 0, 28, 26);
						break;
					case 7:
						Screen.drawImageClipped(graphics, 106, 152,
								TarotAssets.iconImages[frame], 0, 0, 28, 26);
						break;
					case 8:
						Screen.drawImageClipped(graphics, 106, 152,
								TarotAssets.iconImages[frame], 56, 0, 28, 26);
						break;
					}
				}

				// Slot 1 is filled by the second pick, slot 0 by the first and slot 2 by the
				// third. While dealActive is set, the slot just picked stays empty because
				// paintDeck is drawing that card in flight.
				if (pickCount >= 2)
					if (CardReading.cardFlags[1])
						Screen.drawImageClipped(graphics, 14, 54,
								CardReading.cardImages[1], 0, 0, 61, 98);
					else if (pickCount != 2 || !GameState.dealActive)
						Screen.drawImageClipped(graphics, 14, 54,
								TarotAssets.cardsImage, hoverX, hoverY, 61, 98);

				if (pickCount >= 1)
					if (CardReading.cardFlags[0])
						Screen.drawImageClipped(graphics, 89, 22,
								CardReading.cardImages[0], 0, 0, 61, 98);
					else if (pickCount != 1 || !GameState.dealActive)
						Screen.drawImageClipped(graphics, 89, 22,
								TarotAssets.cardsImage, hoverX, hoverY, 61, 98);

				if (pickCount >= 3)
					if (CardReading.cardFlags[2])
						Screen.drawImageClipped(graphics, 165, 54,
								CardReading.cardImages[2], 0, 0, 61, 98);
					else if (pickCount != 3 || !GameState.dealActive)
						Screen.drawImageClipped(graphics, 165, 54,
								TarotAssets.cardsImage, hoverX, hoverY, 61, 98);

				paintDeck(graphics);
				// Gold stars appear only after slot 0 and at least one side slot are open. Slot 0
				// gets stars only when an open side slot holds CardReading.bonusCardId.
				if (CardReading.cardFlags[0]) {
					if (CardReading.cardFlags[1] || CardReading.cardFlags[2]) {
						if (revealed[0]
								&& ((CardReading.cardFlags[1] && chosenCards[1] == CardReading.bonusCardId) || (CardReading.cardFlags[2] && chosenCards[2] == CardReading.bonusCardId))) {
							paintSlot(89, 21, graphics);
						}
						if (revealed[1])
							if (CardReading.cardFlags[1])
								paintSlot(14, 53, graphics);
						if (revealed[2])
							if (CardReading.cardFlags[2])
								paintSlot(165, 53, graphics);
					}
				}

				// The summary button appears only when all three slots are open. bobOffset is
				// clamped below at 0 and selects a 34-px frame.
				if (CardReading.cardFlags[0] && CardReading.cardFlags[1]
						&& CardReading.cardFlags[2])
					if (GameState.toggleState) {
						if ((frame = GameState.bobOffset) < 0)
							frame = 0;
						Screen.drawImageClipped(graphics, 120
								- TarotAssets.summaryImage.getWidth() / 6, 233,
								TarotAssets.summaryImage, frame * 34, 0, 34, 29);
					}

				// While the finger moves between slots, it is drawn partway along the path. The
				// target depends on cursor, and on the top slot while finishing.
				if (GameState.finishing) {
					paintCursor(graphics, 120 - TarotAssets.fingerImage.getWidth()
							* 17 / 100, 80);
				} else if (GameState.moveActive) {

					switch (cursor) {
					case 0:
						paintCursor(graphics, 120 - TarotAssets.fingerImage.getWidth()
								* 17 / 100, 80);
						break;
					case 1:
						paintCursor(graphics, 14 + TarotAssets.fingerImage.getWidth()
								* 17 / 100, 108);
						break;
					case 2:
						paintCursor(graphics, 165 + TarotAssets.fingerImage.getWidth()
								* 17 / 100, 108);
						break;
					case 3:
						paintCursor(graphics, 120 - TarotAssets.fingerImage.getWidth()
								* 17 / 100, 243);
						break;
					}

				} else if (!spreadActive)
					graphics.drawImage(TarotAssets.fingerImage, cursorX, cursorY, 0);

				if (spreadActive)
					paintFooter(graphics);

				break;
			}

			paintFooter(graphics);

			break;
		case 140:
		case 150:
			CardReading.drawReading(graphics);
			break;
		// Dealing the row: the first transitionFrames cards are drawn, then the newest one is
		// drawn again. transitionFrames grows elsewhere.
		case 100:
			Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage,
					0, TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
			GameState.drawSparkles(graphics);
			int rowY = 217 - FontTable.fontHeight[0] * 2 - 10;
			int newest = 0;
			if (GameState.transitionFrames > 0)
				newest = GameState.transitionFrames - 1;

			for (int i = 0; i < GameState.transitionFrames; i++)
				Screen.drawImageClipped(graphics, i * 12 + 0, rowY,
						TarotAssets.cardsImage, cardIndex[i] * 72, 0, 72, 103);

			for (int i = newest; i < GameState.transitionFrames; i++)
				Screen.drawImageClipped(graphics, i * 12 + 0, rowY,
						TarotAssets.cardsImage, cardIndex[i] * 72, 0, 72, 103);

			break;
		// Intro animation over three 216x156 strips of four frames each. animFrame 5, for example,
		// uses extraImages[1] at source x 2 * 216 = 432. Frames 3 and 6 draw two strips.
		case 90:
			if (animFrame == 0)
				Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage,
						0, TarotAssets.backgroundImage.getHeight() - 320, 240, 320);

			GameState.drawSparkles(graphics);

			if (animFrame <= 3)
				Screen.drawImageClipped(graphics, 0, 0, TarotAssets.extraImages[0],
						animFrame * frameWidth, 0, frameWidth, frameHeight);
			if (animFrame >= 3 && animFrame <= 6)
				Screen.drawImageClipped(graphics, 0, 0, TarotAssets.extraImages[1],
						(animFrame - 3) * frameWidth, 0, frameWidth, frameHeight);
			if (animFrame >= 6 && animFrame <= 9)
				Screen.drawImageClipped(graphics, 0, 0, TarotAssets.extraImages[2],
						(animFrame - 6) * frameWidth, 0, frameWidth, frameHeight);

			// animTicks grows once per paint. Until it reaches 27, frame 9 sends the animation
			// back to -1, so it loops.
			if (animTicks < 27 && animFrame == 9)
				animFrame = -1;

			animTicks++;

			Screen.drawFooterIds(graphics, 7, 34);
			break;
		// Progress gauge: spinStep 3 gives 3 * 100 / 3 = 100 percent.
		case 95:
			Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage,
					0, TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
			GameState.drawSparkles(graphics);
			if (GameState.deckSpinning) {
				Screen.drawGauge(graphics, 30, 298, 180, 7,
						GameState.spinStep * 100 / 3, 0xcca24a, 0, 0x429ed1);
			}
			break;
		}
	}

	/**
	 * Draws the text box, the footer ids and the soft-key row at the bottom of the screen. Setting
	 * hintShown makes later state 120 paints call only this method.
	 */
	private static void paintFooter(Graphics graphics) {
		int boxY = 320 - FontTable.fontHeight[0]
				- 2 - TarotAssets.textBackgroundImage.getHeight();
		// After the spread is done only the strip from boxY downward is repainted, so the cards above
		// it stay on screen.
		if (spreadDone)
			Screen.drawImageClipped(graphics, 0, boxY, TarotAssets.backgroundImage, 0,
					TarotAssets.backgroundImage.getHeight() - 320 + boxY, 240, 320
							- boxY);
		else
			Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
					TarotAssets.backgroundImage.getHeight() - 320, 240, 320);

		graphics.drawImage(TarotAssets.textBackgroundImage, 120, boxY, Graphics.HCENTER | Graphics.TOP);

		Screen.drawFooterIds(graphics, 9, 11);

		Screen.drawTitleRow(graphics, GameState.softKeys, GameState.menuMode, 10,
				-91, 3, true, 7, GameState.animTick);

		GameState.drawSparkles(graphics);

		hintShown = true;
	}

	/**
	 * Nothing is handled while GameState.inputLocked is set. Digit keys '2', '4', '5', '6' and '8'
	 * (50, 52, 53, 54, 56) share cases with negative device key codes.
	 */
	public static void handleKey(int key) {
		int steps = 1;
		int skipped = 0;
		if (!GameState.inputLocked) {
			switch (GameState.state) {
			case 110:
				break;
			// Any key skips the dealing and goes to the table, with the frame counter reset.
			case 100:
				GameState.state = 120;
				GameState.transitionPending = false;
				GameState.transitionFrames = 0;
				animFrame = 0;
				break;
			// The confirm keys leave the intro, start the deck spin and stop the music; -7
			// restarts the intro animation.
			case 90:
				switch (key) {
				case -6:
				case -5:
				case 53:
					GameState.state = 95;
					GameState.deckSpinning = true;
					GameState.musicOn = MidiPlayer.stop(GameState.musicOn);
					break;
				case -7:
					animTicks = 0;
					animFrame = -1;
					break;
				}
				break;
			// -7 leaves the reading, releases the bonus image and returns to the table.
			case 140:
			case 150:
				switch (key) {
				case -7:
					CardReading.clearBonusImage();
					animFrame = 0;
					GameState.state = 120;
					break;
				}
				break;
			case 95:
				break;
			case 120:
				// Menu mode: the confirm keys act on the id of the highlighted soft key. Unknown
				// ids return without any change.
				if (spreadActive)
					switch (key) {
					case -6:
					case -5:
					case 53:
						switch (GameState.softKeys[GameState.menuMode]) {
						case 13:
							GameState.state = 50;
							GameState.optionCursor = 0;
							hintShown = false;
							GameState.returnToReading = true;
							break;
						case 21:
							GameState.state = 0;
							GameState.animating = false;
							hintShown = false;
							spreadActive = false;
							GameState.continueAvailable = true;
							return;
						case 17:
							GameState.state = 0;
							GameState.animating = false;
							hintShown = false;
							spreadActive = false;
							GameState.backToMenu = true;
							return;
						case 32:
							GameState.state = 0;
							hintShown = false;
							spreadActive = false;
							GameState.fromMenu = true;
							return;
						default:
							return;
						}
						return;
					case -7:
						GameState.state = 120;
						GameState.scrollActive = true;
						spreadActive = false;
						hintShown = false;
						return;
					case -1:
					case 50:
						// With exactly three soft keys, the highlight index wraps; for example,
						// menuMode 0 moving up gives (0 - 1 + 3) % 3 = 2. With any other count,
						// the array itself is rotated instead.
						if (3 == GameState.softKeys.length) {
							GameState.menuMode = ((GameState.menuMode - 1) + GameState.softKeys.length)
									% GameState.softKeys.length;
							return;
						}
						Screen.rotateRight(GameState.softKeys);
						return;
					case -2:
					case 56:
						if (3 == GameState.softKeys.length) {
							GameState.menuMode = ((GameState.menuMode + 1))
									% GameState.softKeys.length;
							return;
						}
						Screen.rotateLeft(GameState.softKeys);
						return;
					}
				else
					switch (key) {
					// Down moves the finger to the summary button, but only once the spread is
					// done and all three slots are open. inputLocked holds input until the move
					// animation ends.
					case -2:
					case 56:
						if (spreadDone)
							if (CardReading.cardFlags[0]
									&& CardReading.cardFlags[1]
									&& CardReading.cardFlags[2]) {
								cursor = 3;
								animFrame = 0;
								GameState.inputLocked = true;
								GameState.moveActive = true;
								return;
							}
						return;
					case -1:
					case 50:
						if (spreadDone)
							if (cursor == 3) {
								cursor = 0;
								animFrame = 0;
								GameState.inputLocked = true;
								GameState.moveActive = true;
								return;
							}
						return;
					case -6:
					case -5:
					case 53:
						// Confirm is checked in this order: open the summary when cursor is 3 and
						// all slots are open; read an already opened slot; open an unopened slot
						// through state 110; otherwise take the row card and start the five-step
						// deal.
						if (CardReading.cardFlags[0] && CardReading.cardFlags[1]
								&& CardReading.cardFlags[2] && cursor == 3) {
							GameState.state = 150;
							return;
						}
						if ((cursor == 0 && CardReading.cardFlags[0])
								|| (cursor == 1 && CardReading.cardFlags[1])
								|| (cursor == 2 && CardReading.cardFlags[2])) {
							pickCard();
							return;
						}
						if (spreadDone) {
							GameState.state = 110;
							GameState.fadeActive = true;
							return;
						}
						pickCard();
						GameState.dealSteps = 0;
						GameState.dealActive = true;
						return;
					// -7 opens the soft-key menu with the second entry highlighted.
					case -7:
						GameState.animating = true;
						GameState.scrollActive = false;
						menuIndex = 1;
						GameState.menuMode = 1;
						GameState.resetSoftKeys();
						animFrame = 0;
						spreadActive = true;
						return;
					case -3:
					case 52:
						// After the spread, left moves from slot 2 to slot 0, and from slot 0 or
						// the summary to slot 1. The row step below is then skipped, because
						// pickCount is already 3.
						if (spreadDone) {
							if (cursor == 2) {
								cursor = 0;
								animFrame = 0;
								GameState.inputLocked = true;
								GameState.moveActive = true;
							} else if (cursor == 0 || cursor == 3) {
								cursor = 1;
								animFrame = 0;
								GameState.inputLocked = true;
								GameState.moveActive = true;
							}
						}
						// step left, skipping cards already taken from the row
						if (pickCount < 3 && cursor > 0) {
							cursor--;
							while (deck[cursor] == -1) {
								skipped++;
								if (cursor <= 0) {
									cursor += skipped;
									steps -= skipped;
									break;
								}
								cursor--;
								steps++;
							}
							cursorX -= 12 * steps;
							if (steps > 0) {
								GameState.flipPending = true;
								GameState.flipSteps = 0;
							}
						}

						return;
					case -4:
					case 54:
						// After the spread, right moves from slot 1 to slot 0, and from slot 0 or
						// the summary to slot 2.
						if (spreadDone)
							if (cursor == 1) {
								cursor = 0;
								animFrame = 0;
								GameState.inputLocked = true;
								GameState.moveActive = true;
							} else if (cursor == 0 || cursor == 3) {
								cursor = 2;
								animFrame = 0;
								GameState.inputLocked = true;
								GameState.moveActive = true;
							}
						// step right, skipping cards already taken from the row
						if (pickCount < 3 && cursor < cardIndex.length - 1) {
							cursor++;
							while (deck[cursor] == -1) {
								skipped++;
								if (cursor >= cardIndex.length - 1) {
									cursor -= skipped;
									steps -= skipped;
									break;
								}
								cursor++;
								steps++;
							}
							cursorX += 12 * steps;
							if (steps > 0) {
								GameState.flipPending = true;
								GameState.flipSteps = 0;
							}

						}
						return;
					}
				return;
			}
		}
	}

	/**
	 * Draws one gold-star segment tracing around the card at (x, y). Which edge and offset are
	 * used comes from layoutDir and GameState.scrollFrames; any other layoutDir gives a zero-size
	 * cell. Example: layoutDir 1, scrollFrames 3 at slot (14, 53) draws a 12x25 cell at x 75, y
	 * 78, down the right edge.
	 */
	private static void paintSlot(int x, int y, Graphics graphics) {
		int srcX = 0;
		int srcY = 0;
		int width = 0;
		int height = 0;
		switch (layoutDir) {
		// Frames 0..2 move left along the bottom edge at y + 100, 24 px per frame starting from x
		// + 61. Later frames climb the left edge 25 px per frame.
		case -1:
			if (GameState.scrollFrames <= 2) {
				x += 61 - GameState.scrollFrames * 24;
				y += 100;
				srcX = GameState.sparkleOffset;
				srcY = 12;
				width = 24;
				height = 12;
			} else if (GameState.scrollFrames > 2) {
				x -= 13;
				y += 98 - (GameState.scrollFrames - 2) * 25;
				srcX = GameState.sparkleOffset;
				srcY = 0;
				width = 13;
				height = 25;
			}
			break;
		// Frames 0..1 move right along the top edge, 13 px above the card. Later frames descend
		// the right edge at x + 61, the card's width.
		case 1:
			if (GameState.scrollFrames < 2) {
				x += GameState.scrollFrames * 24;
				y -= 13;
				srcX = GameState.sparkleOffset;
				srcY = 0;
				width = 24;
				height = 13;
			} else if (GameState.scrollFrames >= 2) {
				x += 61;
				y += (GameState.scrollFrames - 2) * 25;
				srcX = GameState.sparkleOffset + 12;
				srcY = 0;
				width = 12;
				height = 25;
			}
			break;
		}
		Screen.drawImageClipped(graphics, x, y, TarotAssets.goldStarsImage, srcX, srcY,
				width, height);
	}

	public static void shuffleDeck() {
		int temp = 0;
		// swap two random cards, 150 times
		for (int i = 0; i < 150; i++) {
			int first = Screen.randomIndex(deck.length, random);
			int second = Screen.randomIndex(deck.length, random);
			temp = deck[first];
			deck[first] = deck[second];
			deck[second] = temp;
		}
		// the first three cards of the shuffled deck form the spread
		for (int i = 0; i < 3; i++)
			chosenCards[i] = deck[i];

	}

	/**
	 * Draws the remaining row cards 12 px apart. The card under the cursor is raised 16 px per
	 * GameState.flipSteps. A removed position draws the just-picked card flying to slot 0 after
	 * the first pick, or to slot 1 after the second.
	 */
	private static void paintDeck(Graphics graphics) {
		int rowY = 217 - FontTable.fontHeight[0] * 2 - 10;
		if (pickCount < 3) {
			for (int i = 0; i < 15; i++)
				if (deck[i] != -1)
					Screen.drawImageClipped(
							graphics,
							i * 12 + 0,
							rowY - 16
									* ((cursor == i) ? GameState.flipSteps : 0),
							TarotAssets.cardsImage, cardIndex[i] * 72, 0, 72, 103);
				else if (GameState.dealActive)
					if (lastPicked == i && pickCount == 1)
						paintFlyingCard(graphics, lastPicked, 89, 22);
					else if (lastPicked == i && pickCount == 2)
						paintFlyingCard(graphics, lastPicked, 14, 54);

		} else if (GameState.dealActive)
			GameState.reshuffleActive = true;

		if (GameState.reshuffleActive)
			for (int i = 0; i < GameState.dealIndex; i++)
				if (deck[i] != -1)
					Screen.drawImageClipped(graphics, i * 12 + 0, rowY,
							TarotAssets.cardsImage, cardIndex[i] * 72, 0, 72, 103);
				else if (GameState.dealActive)
					paintFlyingCard(graphics, lastPicked, 165, 54);

	}

	/**
	 * Moves the card for row position position toward (slotX, slotY) as GameState.dealSteps
	 * advances.
	 */
	private static void paintFlyingCard(Graphics graphics, int position, int slotX, int slotY) {
		int startX = 12 * position;
		int startY = 222 - FontTable.fontHeight[0] * 2;
		// Straight-line move from the row position to the target slot over five dealSteps. Integer
		// division can stop short: row position 8 starts at x 96, the step toward 89 is 1, and
		// step 5 ends at x 91.
		int stepX = (startX - slotX) / 5;
		int stepY = (startY - slotY) / 5;
		Screen.drawImageClipped(graphics, startX - stepX * GameState.dealSteps, startY - stepY
				* GameState.dealSteps, TarotAssets.cardsImage, cardIndex[position] * 72,
				0, 72, 103);
	}

	/**
	 * Same five-step interpolation as paintFlyingCard, driven by finishFrames or moveSteps.
	 * Example: cursorY 198 toward 80 gives stepY 23, so step 5 sits at y 83.
	 */
	private static void paintCursor(Graphics graphics, int targetX, int targetY) {
		int startX = cursorX;
		int startY = cursorY;
		int stepX = (startX - targetX) / 5;
		int stepY = (startY - targetY) / 5;
		if (GameState.finishing) {
			graphics.drawImage(TarotAssets.fingerImage, startX - stepX * GameState.finishFrames, startY
					- stepY * GameState.finishFrames, 0);
		} else if (GameState.moveActive) {
			graphics.drawImage(TarotAssets.fingerImage, startX - stepX
					* GameState.moveSteps, startY - stepY * GameState.moveSteps, 0);
		}
	}

	/**
	 * Once the spread is done, this loads the reading for the cursor's slot and switches to state
	 * 140. bonusUnlocked is set when slot 1 is read after some earlier reading. Before three
	 * picks, it removes the row card under the cursor instead.
	 */
	private static void pickCard() {
		if (spreadDone) {
			CardReading.loadBonusImage();
			GameState.state = 140;
			reading.loadCard(chosenCards[cursor], cursor);
			GameState.animating = true;
			if (firstPicked && cursor == 1 && !bonusUnlocked)
				bonusUnlocked = true;
			if (!firstPicked)
				firstPicked = true;
			if (GameState.cheatEnabled)
				pickCounts[cursor]++;
		}
		if (pickCount < 3) {
			deck[cursor] = -1;
			lastPicked = cursor;
			pickCount++;
			// The third pick ends row mode: spreadDone changes what cursor means and how the arrow
			// keys act.
			if (pickCount == 3) {
				animFrame = 0;
				spreadDone = true;
			}
		}
	}

	/**
	 * Moves the cursor off a removed row position. At the last position, it walks left to the
	 * nearest remaining card, stopping at 0. Example: cursor 14 with deck[13] removed ends at 12,
	 * with steps 2 and cursorX reduced by 24.
	 */
	public static void advanceCursor() {
		int steps = 1;
		if (cursor == cardIndex.length - 1) {
			for (cursor--; deck[cursor] == -1 && cursor > 0; cursor--)
				steps++;
			cursorX -= 12 * steps;
		} else if (cursor >= 0) {
			// Moves right to the next card still in the row. If the end is reached on a removed
			// card, the cursor lands two back from there. Example: cursor 13 with deck[14] removed
			// gives cursor 12 and steps -1, so cursorX drops by 12.
			for (cursor++; deck[cursor] == -1; cursor++)
				if (cursor >= cardIndex.length - 1) {
					cursor -= 2;
					steps -= 2;
					break;
				} else
					steps++;
			cursorX += 12 * steps;
		}
	}

}
