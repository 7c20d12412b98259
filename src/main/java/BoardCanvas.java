import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main game screen where the chess board is displayed and the actual game takes place.
 */
public final class BoardCanvas extends InputScreen implements Runnable {
	private static Image thinkingImage;
	private static Font font;
	private CMidlet midlet;

	/** The game engine holding the board. */
	private GameState engine;

	/** Cursor position. */
	private int cursorCol, cursorRow;

	/** Position of the last selected piece. */
	private int selectedCol, selectedRow, selectedPos;

	/** The last move made, used for the animation and the move markers. */
	private int lastMove;

	/** Current screen state: 0 - not yet initialized, 1 - waiting for the player, 2 - computer is thinking, 3 - game over. */
	private volatile int state;

	/** Game message to be displayed (game over). */
	private String message;

	/** Flag indicating whether the board layout and images have been loaded. */
	private boolean initialized;

	/** The height / width of a square on the game board. */
	private int cellSize;

	/** The width of the canvas. */
	private int screenWidth;

	/** The height of the canvas. */
	private int screenHeight;

	/** The X coordinate of game board. */
	private int boardX;

	/** The Y coordinate of game board. */
	private int boardY;

	/** A reference to the logic class that handles input/output of the game process. */
	private Controller controller;

	/** The board image and the shadow drawn under a moving piece. */
	private Image boardImage, shadowImage;

	/** The pieces sprites image. */
	private PieceSprites pieceSprites;

	private short animFrame;
	private byte [] prevBoard;
	private short redrawState;
	private long lastTimerTick;
	private long elapsedSeconds, startTime;
	private int animX, animY;
	private boolean moveInProgress;
	private int pendingResult;

	public static boolean skipThinking;

	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);
		font.charWidth(' ');
		font.getHeight();

		try {
			thinkingImage = Image.createImage("/img/thinking.png");
		} catch (Exception e) {
			// A failed image load aborts class initialisation.
			throw new RuntimeException(e.getMessage());
		}

		skipThinking = false;
	}


	public BoardCanvas() {
		title = Texts.title;
		hint = Texts.hint;
	}


	/**
	 * Initializes the midlet canvas and it's fields.
	 *
	 * @param midlet
	 *            A midlet instance.
	 */
	public BoardCanvas(CMidlet midlet) {
		// -999 means no move result is pending.
		pendingResult = -999;
		moveInProgress = false;
		animY = -1;
		animX = -1;
		startTime = 0;
		redrawState = -1;
		prevBoard = new byte[256];
		animFrame = 0;
		title = Texts.title;
		hint = Texts.hint;

		this.midlet = midlet;
		engine = new GameState();
		engine.board = new BoardRules();

		DisplayInfo.canvas.getWidth();
		DisplayInfo.canvas.getHeight();

		DisplayInfo.canvas.setFullScreenMode(true);
		state = 0;
		initialized = false;
		controller = new Controller(this);
	}


	/**
	 * A saved game is resumed only when saveData[0] is nonzero; checkGameEnd sets it to 1 after
	 * each computer move and back to 0 when the game ends.
	 */
	public final void restart() {
		DisplayInfo.canvas.setFullScreenMode(true);
		pendingResult = -999;
		moveInProgress = false;
		animY = -1;
		animX = -1;
		// Initial cursor position:
		cursorCol = cursorRow = 7;
		lastMove = 0;
		selectedPos = 0;

		// Controller initialization:
		if (midlet.saveData[0] == 0) {
			controller.reset();
			engine.board.setup(BoardRules.levels[midlet.difficulty]);
			// The buffer keeps saveData's first 256 bytes and puts the freshly set-up cells at
			// 0x100..0x1FF, the same layout checkGameEnd writes.
			byte[] board = new byte[0x200];

			for (int i = 0; i < 0x200; i++) {
				board[i] = i < 0x100 ? midlet.saveData[i] : engine.board.cells[i - 0x100];
			}

			controller.save(board, 0, 0);
		} else {
			if (!initialized) {
				controller.save(midlet.saveData, 14, 13);
			}

			engine.board.reset();

			for (int i = 0; i < 256; i++) {
				byte piece;

				// Only positive bytes are pieces; the board is rebuilt from the saved second half
				// after reset.
				if ((piece = midlet.saveData[i + 0x100]) > 0) {
					engine.board.place(i, piece);
				}
			}

			if (midlet.flipped) {
				engine.board.flip();
			}

			engine.board.markIrreversible();
		}

		state = 0;
	}


	public final void paint(Graphics graphics) {
		if (moveInProgress) {
			// animate
			BoardCanvas self = this;

			// sx, sy: source position
			// dx, dy: target position
			int sx = 0;
			int sy = 0;

			// calculate source position:
			int sq = BoardRules.sourceOf(self.lastMove);
			int sq2 = BoardRules.targetOf(self.lastMove);

			int from = self.midlet.flipped ? BoardRules.mirror(sq) : sq;
			sx = self.boardX + (BoardRules.colOf(from) - 3) * self.cellSize;
			sy = self.boardY + (BoardRules.rowOf(from) - 3) * self.cellSize;

			// calculate target position:
			int to = self.midlet.flipped ? BoardRules.mirror(sq2) : sq2;
			int dx = self.boardX + (BoardRules.colOf(to) - 3) * self.cellSize;
			int dy = self.boardY + (BoardRules.rowOf(to) - 3) * self.cellSize;

			if (self.animX == -1) {
				self.animX = sx;
				self.animY = sy;
			}

			int piece;

			// get the piece id:
			if ((piece = self.engine.board.cells[sq2]) > 0x08 && piece < 0x10)
				piece -= 0x09;

			if (piece > 0x10)
				piece -= 0x11;

			// With 26-pixel cells the piece moves 6 pixels per frame; the last step is set exactly
			// to the target so the end test below matches.
			int spp = self.cellSize / 4; // animation speed: steps per iteration

			boolean moveDone = false;

			switch (piece) {
			case 0x00:
			case 0x01:
			case 0x02:
			case 0x04:
			case 0x05:
			case 0x06:

				if (sx < dx) {
					if (self.animX + spp < dx) {
						self.animX += spp;
					} else {
						self.animX = dx;
					}
				} else if (sx > dx) {
					if (self.animX - spp > dx) {
						self.animX -= spp;
					} else {
						self.animX = dx;
					}
				}

				if (sy < dy) {
					if (self.animY + spp < dy) {
						self.animY += spp;
					} else {
						self.animY = dy;
					}
				} else if (sy > dy) {
					if (self.animY - spp > dy) {
						self.animY -= spp;
					} else {
						self.animY = dy;
					}
				}

				break;

			case 0x03: // L-shaped move: faster along the longer axis
				if (Math.abs(dx - sx) < Math.abs(dy - sy)) {
					if (sx < dx) {
						if (self.animX + spp < dx) {
							self.animX += spp;
						} else {
							self.animX = dx;
						}
					} else if (sx > dx) {
						if (self.animX - spp > dx) {
							self.animX -= spp;
						} else {
							self.animX = dx;
						}
					}

					if (sy < dy) {
						if (self.animY + spp  < dy) {
							self.animY += 2 * spp;
						} else {
							self.animY = dy;
						}
					} else if (sy > dy) {
						if (self.animY - spp > dy) {
							self.animY -= 2 * spp;
						} else {
							self.animY = dy;
						}
					}
				} else {
					if (sx < dx) {
						if (self.animX + spp < dx) {
							self.animX += 2 * spp;
						} else {
							self.animX = dx;
						}
					} else if (sx > dx) {
						if (self.animX - spp  > dx) {
							self.animX -= 2 * spp;
						} else {
							self.animX = dx;
						}
					}

					if (sy < dy) {
						if (self.animY + spp < dy) {
							self.animY += spp;
						} else {
							self.animY = dy;
						}
					} else if (sy > dy) {
						if (self.animY - spp > dy) {
							self.animY -= spp;
						} else {
							self.animY = dy;
						}
					}
				}

				break;

			default:
				break;
			}

			// Draw the board image:
			graphics.drawImage(self.boardImage, self.boardX, self.boardY, Graphics.TOP | Graphics.LEFT);

			// Draw all static pieces:
			for (int i = 0; i < 256; i++) {
				if (BoardRules.isPlayable(i) && i != sq) {
					if ((piece = self.prevBoard[i]) > 0) {
						// Sprite indices differ by side: 0x09..0x0F map to 0..6, and codes above
						// 0x10 subtract 0x0A, so 0x11 becomes 7.
						if (piece > 0x08 && piece < 0x10) {
							self.drawPiece(piece - 0x09, i, graphics);
						}

						if (piece > 0x10) {
							self.drawPiece(piece - 0x0A, i, graphics);
						}
					}
				}
			}

			// get the moving piece:
			if ((piece = self.prevBoard[sq]) > 0) {
				// prevBoard holds the position before the move, so the moving piece is read from
				// its source square, which the loop above skips.
				if (piece > 0x08 && piece < 0x10)
					piece -= 0x09;

				if (piece > 0x10)
					piece -= 0x0A;
			}

			// Draw the moving piece and the shadow:
			self.pieceSprites.draw(piece, self.animX + 1, self.animY + 1, 0, graphics);
			graphics.drawImage(self.shadowImage, self.animX + 1, self.animY + 1, 0);

			if (self.animX == dx && self.animY == dy) {
				if (self.state != 3) {
					CMidlet.playSound(self.pendingResult);
				}

				// Only the player's results 2, 4 and 6 survive the animation, so the next paint
				// starts the computer's search. The computer's results 3, 5 and 7 are cleared and
				// start nothing.
				if (self.pendingResult != 2 && self.pendingResult != 4 && self.pendingResult != 6) {
					self.pendingResult = -999;
				}

				self.animX = -1;
				self.animY = -1;
				moveDone = true;
				self.moveInProgress = false;
			}

			if (!moveDone) return;

		} else if (pendingResult == 2 || pendingResult == 4 || pendingResult == 6) {
			if (state == 3) System.out.println("asff");

			// start thinking:
			startThinking();
			pendingResult = -999;
		}

		// draw timer:
		if (state == 2 && redrawState == -1 && (DisplayInfo.width != 128 || DisplayInfo.height != 128)) {
			drawTimer(graphics);
			return;
		}

		if (state == 0) {
			state = 1;
			screenWidth = DisplayInfo.canvas.getWidth();
			screenHeight = DisplayInfo.canvas.getHeight();

			if (!initialized) {
				initialized = true;

				String img = "/img/";
				// The board is 9 cells wide and 10 high. For example, 240x320 gives min(26, 32) =
				// 26 (large), and 176x208 gives min(19, 20) = 19, which snaps down to 18.
				cellSize = Math.min(screenWidth / 9, screenHeight / 10);

				if (cellSize >= 26) {
					cellSize = 26;
					img += "large/";
					pieceSprites = new PieceSprites(Assets.load(img + "pieces.png"), 22, 22);
					shadowImage = Assets.load(img + "shadow.png");

				} else if (cellSize >= 18) {
					cellSize = 18;
					img += "medium/";
					pieceSprites = new PieceSprites(Assets.load(img + "pieces.png"), 18, 18);

				} else {
					cellSize = 13;
					img += "small/";
					pieceSprites = new PieceSprites(Assets.load(img + "pieces.png"), 12, 12);
				}

				shadowImage = Assets.load(img + "shadow.png");

				int x = cellSize * 9;
				int y = cellSize * 10;
				try {
					boardImage = Image.createImage(img + "board.png");
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage());
				}

				// Centres the board: at 240 pixels wide with 26-pixel cells, (240 - 234) / 2 = 3.
				boardX = (screenWidth - x) / 2;
				boardY = (screenHeight - y) / 2;
			}

			// The computer moves first when side 0 is to move on a flipped board, or the other
			// side is to move on an unflipped one.
			if (engine.board.sideToMove == 0 ? midlet.flipped : !midlet.flipped) {
				// Computer side moves first.
				startThinking();
				return;
			}
		}

		if (state != 2 || redrawState == 0) {
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, DisplayInfo.width, DisplayInfo.height);
		}

		// Draw the board image:
		graphics.drawImage(boardImage, boardX, boardY, Graphics.TOP | Graphics.LEFT);

		// Draw all pieces:
		for (int sq = 0; sq < 256; sq++) {
			int piece;

			if (BoardRules.isPlayable(sq)) {
				if (state != 2) {
					piece = engine.board.cells[sq];
				} else {
					// During the search, pieces come from the snapshot taken in startThinking, not
					// from engine.board, which run() changes.
					piece = prevBoard[sq];
				}

				if (piece > 0) {
					if (piece > 0x08 && piece < 0x10) {
						drawPiece(piece - 0x09, sq, graphics);
					}

					if (piece > 0x10) {
						drawPiece(piece - 0x0A, sq, graphics);
					}
				}
			}
		}

		// Display the cursor and last selected piece:
		int sq = 0;
		int sq2 = 0;

		if (lastMove > 0) {
			sq = BoardRules.sourceOf(lastMove);
			sq2 = BoardRules.targetOf(lastMove);
			drawMarker(graphics, 3, sq);
			drawMarker(graphics, 2, sq2);
		} else if (selectedPos > 0) {
			drawMarker(graphics, 2, selectedPos);
		}

		int i = BoardRules.indexAt(cursorCol + 3, cursorRow + 3);
		if (midlet.flipped)
			i = BoardRules.mirror(i);

		// On a square that is already marked, the cursor is drawn still. Elsewhere it bobs only
		// when bit 0x08 of the cell is set.
		if (i == sq || i == sq2 || i == selectedPos) {
			drawMarker(graphics, 0, i);
		} else if ((engine.board.cells[i] & 0x08) == 0) {
			drawMarker(graphics, 0, i);
		} else {
			drawMarker(graphics, 1, i);
		}

		controller.update();

		if (state == 2) {
			if (DisplayInfo.width != 128 || DisplayInfo.height != 128) {
				drawTimer(graphics);
			}
		} else if (state == 3) {
			if (animY < cellSize) {
				animY++;
				// Draw the curtain
				graphics.setColor(0x000000);
				// The curtain grows one pixel per paint until it is cellSize high, centred
				// vertically; after that the message is drawn over it.
				graphics.fillRect(0, DisplayInfo.height / 2 - animY / 2,
						DisplayInfo.width, animY);
			} else {
				graphics.setColor(0x000000);
				graphics.fillRect(0, DisplayInfo.height / 2 - animY / 2, DisplayInfo.width, animY);

				Assets.messageFont.draw(message, DisplayInfo.width / 2, DisplayInfo.height / 2 - 7, 0xFFFFFFFF, graphics);
			}
		}

		redrawState = -1;
	}

	private void selectOrMove() {
		controller.update();
		// Find the index of the cursor square:
		int sq = BoardRules.indexAt(cursorCol + 3, cursorRow + 3);
		if (midlet.flipped) sq = BoardRules.mirror(sq);

		if ((engine.board.cells[sq] & BoardRules.mask(engine.board.sideToMove)) != 0) {
			// Cursor is on a friend piece, so select it:
			CMidlet.playSound(0);
			lastMove = 0; // cancel animation
			selectedPos = sq;
			selectedRow = cursorRow;
			selectedCol = cursorCol;
			return;
		} else if (selectedPos > 0) {
			// Check whether the selected piece can move to the
			// cursor potition, and make the move if possible:
			int move = BoardRules.moveOf(selectedPos, sq);

			if (engine.board.isLegal(move)) {
				int capture = engine.board.cells[BoardRules.targetOf(move)];

				// Move the selected piece to cursor square:
				System.arraycopy(engine.board.cells, 0, prevBoard, 0, 256);

				// prevBoard now holds the position before the move, and the animation in paint
				// draws from it. A move that makeMove rejects plays sound 1.
				if (engine.board.makeMove(move)) {
					if (capture > 0) {
						// No position before a capture can come back:
						engine.board.markIrreversible();
					}

					moveInProgress = true;

					// Check outranks capture. The even codes make paint start the computer's
					// search once the animation ends.
					pendingResult = engine.board.inCheck() ? 6 : (capture > 0 ? 4 : 2);
					selectedPos = 0;
					lastMove = move;
				} else {
					CMidlet.playSound(1);
				}
			}
		}
	}

	/**
	 * Draws a selection marker.
	 *
	 * @param graphics
	 *            The Midlet's graphics context.
	 * @param type
	 *            Type of the selection marker. Supported types: 0 - cursor,
	 *            1 - blinking cursor over a piece, 2 - selected piece or
	 *            target of the last move and 3 - source of the last move.
	 * @param sq
	 *            The position on the chess board where the marker is drawn.
	 */
	private void drawMarker(Graphics graphics, int type, int sq) {
		int x, y, size;
		if (midlet.flipped) sq = BoardRules.mirror(sq);
		x = boardX + (BoardRules.colOf(sq) - 3) * cellSize;
		y = boardY + (BoardRules.rowOf(sq) - 3) * cellSize;
		size = cellSize == 36 ? 34 : cellSize == 26 ? 25 : cellSize == 18 ? 20 : 14;

		switch (type) {
		case 0: // cursor marker:
			graphics.drawImage(Assets.marker, x + cellSize / 2 - 3, y + cellSize / 2, Graphics.TOP | Graphics.LEFT);
			break;

		case 1: // blinking cursor marker over a piece:
			// Frames 0..2 draw the marker in place and frames 3..5 draw it three pixels lower, so
			// it bobs every three paints.
			animFrame = (short) (++animFrame % 6);
			if (animFrame < 3) {
				graphics.drawImage(Assets.marker, x + cellSize / 2 - 3, y
						+ cellSize / 2, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawImage(Assets.marker, x + cellSize / 2 - 3, y
						+ cellSize / 2 + 3, Graphics.TOP | Graphics.LEFT);
			}
			break;

		case 2: // red double square
			graphics.setColor(0xE20000);
			graphics.drawRect(x - 1, y - 1, size, size);
			graphics.drawRect(x, y, size - 2, size - 2);
			break;

		case 3: // red square in the center of the square
			graphics.setColor(0xE20000);
			graphics.fillRect(x + cellSize / 4, y + cellSize / 4, cellSize / 2, cellSize / 2);
			break;

		default:
			break;
		}
	}

	private void drawPiece(int i, int sq, Graphics graphics) {
		int x, y;

		if (midlet.flipped) {
			sq = BoardRules.mirror(sq);
		}

		x = boardX + (BoardRules.colOf(sq) - 3) * cellSize;
		y = boardY + (BoardRules.rowOf(sq) - 3) * cellSize;

		// 18-pixel sprites fill the 18-pixel cell. The smaller sprites (22 in 26, 12 in 13) get a
		// 1-pixel inset.
		if (cellSize == 18) {
			pieceSprites.draw(i, x, y, 0, graphics);
		} else {
			pieceSprites.draw(i, x + 1, y + 1, 0, graphics);
		}
	}

	/**
	 * Checks whether the game has ended. If that's the case, an appriopriate
	 * message is displayed.
	 *
	 * @param result
	 *            Sound code of the computer's last move, or a negative value
	 *            when checked before the computer starts thinking.
	 * @return true if the game has ended, false otherwise.
	 */
	private boolean checkGameEnd(int result) {
		System.out.println("getResult");
		if (engine.board.isOver()) {
			// A negative result means the check runs before the computer searches. In that case an
			// ended game is reported as a loss, otherwise as a win.
			CMidlet.playSound(result < 0 ? 8 : 10);
			message = (result < 0 ? Texts.loss : Texts.win);
			midlet.saveData[0] = 0;
			state = 3;
			return true;
		}

		int repetition;
		if ((repetition = engine.board.countRepeats(3)) > 0) {
			int score;
			// The score is negated after a computer move. Above 9800 is a win, below -9800 a loss,
			// and anything between is a draw.
			score = result < 0 ? engine.board.repetitionScore(repetition) : -engine.board.repetitionScore(repetition);
			CMidlet.playSound(score > 9800 ? 10 : (score < -9800 ? 8 : 9));
			message = (score > 9800 ? Texts.win : score < -9800 ? Texts.loss : Texts.draw);
			midlet.saveData[0] = 0;
			state = 3;
			return true;
		}

		// The game is drawn at exactly 100 counted moves.
		if (engine.board.moveCount == 100) {
			CMidlet.playSound(9);
			message = Texts.draw;
			midlet.saveData[0] = 0;
			state = 3;
			return true;
		}

		// The game is saved only after a computer move: the flag byte is set and the cells are
		// copied into 0x100..0x1FF.
		if (result >= 0) {
			pendingResult = result;
			midlet.saveData[0] = 1;
			System.arraycopy(engine.board.cells, 0, midlet.saveData, 0x100, 256);
			controller.save(midlet.saveData, selectedCol, selectedRow);
		}

		return false;
	}

	private void startThinking() {
		if (checkGameEnd(-1)) {
			return;
		}

		state = 2;
		redrawState = 0;
		System.arraycopy(engine.board.cells, 0, prevBoard, 0, 256);
		startTime = System.currentTimeMillis();
		System.out.println("new thread");
		// run() executes on the new thread. State 2 blocks cursor moves and undo until it sets the
		// state back.
		new Thread(this).start();
	}


	public final void run() {
		// The search budget grows fourfold per step: 1 << (thinkTime << 1) gives 1, 4, 16 and 64
		// for thinkTime 0..3.
		engine.findBestMove(1 << (midlet.thinkTime << 1));
		int capture;
		int result;

		if (!skipThinking) {
			capture = engine.board.cells[BoardRules.targetOf(engine.bestMove)];
			engine.board.makeMove(engine.bestMove);
			result = 0x03;

			if (capture > 0) {
				engine.board.markIrreversible();
				result = 0x05;
			}

			// Check overrides capture for the sound code.
			if (engine.board.inCheck()) {
				result = 0x07;
			}

			lastMove = engine.bestMove;
			// State returns to 1 before checkGameEnd so that an ended game can overwrite it with
			// 3. animY 0 then starts the curtain from zero height.
			state = 1;

			checkGameEnd(result);

			if (state == 3) {
				animY = 0;
			}

			moveInProgress = true;
		} else {
			// A skipped search discards its move. The flag is static, so it is cleared here for
			// the next search; game-over state 3 is kept.
			skipThinking = false;
			if (state != 3) {
				state = 1;
			}
		}
	}

	private void drawTimer(Graphics graphics) {
		// Redraws at most every 500 ms. The clock stops at 3599 seconds (59:59) so the text fits
		// the 40x16 area cleared below.
		if (System.currentTimeMillis() < lastTimerTick + 500) return;

		lastTimerTick = System.currentTimeMillis();

		elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;
		long seconds = elapsedSeconds;
		String text = null;

		graphics.setColor(0x000000);
		graphics.fillRect(27, 2, 40, 16);
		if (seconds >= 3600) seconds = 3599;

		long minutes = seconds / 60;
		long s = seconds % 60;

		if (minutes < 10) {
			text = "0" + minutes + ":";
		} else {
			text = minutes + ":";
		}

		if (s < 10) {
			text = text + "0" + s;
		} else {
			text = text + s;
		}

		Assets.timerFont.draw(text, 29, 2, 0xFFFFFF, graphics);
		graphics.drawImage(thinkingImage, 10, 2, Graphics.TOP | Graphics.LEFT);
	}


	public static void requestSkip() {
		skipThinking = true;
	}

	public final int getState() {
		return state;
	}

	public final void update() {
		// Input is ignored while a move is animating.
		if (moveInProgress) return;

		// After game over, keys 4, 6 and 7 return to the menu and are cleared so they don't act on
		// the next screen.
		if (keys[4] || keys[6] || keys[7]) {
			if (state == 3) {
				SoundPlayer.stopSound();
				DisplayInfo.current = DisplayInfo.menuScreen;
				keys[4] = keys[6] = keys[7] = false;
				return;
			}
		}

		if (keys[6]) {
			keys[6] = false;
			DisplayInfo.menuScreen.show(Texts.pause, 0);
			DisplayInfo.menuScreen.timeout = 10;
			DisplayInfo.menuScreen.refresh();
			return;
		}

		if (keys[7] && state != 2) {
			controller.undo(midlet.saveData);
			controller.begin();
			keys[7] = false;
		}

		if (state != 2) {
			int dx = 0, dy = 0;

			if (keys[4]) selectOrMove();
			if (keys[0]) dy = -1;
			if (keys[1]) dy = 1;
			if (keys[2]) dx = -1;
			if (keys[3]) dx = 1;

			// The cursor wraps: column 0 with dx -1 gives (0 - 1 + 9) % 9 = 8.
			cursorCol = (cursorCol + dx + 9) % 9;
			cursorRow = (cursorRow + dy + 10) % 10;
		}

		InputScreen.poll();

		if (action == 1) {
			if (state == 3) {
				DisplayInfo.current = DisplayInfo.menuScreen;
				return;
			}

			if (state == 2) return;

			// Touch screen input: move the cursor to the touched square
			// and select the piece or make the move there.
			int col = (pointerX - boardX) / cellSize;
			int row = (pointerY - boardY) / cellSize;

			if (col >= 0 && row >= 0 && col <= 8 && row <= 9) {
				cursorCol = col;
				cursorRow = row;
				selectOrMove();
			}

			// Setting 2 keeps the same touch from being handled again on the next update.
			action = 2;
		}

		if (action == 3) {
			action = 0;
		}
	}

	public final void onPause() {
		super.onPause();
		SoundPlayer.stopSound();
		// The next paint then clears and redraws everything instead of only the timer.
		redrawState = 0;
	}
}
