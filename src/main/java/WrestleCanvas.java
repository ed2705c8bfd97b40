/*
 * Runs a MIDP wrestling game on one Canvas. A fixed-rate Timer task advances a shared frame
 * counter, drives the fight logic and screen changes, and repaints. Every screen is drawn into one
 * 176x204 offscreen image that paint copies to the display, and screenState chooses which draw
 * routine and key handler run. A screen change starts with startTransition; when its fade-out
 * finishes, the timer calls loadScreenAsync, whose worker thread loads resources and ends in
 * enterScreen, which sets up the screen and starts the fade back in. Nearly all game state,
 * including both fighters, the images and the score counters, lives in static fields shared by
 * these methods.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrestleCanvas extends Canvas implements Runnable {
	public static MainMidlet mainMidlet;
	/**
	 * Current screen code; paint, keyPressed and the timer task branch on it. enterScreen sets the
	 * final value, loadScreenAsync holds it at 30, 31 or 33 while loading, and the timer skips its
	 * per-screen logic at 30.
	 */
	public int screenState;
	public String[] menuItems;
	/**
	 * Contents of /ani.bin, read once at start-up; character icons are decoded from slices of it
	 * listed in spriteLayout.
	 */
	public static byte[] spriteData;
	/**
	 * The offscreen buffer and its Graphics are created once and shared by every draw routine, so
	 * a frame is complete before paint copies it out.
	 */
	public static Graphics screenGraphics;
	public static Image screenBuffer;
	public Timer timer;
	public static SoundPlayer sound;
	public static BattleUnit player;
	public static BattleUnit cpu;
	public static Image mainImage;
	public static Image logoImage;
	public static Image flagImage;
	public static Image interfaceImage;
	public static Image stageImage;
	public static Image sideImage;
	public static Image arrowsImage;
	public static Image selectTopImage;
	public static Image selectBottomImage;
	public static Image[] characterIcons;
	public static Image[] portraits;
	public static Random random;
	public OnlineScores scores;
	public ScoreClient client;

	public Transition transition = new Transition();
	/**
	 * Tick counter advanced by the timer task about every 83 ms; screens reset it on entry and
	 * time their animations and the fight intro from it.
	 */
	public static int frame;
	public static int totalScore;
	public static int jumpTopY = 30;
	/**
	 * Y of the ring floor; fighters are reset to it, and the AI and the fight keys act only when a
	 * fighter's posY equals it.
	 */
	public static int groundY = 104;
	public static int stageX;
	public static int comboCount;
	/**
	 * Seconds left in the round, shown in the HUD; it starts at 99 and the timer task lowers it
	 * every 12 ticks.
	 */
	public static int roundTimer;
	public static int matchNumber;
	public static int roundIndex;
	/**
	 * Breakdown of the last won round: time bonus, life bonus, perfect bonus, and at index 3 a
	 * value derived from totalScore.
	 */
	public int[] roundStats;
	/**
	 * Round wins in the current match; a match ends when either count reaches 2.
	 */
	public static int playerWins;
	public static int cpuWins;
	public static int pauseAnim;
	public static boolean playerWon;
	/**
	 * While set in a fight, the intro overlays are not drawn and drawFight raises pauseAnim each
	 * paint; it is cleared when the fade-in into the fight completes or the player resumes.
	 */
	public boolean suspended;
	public static boolean releaseFlag;
	/**
	 * Gate for key handling and fight updates; cleared when a transition starts or a menu item
	 * changes, and set again when the fade-in ends or the menu step settles.
	 */
	public static boolean inputEnabled = true;
	/**
	 * While set, the timer task stops advancing frame and running screen logic, but it still
	 * updates the transition and repaints.
	 */
	public boolean paused;
	public boolean connectError = false;
	public String statusText = "";

	/**
	 * Ticks since the round ended: it scores the round at 0, drives the result text and score
	 * sheet in drawFight, and triggers the next step at 80.
	 */
	public static int roundPhase = 0;
	public static boolean roundOver;
	public static boolean hideStage;
	public static int titleX = 0;
	public static int targetDistance = 0;
	public static int bounce = 0;
	public static int shake = 0;
	public static int sideWidth = 0;
	public static boolean roundReset;
	public static boolean meterFill;

	public String[] helpLines;
	public String[] roundTexts;
	// Offset and length pairs of the resources packed into ani.bin
	public static int[] spriteLayout = {46733, 2955, 44271, 2458, 42021, 2246, 40032, 1985, 37950, 2078, 10500, 1330, 8978, 1518, 7438, 1536, 5941, 1493, 4443, 1494, 34320, 706, 33641, 675, 32862, 775, 32094, 764, 31342, 748, 37473, 473, 36838, 631, 36201, 633, 35469, 728, 35030, 435, 3729, 710, 2938, 787, 1982, 952, 1048, 930, 0, 1044, 20897, 3189, 18855, 2038, 16447, 2404, 14351, 2092, 11834, 2513, 56911, 695, 56048, 859, 55088, 956, 54274, 810, 53613, 657, 52908, 701, 52162, 742, 51272, 886, 50453, 815, 49692, 757, 29943, 1395, 28478, 1461, 26694, 1780, 25283, 1407, 24090, 1189};
	public static int frameDivisor = 1;
	public int[] buttonX;
	public int[] buttonY;
	public int selectedIndex;
	public byte menuIndex;
	/**
	 * 0 while fighting, 1 while paused with Resume and Exit shown.
	 */
	public byte pauseState;
	public static boolean flashing;
	/**
	 * Help scroll in pixels, always 0 or a negative multiple of 96 (8 lines of 12 px).
	 */
	public static int scrollOffset;
	public static int lastOpponent;
	public static int selectedChar;
	public static int opponentChar;
	/**
	 * Counts down a menu step; the timer re-enables input when it reaches 3.
	 */
	public static int menuTransition;
	public static boolean tournamentMode;
	/**
	 * Y of the character-select panel, which slides from −86 down to 0.
	 */
	public static int menuOffsetY;
	public static String debugLog = "";
	public int relativeX = 0;
	public int distance = 0;
	public int aiRoll = 0;
	public int swayOffset = 0;
	public int stripeHeight = 4;
	public int stripeWidth = 0;
	public int textHalfWidth = 0;
	public int introTimer;
	public String[][] scoreTable;
	public Thread worker;

	/**
	 * Sets the canvas up once per midlet. It creates the shared buffer if there is none, starts
	 * the timer task that runs the game loop, switches to full-screen mode and builds the score
	 * objects from the midlet's gid and uid properties.
	 */
	public WrestleCanvas(MainMidlet midlet) {
		mainMidlet = midlet;
		if (screenGraphics == null) {
			screenBuffer = Image.createImage(176, 204);
			screenGraphics = screenBuffer.getGraphics();
		}

		if (timer == null) {
			timer = new Timer();
			// A period of 83 ms gives about 12 ticks a second, so the 12-tick round clock loses
			// one count about every 996 ms.
			timer.schedule(new TimerTask() {
				public final void run() {
					// Screen logic runs only when not paused and not at 30, the state
					// loadScreenAsync sets before it picks a loading screen.
					if (!paused && screenState != 30) {
						++frame;
						// The counter drops from 9999 back to 49 rather than growing without
						// bound.
						if (frame == 9999) {
							frame = 49;
						}

						if (frame % 100 == 0) {
							System.gc();
						}

						if (screenState == 90) {
							// The round clock runs only after the 110-tick intro and stops once
							// the round is over; reaching zero ends the round on time.
							if (frame % 12 == 0 && frame > 110 && !roundOver) {
								--roundTimer;
								if (roundTimer == 0) {
									roundOver = true;
									roundPhase = 0;
								}
							}

							if (roundOver) {
								// On the first tick after the round ends, the round is scored
								// once, and equal health counts as a loss. Worked: a win with 40
								// left on the clock and 50 health gives 400 + 1000 + 0 = 1400;
								// only the untouched health of 71 earns the 1000 perfect bonus.
								if (roundPhase == 0) {
									if (player.health > cpu.health) {
										playerWon = true;
										++playerWins;
										roundStats[0] = roundTimer * 10;
										roundStats[1] = player.health * 20;
										roundStats[2] = player.health == 71 ? 1000 : 0;
										totalScore += roundStats[0] + roundStats[1] + roundStats[2];
										// Example: a totalScore of 3200 gives 2 + 1200 / 600 = 4.
										roundStats[3] = 2 + (totalScore - 2000) / 600;
									} else {
										playerWon = false;
										++cpuWins;
										roundStats[0] = 0;
										roundStats[1] = 0;
										roundStats[2] = 0;
									}

									WrestleCanvas.playSound(0);
								}

								++roundPhase;
								// 80 ticks (about 6.6 s) after the round ends, a match short of
								// two wins plays another round. At two wins, a tournament saves
								// the score and, if the player won and fewer than four matches
								// have been played, starts the next match; otherwise it goes to
								// screen 50. An exhibition goes back to screen 12.
								if (roundPhase == 80) {
									if (playerWins != 2 && cpuWins != 2) {
										nextRound();
									} else if (tournamentMode) {
										scores.save(totalScore, scoreTable);
										if (matchNumber < 4 && playerWins == 2) {
											// paused stays set while startRound reloads the
											// fighters; startRound clears it at its end.
											paused = true;
											startRound();
										} else {
											startTransition(50);
										}
									} else {
										startTransition(12);
									}
								}
							}

							// Both fighters update before facing and collisions are resolved, and
							// the AI acts only after the intro while the round is live.
							if (WrestleCanvas.inputEnabled) {
								if (frame > 110 && !roundOver) {
									updateAi();
								}

								player.update();
								cpu.update();
								WrestleCanvas.faceEachOther();
								resolveCollisions();
							}

							// A knockout ends the round at once; the next tick scores it through
							// the roundOver branch above.
							if (!roundOver) {
								if (player.health <= 0) {
									roundOver = true;
									roundPhase = 0;
								} else if (cpu.health <= 0) {
									roundOver = true;
									roundPhase = 0;
								}
							}
						} else if (screenState == 12) {
							// A menu step sets 4; this tick brings it to 3 and re-enables input,
							// so a step locks keys for one tick. The value 2 set by enterScreen is
							// never lowered.
							if (menuTransition > 2) {
								--menuTransition;
							}

							if (menuTransition == 3) {
								inputEnabled = true;
							}
						} else if (screenState == 31) {
							if (mainMidlet.loader != null) {
								mainMidlet.loader.repaint();
							}
						} else if (screenState == 20) {
							// frame advances here as well as above, so it moves two per tick. The
							// test uses the value before this increment, so the exit comes on
							// about the 31st tick after frame was reset (2 × 31 − 1 = 61 > 60).
							if (frame++ > 60) {
								mainMidlet.destroyApp(false);
								mainMidlet.notifyDestroyed();
							}
						}
					}

					// update() returning 1 marks a finished transition. Target 0 is the fade-in
					// that enterScreen starts, so finishing it opens input and ends the fight's
					// suspension; any other target is a fade-out whose end starts loading that
					// screen, except while the state is 31.
					if (transition.update() == 1) {
						if (transition.target == 0) {
							if (screenState == 90) {
								suspended = false;
							}

							frame = 0;
							inputEnabled = true;
						} else if (screenState != 31) {
							loadScreenAsync(transition.target);
						}
					}

					// The repaint runs every tick, paused or not, so the pause overlay and the
					// transition keep animating.
					repaint();
					serviceRepaints();
				}
			}, 0L, 83L);
		}

		setFullScreenMode(true);
		String gid = "";
		String uid = null;

		try {
			gid = mainMidlet.getAppProperty("gid");
			uid = mainMidlet.getAppProperty("uid");
			scores = new OnlineScores(gid, uid);
		} catch (Exception ex) {
			scores = new OnlineScores(gid, "");
		}

		client = new ScoreClient(mainMidlet);
		scoreTable = scores.scoreTable;
	}

	/**
	 * Draws the current screen into the buffer and overlays the transition, except on the two
	 * loading screens. It then adds a 1 px black border and copies the buffer to the display in
	 * one drawImage.
	 */
	public final void paint(Graphics g) {
		// The clip is reset here because the draw routines change it.
		screenGraphics.setClip(0, 0, 176, 204);
		if (screenState == 90) {
			drawFight();
		} else if (screenState == 11 || screenState == 12) {
			drawTitleScreen();
		} else if (screenState != 31 && screenState != 33) {
			if (screenState == 94) {
				drawMessage();
			} else if (screenState == 42 || screenState == 41) {
				drawHelpScreen();
			} else if (screenState == 70) {
				drawCharSelect();
			} else if (screenState == 50) {
				drawHighScore();
			} else if (screenState == 20) {
				drawCredits();
			}
		} else {
			drawLoading();
		}

		if (screenState != 31 && screenState != 33) {
			transition.draw(screenGraphics, mainImage);
		}

		screenGraphics.setClip(0, 0, 176, 204);
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.drawRect(0, 0, 175, 203);
		g.drawImage(screenBuffer, 0, 0, 0);
	}

	/**
	 * Called when the canvas is shown again. In a fight it only clears suspended, so drawFight
	 * counts pauseAnim down from where hideNotify left it and clears paused at 0; other screens
	 * simply resume ticking.
	 */
	public final void showNotify() {
		if (screenState == 90) {
			suspended = false;
		} else {
			paused = false;
		}

		repaint();
	}

	/**
	 * Called when the canvas is hidden. It holds every screen, and in a fight it shows the pause
	 * overlay at once by starting pauseAnim well past 8 with pauseState 1.
	 */
	public final void hideNotify() {
		paused = true;
		suspended = true;
		pauseState = 1;
		pauseAnim = 88;
		repaint();
	}

	/**
	 * Keys reach the current screen's handler only while inputEnabled, so presses during a
	 * transition or a menu step are dropped; on screen 94 any key leads back to the menu.
	 */
	public final void keyPressed(int key) {
		if (inputEnabled) {
			if (screenState == 90) {
				handleFightKey(key);
			} else if (screenState == 11 || screenState == 12) {
				handleMenuKey(key);
			} else if (screenState == 50) {
				handleHighScoreKey(key);
			} else if (screenState == 42 || screenState == 41) {
				handleHelpKey(key);
			} else if (screenState == 70) {
				handleCharSelectKey(key);
			} else if (screenState == 94) {
				connectError = false;
				startTransition(12);
			}
		}

		repaint();
		serviceRepaints();
	}

	public final void keyRepeated(int key) {
		if (screenState == 90) {
			handleFightRepeat(key);
		}
	}

	/**
	 * In a fight, releasing any key resets the press count; more than five presses since the last
	 * release put the player back in state 6, unless it is in state 4 or 5.
	 */
	public final void keyReleased(int key) {
		if (screenState == 90) {
			if (comboCount > 5 && player.state != 4 && player.state != 5) {
				player.setState(6);
			}

			comboCount = 0;
			releaseFlag = true;
			handleFightRelease(key);
		}
	}

	/**
	 * Picks the CPU's action each tick from aiRoll in 0..29. From state 6 on the floor, roll 0
	 * tries the special (state 7). Against a player in state 0, rolls 21..29 give state 1 and
	 * rolls 1..3 give state 2. Otherwise the choice goes by range: at 41..65 px it enters state 8;
	 * beyond 65 px, roll 29 gives state 9 and rolls under 12 give state 8; within 40 px, rolls
	 * 21..29 give state 0 and roll 1 gives state 9 with the reverse offset.
	 */
	public final void updateAi() {
		// nextInt can be negative, so the remainder lies in −29..29 and abs folds it into 0..29.
		aiRoll = Math.abs(random.nextInt() % 30);
		if (cpu.state == 6 && player.state != 7 && cpu.posY == groundY) {
			relativeX = cpu.posX - player.posX;
			distance = Math.abs(relativeX);
			if (aiRoll <= 0) {
				// The special needs full power (35), plus either moveSet 2..4 at any range or
				// moveSet 1 or 5 within 45 px.
				if (cpu.power == 35 && (distance < 45 && (cpu.moveSet == 1 || cpu.moveSet == 5) || cpu.moveSet >= 2 && cpu.moveSet <= 4)) {
					cpu.setState(7);
					// targetDistance is the CPU-to-player gap widened by the player's hitBox[0];
					// see paddedDistance.
					targetDistance = paddedDistance(player.posX, cpu.posX, player.hitBox[0]);
				}
			} else if (player.state == 0) {
				if (aiRoll > 20) {
					cpu.setState(1);
					if (tournamentMode) {
						++cpu.power;
					}
				} else if (aiRoll < 4) {
					cpu.setState(2);
				}
			} else if (distance > 40) {
				// At 41..65 px the CPU always enters state 8. Rolls 27..29 give an offset with the
				// sign opposite to relativeX and rolls under 10 the same sign, so the two cases
				// push in opposite directions.
				if (distance > 40 && distance <= 65) {
					cpu.setState(8);
					if (aiRoll > 26) {
						cpu.setOffset(relativeX > 0 ? -3 : 3, 0);
					} else if (aiRoll < 10) {
						cpu.setOffset(relativeX > 0 ? 5 : -5, 0);
					}
				} else if (aiRoll > 28) {
					cpu.setState(9);
					// faceEachOther sets CPU facing 0 when the CPU is not to the right of the
					// player, so the offset sign here follows which side the opponent is on.
					if (cpu.facing == 0) {
						cpu.setOffset(8, 0);
					} else {
						cpu.setOffset(-8, 0);
					}
				} else if (aiRoll < 12) {
					cpu.setState(8);
					if (cpu.facing == 0) {
						cpu.setOffset(3, 0);
					} else {
						cpu.setOffset(-3, 0);
					}
				}
			} else if (aiRoll > 20) {
				cpu.setState(0);
			} else if (aiRoll == 1) {
				cpu.setState(9);
				if (cpu.facing == 0) {
					cpu.setOffset(-8, 0);
				} else {
					cpu.setOffset(8, 0);
				}
			}
		} else if (cpu.state == 9) {
			if (aiRoll > 20) {
				cpu.setState(10);
			}
		} else if (cpu.state == 3 && cpu.power >= 5 && player.state != 7 && cpu.posY == groundY && aiRoll > 22) {
			cpu.setState(12);
		}

	}

	/**
	 * Turns both fighters toward each other by x. With the CPU to the right (delta > 0) the player
	 * gets facing 0 and the CPU 1; otherwise, including equal x, the reverse. Facing stays
	 * unchanged while either fighter is in state 10.
	 */
	public static void faceEachOther() {
		int delta = cpu.posX - player.posX;
		if (player.state != 10 && cpu.state != 10) {
			if (delta > 0) {
				player.facing = 0;
				cpu.facing = 1;
			} else {
				player.facing = 1;
				cpu.facing = 0;
			}

		}
	}

	/**
	 * Tests each fighter's attack box (hitBox 4..7, used only when hitBox[4] > 0) against the
	 * other fighter, then the body boxes (hitBox 0..3), then clamps power. A hit needs the
	 * attacker outside state 7 and the defender outside state 1, alive and with timer 0. It puts
	 * the defender in state 3 and gives the attacker 2 power, and both checks run each tick, so
	 * two hits can land at once.
	 */
	public static void resolveCollisions() {
		if (cpu.hitBox[4] > 0 && cpu.state != 7 && player.collidesWith(cpu.posX + cpu.hitBox[4], cpu.posY + cpu.hitBox[5], cpu.hitBox[6], cpu.hitBox[7]) && player.state != 1 && player.health > 0 && player.timer == 0) {
			player.setState(3);
			++cpu.power;
			++cpu.power;
		}

		if (player.hitBox[4] > 0 && player.state != 7 && cpu.collidesWith(player.posX + player.hitBox[4], player.posY + player.hitBox[5], player.hitBox[6], player.hitBox[7]) && cpu.state != 1 && cpu.health > 0 && cpu.timer == 0) {
			cpu.setState(3);
			++player.power;
			++player.power;
		}

		// Overlapping bodies are pushed 8 px apart each, 16 px in all, with the right-hand fighter
		// moving right; at equal x the player moves left.
		if (player.collidesWith(cpu.posX + cpu.hitBox[0], cpu.posY + cpu.hitBox[1], cpu.hitBox[2], cpu.hitBox[3]) || cpu.collidesWith(player.posX + player.hitBox[0], player.posY + player.hitBox[1], player.hitBox[2], player.hitBox[3])) {
			if (player.posX > cpu.posX) {
				player.posX += 8;
				cpu.posX -= 8;
			} else {
				player.posX -= 8;
				cpu.posX += 8;
			}
		}

		// Power is capped at 35, the full value the special moves test for and the length of a
		// full power bar.
		if (cpu.power > 35) {
			cpu.power = 35;
		}

		if (player.power > 35) {
			player.power = 35;
		}

	}

	/**
	 * Starts the next tournament match after a match win. It advances matchNumber and the
	 * opponent, skipping the player's own character. Worked: choosing character 3 gives opponent 1
	 * first, then 2, then 3 is skipped to 4, then 5; after that fourth match matchNumber is 4 and
	 * the timer no longer calls this. Fighter images are reloaded only when the opponent differs
	 * from lastOpponent.
	 */
	public final void startRound() {
		++matchNumber;
		++opponentChar;
		// roundReset stays set while the fighters reload, and during that time drawFight advances
		// its stripe wipe over the ring.
		roundReset = true;
		introTimer = 0;
		if (opponentChar == selectedChar) {
			++opponentChar;
		}

		if (opponentChar != lastOpponent) {
			try {
				cpu.reset(146, groundY, opponentChar);
				cpu.loadImages(opponentChar);
				player.reset(-50, groundY, selectedChar);
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

			lastOpponent = opponentChar;
		}

		meterFill = true;
		suspended = false;
		roundOver = false;
		roundPhase = 0;
		// frame 10 restarts the fight intro at its black-bar stage. Win counts and the round index
		// start over for the new match, while totalScore carries on.
		frame = 10;
		roundTimer = 99;
		roundStats = new int[]{0, 0, 0, 0};
		cpuWins = 0;
		playerWins = 0;
		roundIndex = 1;
		titleX = 0;
		stageX = -37;
		hideStage = false;
		player.setOffset(10, 0);
		cpu.setOffset(-10, 0);
		roundReset = false;
		paused = false;
	}

	/**
	 * Starts the next round of the same match, keeping wins and score. It returns the fighters to
	 * fixed spots and sets health to 1 with meterFill, so drawFight refills both bars; frame 60
	 * skips the portrait stage and goes straight to the round title.
	 */
	public static void nextRound() {
		++roundIndex;
		roundOver = false;
		roundPhase = 0;
		roundTimer = 99;
		// The player is placed its own width to the left of x 83, 10 px short of the CPU at 93.
		player.setPosition(83 - player.width, groundY);
		cpu.setPosition(93, groundY);
		player.health = 1;
		cpu.health = 1;
		meterFill = true;
		player.setState(6);
		cpu.setState(6);
		frame = 60;
		stageX = -37;
		player.timer = 0;
		cpu.timer = 0;
		titleX = 0;
		hideStage = false;
	}

	/**
	 * Returns all match and score state to the start of a fight; enterScreen calls it when the
	 * fight screen opens. suspended stays set until the fade-in ends, when the timer task clears
	 * it.
	 */
	private void resetGame() {
		pauseState = 0;
		titleX = 0;
		System.gc();
		suspended = true;
		roundOver = false;
		roundPhase = 0;
		hideStage = false;
		frame = 0;
		totalScore = 0;
		roundStats = new int[]{0, 0, 0, 0};
		cpuWins = 0;
		playerWins = 0;
		roundIndex = 1;
		matchNumber = 1;
		meterFill = true;
		roundTimer = 99;
		stageX = -37;
		loadHelpText(41);
		player.setOffset(10, 0);
		cpu.setOffset(-10, 0);
		paused = false;
	}

	/**
	 * Fills helpLines for screen 42 (four lines) or 41 (29 lines, with the key config from index
	 * 20); any other value leaves helpLines unchanged. A line that follows an empty string is
	 * drawn by drawHelpScreen as a heading.
	 */
	private void loadHelpText(int screen) {
		if (screen == 42) {
			helpLines = new String[]{"", "Developed by:", "Kestrel Games", "www.kestrelgames.example"};
		} else {
			if (screen != 41) {
				return;
			}

			helpLines = new String[]{"Bring out the MONSTER", "in you by bashing it", "out in the WWD ring!", "Smash, bash, trample,", "strike, beat and slam!", "With 5 different", "characters to choose", "from, there's no", "exhaustive means to", "find a good way to", "beat someone up! And", "when you're done", "beating them up,", "beat them up all over", "again! Where the tough", "meets the rough, WWD", "has what it takes to", "bring out the BEAST", "in you!", "", "Key Config", "1 - Jump Left", "3 - Jump Right", "2 - Punch", "LEFT/4 - Move Left", "FIRE/5 - Evade", "RIGHT/6 - Move Right", "8 - Special Move", "7/9 - Counter Attack"};
		}

	}

	/**
	 * Called when a fade-out to target ends. It switches to a loading screen (31 for the fight, 33
	 * for 93 and 94, otherwise it stays at 30). A worker thread then frees the current images,
	 * loads or fetches what the target needs and calls enterScreen. Errors are printed or ignored,
	 * so enterScreen runs in every case.
	 */
	public final void loadScreenAsync(final int target) {
		paused = true;
		screenState = 30;
		paused = false;
		if (target == 90) {
			screenState = 31;
		} else if (target == 93 || target == 94) {
			screenState = 33;
		}

		(new Thread() {
			// A copy of target that the 93 branch redirects to 50.
			public int screen = target;

			public final void run() {
				try {
					releaseImages();
					if (screen == 90) {
						try {
							WrestleCanvas.stopAllSounds();
							if (stageImage == null) {
								stageImage = Image.createImage("/stage.png");
							}

							if (player == null) {
								player = new BattleUnit(-50, groundY, 176, 204, 0, true, 0, selectedChar);
							} else {
								player.reset(-50, groundY, selectedChar);
							}

							// Images are unloaded and reloaded even for an existing fighter, so
							// they match the character just chosen.
							player.unloadImages();
							player.loadImages(selectedChar);
							if (cpu == null) {
								cpu = new BattleUnit(146, groundY, 176, 204, 0, false, 1, opponentChar);
							} else {
								cpu.reset(146, groundY, opponentChar);
							}

							cpu.unloadImages();
							cpu.loadImages(opponentChar);
						} catch (Exception ex) {
						}
					} else if (screen == 70) {
						try {
							if (selectTopImage == null) {
								selectTopImage = Image.createImage("/selectcharbgtop.png");
							}

							if (selectBottomImage == null) {
								selectBottomImage = Image.createImage("/selectcharbgbottom.png");
							}

							if (flagImage == null) {
								flagImage = Image.createImage("/flag.png");
							}

							if (interfaceImage == null) {
								interfaceImage = Image.createImage("/interface2.png");
							}

							if (characterIcons == null) {
								characterIcons = new Image[5];

								for (int index = 0; index < 5; ++index) {
									if (characterIcons[index] == null) {
										// Entries 10..19 of spriteLayout are the offset/length
										// pairs of the five icons. Each image starts 4 bytes past
										// its recorded offset.
										characterIcons[index] = Image.createImage(spriteData, spriteLayout[10 + index * 2] + 4, spriteLayout[10 + index * 2 + 1]);
									}
								}
							}

							if (portraits == null) {
								portraits = new Image[5];

								for (int index = 0; index < 5; ++index) {
									if (portraits[index] == null) {
										portraits[index] = Image.createImage("/potrait" + index + ".png");
									}
								}
							}
						} catch (Exception ex) {
							System.out.println("err" + ex.getMessage());
						}
					} else if (screen == 12) {
						releaseImages();
						if (mainImage == null) {
							mainImage = Image.createImage("/main.png");
						}

						if (sideImage == null) {
							sideImage = Image.createImage("/side.png");
						}

						if (logoImage == null) {
							logoImage = Image.createImage("/ozura.png");
						}

						if (arrowsImage == null) {
							arrowsImage = Image.createImage("/lrud.png");
						}

						if (selectBottomImage == null) {
							selectBottomImage = Image.createImage("/selectcharbgbottom.png");
						}

						Thread.sleep(200L);
					} else if (screen == 93) {
						try {
							scoreTable = client.fetch(scores.values[1], scores.count);
							// Row 0 is a status row: "true" in [0][0] means success; otherwise
							// [0][1] holds the message to show. Rows from 2 hold the entries, and
							// a name of "-" is shown as "Player".
							if (scoreTable[0][0].equals("true")) {
								connectError = false;

								for (int row = 0; row < scores.count; ++row) {
									if (scoreTable[2 + row][0].equals("-")) {
										scoreTable[2 + row][0] = "Player";
									}
								}

								// The fetched table is stored together with the local score
								// values[1].
								scores.save(scores.values[1], scoreTable);
							} else {
								connectError = true;
								statusText = scoreTable[0][1];
								scoreTable[1][0] = "0";
								scoreTable[1][1] = "0";
							}
						} catch (Exception ex) {
							connectError = true;
							statusText = "Connection error...";
						}

						// After a fetch, whether it worked or not, the high-score screen is
						// entered rather than 93.
						screen = 50;
					} else if (screen == 94) {
						try {
							// The submit response's [0][1] text is always shown, and connectError
							// sends it down the wrapped-message path in drawMessage.
							String[][] response = client.submit(WrestleCanvas.mainMidlet.scoreValue, WrestleCanvas.mainMidlet.playerName);
							connectError = true;
							statusText = response[0][1];
						} catch (Exception ex) {
							connectError = true;
							statusText = "Connection error...";
						}
					}
				} catch (Exception ex) {
					System.out.println(".." + ex.getMessage());
				}

				enterScreen(screen);
			}
		}).start();
	}

	/**
	 * Locks input and starts a fade-out over the whole buffer toward target; when the timer sees
	 * it finish, loading of target begins.
	 */
	public final void startTransition(int target) {
		inputEnabled = false;
		transition.start(0, 0, 176, 204, 8, target, 10, 1);
	}

	/**
	 * Stops all three sounds first, so only one plays; ids of 3 or more only stop the others.
	 */
	public static void playSound(int id) {
		stopAllSounds();
		if (id < 3) {
			sound.play(id, 1);
		}

	}

	public static void stopAllSounds() {
		for (int id = 0; id < 3; ++id) {
			sound.stop(id);
		}

	}

	/**
	 * Turns sound on or off and keeps the menu label at index 3 in step; turning it on while the
	 * menu is shown restarts sound 0.
	 */
	private void toggleSound() {
		try {
			if (sound.enabled) {
				stopAllSounds();
				sound.enabled = false;
				menuItems[3] = "Sound Off";
			} else {
				sound.enabled = true;
				menuItems[3] = "Sound On";
				if (screenState == 12) {
					playSound(0);
				}
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Sets up target once its resources are loaded. It then starts the fade-in (transition target
	 * 0) for every screen but 11 and makes target the current state. For 11, the start-up path, it
	 * reads the sprite pack, creates the random source and the title images, calling the midlet's
	 * loader.step() between stages, then shows this canvas and drops the loader.
	 */
	public final void enterScreen(int target) {
		if (target == 90) {
			resetGame();
			playSound(1);
		} else if (target == 11) {
			mainMidlet.loader.step();
			sound = new SoundPlayer();
			mainMidlet.loader.step();

			try {
				Thread.sleep(30L);
			} catch (Exception ex) {
			}

			mainMidlet.loader.step();

			try {
				mainMidlet.loader.step();

				try {
					InputStream in = "/ani.bin".getClass().getResourceAsStream("/ani.bin");
					// The buffer is exactly 57610 bytes, where the last spriteLayout entry ends
					// (56911 + 4 + 695). readFully throws EOFException if the resource is shorter,
					// and that is caught and logged.
					spriteData = new byte[57610];
					new DataInputStream(in).readFully(spriteData);
					in.close();
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
					debugLog = "here..";
				}

				mainMidlet.loader.step();
				random = new Random(System.currentTimeMillis());
				mainMidlet.loader.step();
				if (mainImage == null) {
					mainImage = Image.createImage("/main.png");
				}

				if (sideImage == null) {
					sideImage = Image.createImage("/side.png");
				}

				mainMidlet.loader.step();
				if (logoImage == null) {
					logoImage = Image.createImage("/ozura.png");
				}

				mainMidlet.loader.step();
				if (arrowsImage == null) {
					arrowsImage = Image.createImage("/lrud.png");
				}

				mainMidlet.loader.step();
				roundTexts = new String[]{"Bathe in the", "fury of", "Shaolin Tiger!", "Are you ready", "for Vice", "Suicida?", "Submit!", " ", " ", "Fists never", "fail!", " ", "It's baseball", "time!", " "};
				mainMidlet.loader.step();
			} catch (Exception ex) {
				System.out.println("Init MAIN1 Images Error !");
				debugLog = debugLog + ex.getMessage() + ">>";
			}

			// sideWidth, which drawMenuBanner uses to size the banner's middle, is taken from the
			// loaded side image.
			sideWidth = sideImage.getWidth();

			try {
				Thread.sleep(30L);
			} catch (Exception ex) {
			}

			// −1 matches no character, so the first comparison in startRound never finds the
			// opponent already loaded.
			lastOpponent = -1;
			selectedChar = 0;
			opponentChar = 0;
			frame = 0;
			mainMidlet.display.setCurrent(mainMidlet.canvas);
			mainMidlet.loader.timer = null;
			mainMidlet.loader = null;
			playSound(0);
		} else if (target == 12) {
			if (menuItems == null) {
				menuItems = new String[]{"Exhibition", "Tournament", "High Score", "Sound On", "Help", "About", "Exit"};
			} else {
				playSound(0);
			}

			// 2 is at or below the timer's decrement threshold, so the menu opens with no step
			// pending.
			menuTransition = 2;
			tournamentMode = false;
			frame = 0;
		} else if (target == 42 || target == 41 || target == 50) {
			if (target != 50) {
				loadHelpText(target);
			}

			try {
				if (selectBottomImage == null) {
					selectBottomImage = Image.createImage("/selectcharbgbottom.png");
				}

				if (sideImage == null) {
					sideImage = Image.createImage("/side.png");
				}

				if (arrowsImage == null) {
					arrowsImage = Image.createImage("/lrud.png");
				}
			} catch (Exception ex) {
			}

			scrollOffset = 0;
			frame = 0;
		} else if (target == 70) {
			// The panel starts 86 px above the screen and drawCharSelect slides it down; the
			// buttons sit in two rows at y 9 and 49.
			menuOffsetY = -86;
			buttonX = new int[]{18, 43, 69, 94, 120};
			buttonY = new int[]{9, 49};
			selectedIndex = 0;
		} else if (target == 33) {
			worker = new Thread(this);
			worker.start();
		} else if (target == 20) {
			try {
				if (mainImage == null) {
					mainImage = Image.createImage("/main.png");
				}
			} catch (Exception ex) {
			}

			frame = 0;
		}

		// The start-up screen 11 is shown without a fade-in.
		if (target != 11) {
			transition.start(0, 0, 176, 204, 8, 0, transition.duration, 1);
		}

		screenState = target;
		repaint();
		serviceRepaints();
		System.gc();
	}

	/**
	 * Drops the references to the screen images, the fighters' images and the help text, then
	 * requests garbage collection, so each loading branch reloads only what its screen needs.
	 * logoImage, spriteData, the sound player and the random source are kept.
	 */
	public final void releaseImages() {
		try {
			int index;
			if (player != null) {
				player.unloadImages();
			}

			if (cpu != null) {
				cpu.unloadImages();
			}

			if (mainImage != null) {
				mainImage = null;
			}

			if (arrowsImage != null) {
				arrowsImage = null;
			}

			if (helpLines != null) {
				helpLines = null;
			}

			if (interfaceImage != null) {
				interfaceImage = null;
			}

			if (stageImage != null) {
				stageImage = null;
			}

			if (sideImage != null) {
				sideImage = null;
			}

			if (selectTopImage != null) {
				selectTopImage = null;
			}

			if (selectBottomImage != null) {
				selectBottomImage = null;
			}

			if (characterIcons != null) {
				for (index = 0; index < 5; ++index) {
					if (characterIcons[index] != null) {
						characterIcons[index] = null;
					}
				}

				characterIcons = null;
			}

			if (portraits != null) {
				for (index = 0; index < 5; ++index) {
					if (portraits[index] != null) {
						portraits[index] = null;
					}
				}

				portraits = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.gc();
	}

	/**
	 * Draws both health bars as four stacked colour layers. The player's bar ends at x 76 and
	 * grows left, and the CPU's starts at x 100 and grows right, so at full health 71 they span
	 * 5..76 and 100..171 beside the clock box.
	 */
	private static void drawPlayerBars() {
		screenGraphics.setColor(64, 104, 31);
		screenGraphics.fillRect(76 - player.health, 4, player.health, 8);
		screenGraphics.fillRect(100, 4, cpu.health, 8);
		screenGraphics.setColor(101, 152, 0);
		screenGraphics.fillRect(76 - player.health, 8, player.health, 2);
		screenGraphics.fillRect(100, 8, cpu.health, 2);
		screenGraphics.setColor(152, 203, 0);
		screenGraphics.fillRect(76 - player.health, 5, player.health, 3);
		screenGraphics.fillRect(100, 5, cpu.health, 3);
		screenGraphics.setColor(203, 251, 7);
		screenGraphics.fillRect(76 - player.health, 6, player.health, 1);
		screenGraphics.fillRect(100, 6, cpu.health, 1);
	}

	/**
	 * The power bars fill the 40..135 frame from both ends: the player's grows right from 41 and
	 * the CPU's grows left from 135 (176 − 41). At the cap of 35 they reach x 76 and 100, the
	 * edges of the clock box.
	 */
	private static void drawPowerBars() {
		screenGraphics.setColor(10, 33, 234);
		screenGraphics.fillRect(41, 13, player.power, 5);
		screenGraphics.fillRect(176 - cpu.power - 41, 13, cpu.power, 5);
		screenGraphics.setColor(151, 142, 255);
		screenGraphics.fillRect(41, 14, player.power, 3);
		screenGraphics.fillRect(176 - cpu.power - 41, 14, cpu.power, 3);
		screenGraphics.setColor(196, 237, 255);
		screenGraphics.fillRect(41, 15, player.power, 1);
		screenGraphics.fillRect(176 - cpu.power - 41, 15, cpu.power, 1);
	}

	/**
	 * Paints one fight frame: the ring, the HUD and the fighters. On top comes one overlay chosen
	 * by frame and roundPhase: intro bars with character lines at ticks 11..59, the round title
	 * and health refill at 61..110, or the result text or score sheet after the round. The pause
	 * overlay and the match-change wipe are drawn last.
	 */
	private void drawFight() {
		if (frame % frameDivisor == 0) {
			// flashing paints one red frame without the ring and is cleared straight after.
			screenGraphics.setColor(flashing ? 255 : 0, 0, 0);
			screenGraphics.fillRect(0, 0, 176, 204);
			if (!hideStage && !flashing) {
				// The ring is drawn in two halves, the image on the right and its mirror (Sprite
				// transform 2) on the left, both shifted by stageX and shake.
				screenGraphics.drawImage(stageImage, 124 + stageX + shake, 25 + bounce, 20);
				screenGraphics.drawRegion(stageImage, 0, 0, 125, 170, 2, stageX + shake, 25 + bounce, 20);
				if (bounce > 0) {
					if (bounce == 3) {
						bounce = -3;
					} else if (bounce == -3) {
						bounce = 2;
					} else if (bounce == 2) {
						bounce = -2;
					} else if (bounce == -2) {
						bounce = 1;
					} else if (bounce == 1) {
						bounce = -1;
					} else if (bounce == -1) {
						bounce = 0;
					}
				}

				if (shake > 0) {
					if (shake == 2) {
						shake = -2;
					} else if (shake == -2) {
						shake = 1;
					} else if (shake == 1) {
						shake = -1;
					} else if (shake == -1) {
						shake = 0;
					}
				}
			} else {
				flashing = false;
			}
		}

		screenGraphics.setColor(100, 100, 100);
		screenGraphics.drawRect(4, 3, 167, 9);
		screenGraphics.drawRect(40, 12, 95, 6);
		screenGraphics.drawRect(76, 3, 23, 15);
		screenGraphics.setColor(0);
		screenGraphics.fillRect(77, 3, 22, 18);
		TextRenderer.draw("" + roundTimer, 88, 7, 3, 1);
		drawPlayerBars();
		drawPowerBars();
		if (playerWins > 0) {
			TextRenderer.draw(playerWins == 1 ? "v" : "vv", 18, 14, 1, 0);
		}

		if (cpuWins > 0) {
			TextRenderer.draw(cpuWins == 1 ? "v" : "vv", 158, 14, 1, 2);
		}

		// The fighter in its hit state is drawn first, so the other fighter appears on top.
		if (player.isHitState) {
			player.draw();
			cpu.draw();
		} else {
			cpu.draw();
			player.draw();
		}

		player.paintEffect(screenGraphics);
		cpu.paintEffect(screenGraphics);
		if (!roundOver) {
			if (!suspended && frame > 10 && frame < 60) {
				screenGraphics.setColor(0, 0, 0);
				// The bars grow 8 px per tick from frame 11 to 15 (up to 40 px) and hold while the
				// portraits and three text lines per character show; from 55 to 59 they shrink.
				if (frame <= 15) {
					screenGraphics.fillRect(0, 0, 176, (frame - 10) * 8);
					screenGraphics.fillRect(0, 204 - (frame - 10) * 8, 176, (frame - 10) * 8);
				} else if (frame < 55) {
					screenGraphics.fillRect(0, 0, 176, 40);
					screenGraphics.fillRect(0, 164, 176, 40);
					screenGraphics.setClip(0, 5, 70, 35);
					screenGraphics.drawImage(player.frames[1], 0, -5, 20);
					screenGraphics.setClip(106, 159, 70, 45);
					screenGraphics.drawRegion(cpu.frames[1], 0, 0, cpu.width, cpu.height, 2, 176, 159, 24);
					screenGraphics.setClip(0, 0, 176, 204);
					// roundTexts holds three lines per character, so character c (numbered 1..5)
					// uses entries 3(c−1) to 3(c−1)+2.
					TextRenderer.draw(roundTexts[(selectedChar - 1) * 3], 65, 5, 1, 0);
					TextRenderer.draw(roundTexts[(selectedChar - 1) * 3 + 1], 65, 15, 1, 0);
					TextRenderer.draw(roundTexts[(selectedChar - 1) * 3 + 2], 65, 25, 1, 0);
					TextRenderer.draw(roundTexts[(opponentChar - 1) * 3], 5, 169, 1, 0);
					TextRenderer.draw(roundTexts[(opponentChar - 1) * 3 + 1], 5, 179, 1, 0);
					TextRenderer.draw(roundTexts[(opponentChar - 1) * 3 + 2], 5, 189, 1, 0);
				} else {
					screenGraphics.fillRect(0, 0, 176, (60 - frame) * 8);
					screenGraphics.fillRect(0, 204 - (60 - frame) * 8, 176, (60 - frame) * 8);
				}
			}

			if (frame > 60 && frame <= 110 && !suspended) {
				// Each paint moves the title: +16 for five frames to x 80, +1 for ten frames to
				// 90, then +17 for five frames to 175. So it slides in, drifts near the centre and
				// leaves, and at frame 90 it restarts for "Fight".
				if (frame >= 70 && frame < 75) {
					titleX += 16;
				} else if (frame >= 75 && frame < 85) {
					++titleX;
				} else if (frame >= 85 && frame < 90) {
					titleX += 17;
				} else if (frame == 90) {
					titleX = 0;
				} else if (frame > 90 && frame <= 95) {
					titleX += 16;
				} else if (frame > 95 && frame <= 105) {
					++titleX;
				} else if (frame > 105) {
					titleX += 17;
				}

				// Health climbs 2 per paint from its starting value (1 after nextRound),
				// overshoots to 73 and is clamped to 71 on the next pass; meterFill ends once both
				// bars read 71.
				if (meterFill) {
					if (player.health <= 71) {
						player.health += 2;
					} else if (player.health > 71) {
						player.health = 71;
					}

					if (cpu.health <= 71) {
						cpu.health += 2;
					} else if (cpu.health > 71) {
						cpu.health = 71;
					}

					if (player.health == 71 && cpu.health == 71) {
						meterFill = false;
					}
				}

				if (frame >= 70 && frame < 90) {
					TextRenderer.draw("Round " + roundIndex, titleX, (204 - TextRenderer.fontHeight >> 1) - 5, 3, 1);
				}

				if (frame > 90) {
					TextRenderer.draw("Fight", titleX, (204 - TextRenderer.fontHeight >> 1) - 5, 3, 1);
				}
			}
		} else if (roundPhase < 20 && roundPhase > 1) {
			if (playerWon) {
				TextRenderer.draw("You Win", 88, 204 - TextRenderer.textHeight >> 1, 3, 1);
			} else {
				TextRenderer.draw("You Lose", 88, 204 - TextRenderer.textHeight >> 1, 3, 1);
			}
		} else {
			if (roundPhase > 25) {
				TextRenderer.draw("Time :", 20, 72, 1, 0);
				TextRenderer.draw("" + roundStats[0], 156, 72, 1, 2);
			}

			if (roundPhase > 30) {
				TextRenderer.draw("Life :", 20, 87, 1, 0);
				TextRenderer.draw("" + roundStats[1], 156, 87, 1, 2);
			}

			if (roundPhase > 35) {
				TextRenderer.draw("Perfect :", 20, 102, 1, 0);
				TextRenderer.draw("" + roundStats[2], 156, 102, 1, 2);
			}

			if (roundPhase > 40) {
				TextRenderer.draw("Total :", 20, 117, 1, 0);
				TextRenderer.draw("" + totalScore, 156, 117, 1, 2);
			}
		}

		if (pauseState == 0) {
			// The "?" bobs 0..2 px with frame % 6 / 2.
			TextRenderer.draw("?", 3, 194 - frame % 6 / 2, 2, 0);
		}

		// While suspended, pauseAnim rises each paint; after resuming it falls, and paused clears
		// at 0. Below 8 a stripe wipe of that step is drawn. From 8 the full overlay shows both
		// portraits and the key list from helpLines 20..28, with "Pause" shown on 2 of every 6
		// counts.
		if (paused) {
			screenGraphics.setColor(0, 0, 0);
			if (suspended) {
				++pauseAnim;
			} else if (!suspended && pauseAnim > 0) {
				--pauseAnim;
				if (pauseAnim <= 0) {
					paused = false;
				}
			}

			if (pauseAnim >= 8) {
				screenGraphics.fillRect(0, 0, 176, 204);
				screenGraphics.setClip(5, 0, 70, 70);
				screenGraphics.drawImage(player.frames[1], 5, 0, 20);
				screenGraphics.setClip(101, 0, 70, 70);
				screenGraphics.drawRegion(cpu.frames[1], 0, 0, cpu.width, cpu.height, 2, 171, 0, 24);
				if (pauseAnim % 6 > 3) {
					TextRenderer.draw("Pause", 88, 25, 3, 1);
				}

				TextRenderer.draw("VS", 88, 45, 3, 1);

				// Lines 20..28 of the help text hold the key configuration
				for (int line = 20; line < 29; ++line) {
					TextRenderer.draw(helpLines[line], 20, 80 + (line - 20) * 12, 1, 0);
				}

				if (pauseState == 1) {
					TextRenderer.draw("Resume", 3, 194, 1, 0);
					TextRenderer.draw("Exit", 173, 194, 1, 2);
				} else if (pauseState == 2) {
					TextRenderer.draw("Resume", 3, 194, 1, 0);
				}
			} else {
				drawWipe(pauseAnim);
			}
		}

		// While roundReset is set the wipe closes step by step; afterwards introTimer counts back
		// down and the wipe opens again.
		if (roundReset) {
			if (introTimer++ < 8) {
				drawWipe(introTimer);
			}
		} else if (introTimer-- > 0) {
			drawWipe(introTimer);
		}

	}

	/**
	 * Covers the buffer with 64 rows of 4 px (256 px, more than the 204 px height), even rows
	 * growing from the left and odd rows from the right, each step × 176/(8 − step) wide. Worked:
	 * step 2 gives 176/6 = 29, so bars are 58 px wide; step 4 gives 44 × 4 = 176, the full width.
	 */
	private void drawWipe(int step) {
		stripeWidth = 176 / (8 - step);

		for (int row = 0; row < 64; ++row) {
			if (row % 2 == 0) {
				screenGraphics.fillRect(0, row * stripeHeight, step * stripeWidth, stripeHeight);
			} else {
				screenGraphics.fillRect(176 - step * stripeWidth, row * stripeHeight, step * stripeWidth, stripeHeight);
			}
		}

	}

	/**
	 * Screen 11 shows "Press Any Key" on 5 of every 10 ticks. Screen 12 draws the menu bands, the
	 * animated stripes and the current item in a banner sized to its text.
	 */
	private void drawTitleScreen() {
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, 0, 176, 6);
		screenGraphics.drawImage(mainImage, 88, 0, 17);
		if (screenState == 11) {
			if (frame % 10 < 5) {
				TextRenderer.draw("Press Any Key", 88, 157, 1, 1);
			}
		} else {
			screenGraphics.setColor(252, 50, 0);
			screenGraphics.fillRect(0, 131, 176, 20);
			screenGraphics.setColor(141, 7, 8);
			screenGraphics.fillRect(0, 169, 176, 22);
			screenGraphics.setColor(113, 1, 1);
			screenGraphics.fillRect(0, 191, 176, 2);
			screenGraphics.setColor(45, 3, 1);
			screenGraphics.fillRect(0, 193, 176, 1);
			screenGraphics.setColor(0, 0, 0);
			screenGraphics.fillRect(0, 194, 176, 10);
			drawStripes();
			screenGraphics.setColor(245, 245, 245);
			screenGraphics.fillRect(0, 128, 176, 2);
			screenGraphics.setColor(155, 156, 155);
			screenGraphics.fillRect(0, 130, 176, 1);
			// frame % 8 / 2 runs 0,0,1,1,2,2,3,3, which gives sway offsets 0,1,2,1, so the banner
			// pulses by up to 2 px.
			if (frame % 8 / 2 == 0) {
				swayOffset = 0;
			} else if (frame % 8 / 2 == 2) {
				swayOffset = 2;
			} else if (frame % 8 / 2 == 1 || frame % 8 / 2 == 3) {
				swayOffset = 1;
			}

			// Half the item's width in font 3 plus 5 px of padding; drawClipped keeps the label
			// inside the banner.
			textHalfWidth = TextRenderer.textWidth(menuItems[menuIndex], 3) / 2 + 5;
			drawMenuBanner(textHalfWidth + swayOffset, 144);
			TextRenderer.drawClipped(menuItems[menuIndex], 88, 154, 3, 1, 88 - textHalfWidth, 155, textHalfWidth * 2, 182);
			screenGraphics.drawImage(logoImage, 88, 204, 33);
		}

	}

	/**
	 * Draws a banner centred on x 88 with the given half width: full-width grey, white and black
	 * bands, and a centre box between four corners taken from sideImage. The corners use Sprite
	 * transforms 0, 2 (mirror), 1 (mirror then 180°) and 3 (180°). The centre box is 2 ×
	 * (halfWidth − sideWidth) wide, so it has width only when halfWidth exceeds sideWidth.
	 */
	private static void drawMenuBanner(int halfWidth, int y) {
		screenGraphics.setColor(155, 156, 155);
		screenGraphics.fillRect(0, y + 7, 176, 19);
		screenGraphics.fillRect(88 - halfWidth + sideWidth, y, (halfWidth - sideWidth) * 2, 1);
		screenGraphics.fillRect(88 - halfWidth + sideWidth, y + 32, (halfWidth - sideWidth) * 2, 1);
		screenGraphics.setColor(245, 245, 245);
		screenGraphics.fillRect(0, y + 8, 176, 17);
		screenGraphics.fillRect(88 - halfWidth + sideWidth, y + 2, (halfWidth - sideWidth) * 2, 1);
		screenGraphics.fillRect(88 - halfWidth + sideWidth, y + 30, (halfWidth - sideWidth) * 2, 1);
		screenGraphics.setColor(206, 206, 206);
		screenGraphics.fillRect(88 - halfWidth + sideWidth, y + 1, (halfWidth - sideWidth) * 2, 1);
		screenGraphics.fillRect(88 - halfWidth + sideWidth, y + 31, (halfWidth - sideWidth) * 2, 1);
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, y + 10, 176, 13);
		screenGraphics.fillRect(88 - halfWidth + sideWidth, y + 3, (halfWidth - sideWidth) * 2, 27);
		screenGraphics.drawImage(sideImage, 88 - halfWidth, y, 20);
		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 2, 88 + halfWidth - sideWidth, y, 20);
		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 1, 88 - halfWidth, y + 23, 20);
		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 3, 88 + halfWidth - sideWidth, y + 23, 20);
	}

	/**
	 * Draws 20 short double stripes, each two 1 px rows offset by 1 px. Even indexes go on the
	 * left and odd on the right, stepping 8 px inward and 4 px vertically per group of four; index
	 * % 4 / 2 picks the upper set from y 131 or the lower set from 188. One index in three, chosen
	 * by frame % 3, is highlighted, so the highlight moves each tick. Worked: index 5 is odd, so x
	 * = 166 − 8 − 2 = 156, and 5 % 4 / 2 = 0 gives y = 131 + 4 = 135.
	 */
	private static void drawStripes() {
		int index = 0;

		while (true) {
			if (index < 20) {
				if (frame % 3 == index % 3) {
					screenGraphics.setColor(247, 179, 149);
				} else {
					screenGraphics.setColor(255, 107, 73);
				}

				screenGraphics.fillRect(index % 2 == 0 ? 2 + index / 4 * 8 : 166 - index / 4 * 8 + (index % 4 == 0 ? 2 : (index % 4 == 1 ? -2 : 0)), index % 4 / 2 == 0 ? 131 + index / 4 * 4 : 188 - index / 4 * 4, 8, 1);
				screenGraphics.fillRect(index % 2 == 0 ? 3 + index / 4 * 8 : 165 - index / 4 * 8, index % 4 / 2 == 0 ? 132 + index / 4 * 4 : 189 - index / 4 * 4, 8, 1);
				++index;
				continue;
			}

			return;
		}
	}

	/**
	 * Tiles selectBottomImage as mirrored quarters at the top and bottom, shifting with frame % 4.
	 * It then draws the heading, the scores, and the two key labels.
	 */
	private void drawHighScore() {
		if (selectBottomImage != null) {
			screenGraphics.drawImage(selectBottomImage, 88, 204 + frame % 4, 40);
			screenGraphics.drawRegion(selectBottomImage, 0, 0, 88, 64, 2, 88, 204 + frame % 4, 36);
			screenGraphics.drawRegion(selectBottomImage, 0, 0, 88, 64, 1, 88, 0 - frame % 4, 24);
			screenGraphics.drawRegion(selectBottomImage, 0, 0, 88, 64, 3, 88, 0 - frame % 4, 20);
		}

		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 1, 176, 167, 20);
		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 3, 0, 167, 24);
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, 40, 176, 127);
		if (frame % 8 / 2 == 0) {
			swayOffset = 0;
		} else if (frame % 8 / 2 == 2) {
			swayOffset = 2;
		} else if (frame % 8 / 2 == 1 || frame % 8 / 2 == 3) {
			swayOffset = 1;
		}

		if (inputEnabled) {
			textHalfWidth = TextRenderer.textWidth("HIGH SCORE", 3) / 2 + 5;
			drawMenuBanner(textHalfWidth + swayOffset, 15);
			TextRenderer.draw("HIGH SCORE", 88, 25, 3, 1);
		}

		// A negative value hides its line; values[0] is shown as the highest score and values[1]
		// as the player's.
		if (scores.values[0] >= 0) {
			TextRenderer.draw("Highest Score: " + scores.values[0], 88, 72, 1, 1);
		}

		if (scores.values[1] >= 0) {
			TextRenderer.draw("Your Score: " + scores.values[1], 88, 102, 1, 1);
		}

		TextRenderer.draw("Online", 3, 194, 1, 0);
		TextRenderer.draw("Back", 173, 194, 1, 2);
		screenGraphics.setColor(245, 245, 245);
		screenGraphics.fillRect(0, 167, 176, 2);
		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 1, 176 + swayOffset, 167, 24);
		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 3, 0 - swayOffset, 167, 20);
	}

	/**
	 * Draws text centred from y 92, broken at the last space within 24 characters, with 11 px per
	 * line. It then draws the app property "email" 16 px lower, split over lines when it is longer
	 * than 24 characters. Worked: a 30-character text with a space at index 20 draws characters
	 * 0..19, then the 9 after the space.
	 */
	private static void drawWrappedText(String text) {
		int length = text.length();
		int y = 92;
		String email = mainMidlet.getAppProperty("email");
		int emailLength = email.length();

		try {
			int start = 0;
			int emailStart = 0;

			while (start < length) {
				if (start + 24 < length) {
					int cut = text.lastIndexOf(' ', start + 24);
					int next = cut + 1;
					if (cut < start) {
						// A word longer than the line is broken at 24 characters.
						cut = next = start + 24;
					}
					TextRenderer.draw(text.substring(start, cut), 88, y, 1, 1);
					start = next;
				} else {
					TextRenderer.draw(text.substring(start), 88, y, 1, 1);
					start = length;
					y += 16;
					if (emailLength > 24) {
						// Split a long address at the last space and at the '@'
						int cut = email.lastIndexOf(' ');
						// A long address is split at its last space when the tail still exceeds 24
						// characters, then at the '@'. One with no space is split at the '@' alone.
						if (emailLength - cut > 24) {
							if (cut >= 0) {
								TextRenderer.draw(email.substring(emailStart, cut), 88, y, 1, 1);
								y += 11;
							}
							emailStart = cut + 1;
							cut = email.lastIndexOf('@');
						}

						TextRenderer.draw(email.substring(emailStart, cut), 88, y, 1, 1);
						y += 11;
						TextRenderer.draw(email.substring(cut + 1), 88, y, 1, 1);
					} else {
						TextRenderer.draw(email, 88, y, 1, 1);
					}
				}

				y += 11;
			}

			screenGraphics.setClip(0, 0, 176, 204);
		} catch (Exception ex) {
		}

	}

	private void drawHelpScreen() {
		if (selectBottomImage != null) {
			screenGraphics.drawImage(selectBottomImage, 88, 204 + frame % 4, 40);
			screenGraphics.drawRegion(selectBottomImage, 0, 0, 88, 64, 2, 88, 204 + frame % 4, 36);
			screenGraphics.drawRegion(selectBottomImage, 0, 0, 88, 64, 1, 88, 0 - frame % 4, 24);
			screenGraphics.drawRegion(selectBottomImage, 0, 0, 88, 64, 3, 88, 0 - frame % 4, 20);
		}

		if (sideImage != null) {
			screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 1, 176, 167, 20);
			screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 3, 0, 167, 24);
		}

		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, 40, 176, 127);
		if (frame % 8 / 2 == 0) {
			swayOffset = 0;
		} else if (frame % 8 / 2 == 2) {
			swayOffset = 2;
		} else if (frame % 8 / 2 == 1 || frame % 8 / 2 == 3) {
			swayOffset = 1;
		}

		if (inputEnabled) {
			textHalfWidth = TextRenderer.textWidth(screenState == 42 ? "ABOUT" : "HELP", 3) / 2 + 5;
			drawMenuBanner(textHalfWidth + swayOffset, 15);
			TextRenderer.draw(screenState == 42 ? "ABOUT" : "HELP", 88, 25, 3, 1);
		}

		int lastLine = -(scrollOffset / 12) + 9;
		int line;
		if (lastLine > helpLines.length) {
			lastLine = helpLines.length;
		}

		for (line = -(scrollOffset / 12); line < lastLine; ++line) {
			// Only lines whose offset 12·line + scrollOffset lies in 0..108 are drawn.
			if (12 * line + scrollOffset >= 0 && 12 * line + scrollOffset <= 108) {
				if (line != 0 && helpLines[line - 1].equals("")) {
					TextRenderer.draw(helpLines[line], 16, 58 + 12 * line + scrollOffset - 1, 1, 0);
				} else {
					TextRenderer.draw(helpLines[line], 21, 60 + 12 * line + scrollOffset, 1, 0);
				}
			}
		}

		screenGraphics.setColor(245, 245, 245);
		screenGraphics.fillRect(0, 167, 176, 2);
		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 1, 176 + swayOffset, 167, 24);
		screenGraphics.drawRegion(sideImage, 0, 0, 19, 10, 3, 0 - swayOffset, 167, 20);
		// A down arrow shows while lines remain below the window; otherwise, once scrolled, an up
		// arrow (the same image turned 180°) shows.
		if (8 - scrollOffset / 12 < helpLines.length - 1) {
			screenGraphics.drawImage(arrowsImage, 84, 194 - frame % 3, 20);
		} else if (scrollOffset < 0) {
			screenGraphics.drawRegion(arrowsImage, 0, 0, 9, 9, 3, 84, 194 - frame % 3, 20);
		}

		TextRenderer.draw("Back", 173, 193, 1, 2);
	}

	/**
	 * Draws dark red bands and the panel sliding down 9 px per paint from −86 until it is clamped
	 * at 0 (−86 + 90 = 4, clamped to 0). After tick 12 it adds a scrolling flag strip, five
	 * portraits and the blinking icon of the highlighted character.
	 */
	private void drawCharSelect() {
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, 0, 176, 204);
		screenGraphics.setColor(149, 0, 0);
		screenGraphics.fillRect(0, 0, 176, 75);
		screenGraphics.setColor(118, 0, 0);
		screenGraphics.fillRect(0, 0, 176, 50);
		screenGraphics.setColor(73, 2, 0);
		screenGraphics.fillRect(0, 0, 176, 35);
		screenGraphics.setColor(42, 3, 1);
		screenGraphics.fillRect(0, 0, 176, 20);
		if (selectTopImage != null) {
			screenGraphics.drawImage(selectTopImage, 88, 102, 40);
			screenGraphics.drawRegion(selectTopImage, 0, 0, 88, 44, 2, 88, 102, 36);
		}

		if (selectBottomImage != null) {
			screenGraphics.drawImage(selectBottomImage, 88, 140, 24);
			screenGraphics.drawRegion(selectBottomImage, 0, 0, 88, 64, 2, 88, 140, 20);
		}

		if (frame < 10 && inputEnabled && menuOffsetY < 0) {
			menuOffsetY += 9;
		}

		if (interfaceImage != null) {
			screenGraphics.drawImage(interfaceImage, 88, menuOffsetY, 24);
			screenGraphics.drawRegion(interfaceImage, 0, 0, 84, 86, 2, 86, menuOffsetY, 20);
		}

		if (menuOffsetY > 0) {
			menuOffsetY = 0;
		}

		if (frame > 12 && inputEnabled) {
			int index;
			if (flagImage != null) {
				screenGraphics.setClip(0, 115, 176, 19);

				for (index = 0; index < 176 / flagImage.getWidth() + 2; ++index) {
					// Flag copies scroll 4 px per tick, and the row shown in the 19 px clip moves
					// up 19 px for each step of selectedIndex.
					screenGraphics.drawImage(flagImage, (index - 1) * (flagImage.getWidth() + 2) + (frame * 4 % (flagImage.getWidth() + 2)), 115 - selectedIndex * 19, 20);
				}

				screenGraphics.setClip(0, 0, 176, 204);
			}

			for (index = 0; index < 5; ++index) {
				screenGraphics.setClip(buttonX[index], buttonY[index % 2], 37, 28);
				// Portraits are 37 × 28 windows in two alternating rows; the highlighted one
				// shifts its image 37 px left to show a different part of it.
				screenGraphics.drawImage(portraits[index], buttonX[index] - (selectedIndex == index ? 37 : 0), buttonY[index % 2], 20);
				screenGraphics.setClip(0, 0, 176, 204);
			}

			if (characterIcons != null) {
				screenGraphics.setClip(0, 100, 176, 70);
				// On 3 of every 6 ticks the icon is raised 70 px, so the clip shows the image's
				// second 70 px band.
				screenGraphics.drawImage(characterIcons[selectedIndex], 88, 100 - (frame % 6 > 2 ? 70 : 0), 17);
				screenGraphics.setClip(0, 0, 176, 204);
			}
		}

		TextRenderer.draw("Select", 3, 193, 1, 0);
		TextRenderer.draw("Back", 173, 193, 1, 2);
	}

	/**
	 * A message with connectError set is wrapped and followed by the contact address; otherwise it
	 * is one centred line.
	 */
	private void drawMessage() {
		if (connectError) {
			drawWrappedText(statusText);
		} else {
			TextRenderer.draw(statusText, 88, 95, 1, 1);
		}

	}

	/**
	 * The trailing dots cycle from one to three with frame % 3.
	 */
	private void drawLoading() {
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, 0, 176, 204);
		if (screenState == 31) {
			TextRenderer.draw("Loading" + (frame % 3 == 0 ? "." : (frame % 3 == 1 ? ".." : "...")), 88, 102, 2, 1);
		}

		if (screenState == 33) {
			TextRenderer.draw("Connecting" + (frame % 3 == 0 ? "." : (frame % 3 == 1 ? ".." : "...")), 88, 102, 1, 1);
		}

	}

	private static void drawCredits() {
		screenGraphics.drawImage(mainImage, 88, 0, 17);
		screenGraphics.setColor(245, 245, 245);
		screenGraphics.fillRect(0, 127, 176, 2);
		screenGraphics.setColor(155, 156, 155);
		screenGraphics.fillRect(0, 129, 176, 1);
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, 130, 176, 74);
		TextRenderer.draw("Powered by", 88, 142, 2, 1);
		TextRenderer.draw("Kestrel Games", 88, 157, 1, 1);
		TextRenderer.draw("www.kestrelgames.example", 88, 167, 1, 1);
	}

	/**
	 * On screen 11 any key opens the menu. On 12, the select keys (FIRE, 5, ±21, ±23) act on the
	 * current item. Left, up, 4 or 2 step back and right, down, 6 or 8 step forward, wrapping over
	 * the seven items, and each step locks input until the timer task releases it.
	 */
	private void handleMenuKey(int key) {
		int action = getGameAction(key);
		if (screenState == 11) {
			startTransition(12);
		} else if (action == FIRE || key == KEY_NUM5 || key == -21 || key == 21 || key == -23 || key == 23) {
			if (menuIndex == 0) {
				tournamentMode = false;
				startTransition(70);
			} else if (menuIndex == 1) {
				tournamentMode = true;
				startTransition(70);
			} else if (menuIndex == 2) {
				startTransition(50);
			} else if (menuIndex == 3) {
				toggleSound();
				repaint();
			} else if (menuIndex == 4) {
				startTransition(41);
			} else if (menuIndex == 5) {
				startTransition(42);
			} else {
				startTransition(20);
			}
		} else if (action != LEFT && key != KEY_NUM4 && action != UP && key != KEY_NUM2) {
			if (action == RIGHT || key == KEY_NUM6 || action == DOWN || key == KEY_NUM8) {
				++menuIndex;
				if (menuIndex > menuItems.length - 1) {
					menuIndex = 0;
				}

				menuTransition = 4;
				inputEnabled = false;
				repaint();
				serviceRepaints();
			}
		} else {
			--menuIndex;
			if (menuIndex < 0) {
				menuIndex = (byte) (menuItems.length - 1);
			}

			menuTransition = 4;
			inputEnabled = false;
			repaint();
			serviceRepaints();
		}

	}

	/**
	 * While a connection error is showing, the first key only clears it and restores the stored
	 * table. Otherwise ±22 returns to the menu and ±21 calls showNameEntry on the midlet.
	 */
	private void handleHighScoreKey(int key) {
		getGameAction(key);
		if (connectError) {
			connectError = false;
			scoreTable = scores.scoreTable;
		} else if (key == -22 || key == 22) {
			startTransition(12);
		} else if (key == -21 || key == 21) {
			mainMidlet.showNameEntry();
		}

	}

	/**
	 * Down or 8 scrolls one page of 8 lines (96 px) while lines remain past the window; up or 2
	 * scrolls back, stopping at 0. With the 29 help lines the reachable offsets are 0, −96, −192
	 * and −288, since at −288 the test gives 9 + 24 = 33, which is not below 29. ±22 returns to
	 * the menu.
	 */
	private void handleHelpKey(int key) {
		if (key != -22 && key != 22) {
			int action;
			if ((action = getGameAction(key)) != DOWN && key != KEY_NUM8) {
				if (action == UP || key == KEY_NUM2) {
					if (scrollOffset < 0) {
						scrollOffset += 96;
					}
				}
			} else if (9 - scrollOffset / 12 < helpLines.length) {
				scrollOffset -= 96;
			}

			repaint();
			serviceRepaints();
		} else {
			startTransition(12);
		}

	}

	/**
	 * Keys count only once the panel has finished sliding in (menuOffsetY 0). Confirming sets
	 * selectedChar to 1..5. An exhibition picks a random opponent and, if it equals the player,
	 * replaces it with 1 + (c + 1) % 5, which always differs (1→3, 2→4, 3→5, 4→1, 5→2). A
	 * tournament starts with opponent 1, or 2 when the player is 1. Left and right move the
	 * highlight, wrapping over 0..4.
	 */
	private void handleCharSelectKey(int key) {
		int action = getGameAction(key);
		if (menuOffsetY == 0) {
			if (key == -22 || key == 22) {
				startTransition(12);
				return;
			}

			if (key == -21 || key == 21 || key == -23 || key == 23 || action == FIRE) {
				selectedChar = selectedIndex + 1;
				if (!tournamentMode) {
					opponentChar = 1 + Math.abs(random.nextInt() % 5);
					if (opponentChar == selectedChar) {
						opponentChar = 1 + (opponentChar + 1) % 5;
					}
				} else {
					opponentChar = selectedChar == 1 ? 2 : 1;
				}

				startTransition(90);
				return;
			}

			if (action != LEFT && key != KEY_NUM4) {
				if (action != RIGHT && key != KEY_NUM6) {
					return;
				}

				++selectedIndex;
				if (selectedIndex > 4) {
					selectedIndex = 0;
				}
			} else {
				--selectedIndex;
				if (selectedIndex < 0) {
					selectedIndex = 4;
				}
			}
		}

	}

	/**
	 * ±21 and ±23 toggle pause, and ±22 while paused leaves for the menu, saving the tournament
	 * score. Other keys act only in a live round after the intro, and only when the player is in
	 * state 6 on the floor or presses 2 in state 9. Then 1 and 3 give state 9 with an offset of −8
	 * or +8, 2 gives state 10 or 0, 5 gives state 2, left or right give state 8, and 8 with full
	 * power starts the special. From state 3, pressing 7 or 9 with at least 5 power gives state
	 * 12.
	 */
	private void handleFightKey(int key) {
		int action;
		if (key == -21 || key == 21 || key == -23 || key == 23) {
			if (pauseState == 0) {
				pauseAnim = 0;
				suspended = true;
				pauseState = 1;
				paused = true;
			} else {
				suspended = false;
				pauseAnim = 8;
				pauseState = 0;
			}

			repaint();
			serviceRepaints();
		} else if (key != -22 && key != 22) {
			if (!roundOver && pauseState == 0 && frame >= 110) {
				action = getGameAction(key);
				if (player.state == 6 && player.posY == groundY || key == KEY_NUM2 && player.state == 9) {
					if (comboCount == 0) {
						++comboCount;
					} else if (comboCount > 0) {
						++comboCount;
					}

					releaseFlag = false;
					if (key == KEY_NUM1) {
						player.setState(9);
						player.setOffset(-8, 0);
					} else if (key == KEY_NUM2) {
						if (player.state == 9) {
							player.setState(10);
						} else {
							player.setState(0);
						}
					} else if (key == KEY_NUM3) {
						player.setState(9);
						player.setOffset(8, 0);
					} else if (key == KEY_NUM5) {
						player.setState(2);
					} else if (key != KEY_NUM4 && action != LEFT) {
						if (key == KEY_NUM6 || action == RIGHT) {
							// Pressing away from an opponent in state 0, 10 or 7 gives state 1,
							// which resolveCollisions never hits; facing 1 means the CPU is on the
							// player's left. Only the right-hand case gains 1 power.
							if (cpu.state != 0 && cpu.state != 10 && cpu.state != 7 || player.facing != 1) {
								player.setState(8);
								player.setOffset(8, 0);
							} else {
								player.setState(1);
								++player.power;
								player.lastSide = player.facing;
							}
						} else if (key != KEY_NUM7 && key != KEY_NUM9) {
							if (key == KEY_NUM8 && player.power == 35) {
								distance = Math.abs(player.posX - cpu.posX);
								// The special needs full power 35 and either moveSet 2..4 or a gap
								// of 45 px or less.
								if (player.moveSet >= 2 && player.moveSet <= 4 || distance <= 45) {
									player.setState(7);
									targetDistance = paddedDistance(cpu.posX, player.posX, cpu.hitBox[0]);
								}
							}
						} else if (player.power >= 5 && player.state == 3) {
							player.setState(12);
						}
					} else if (cpu.state != 0 && cpu.state != 10 && cpu.state != 7 || player.facing != 0) {
						player.setState(8);
						player.setOffset(-8, 0);
					} else {
						player.setState(1);
						player.lastSide = player.facing;
					}
				} else if (player.state == 3 && cpu.state != 7 && (key == KEY_NUM7 || key == KEY_NUM9) && player.power >= 5) {
					player.setState(12);
				}
			}
		} else if (pauseState > 0) {
			if (tournamentMode) {
				scores.save(totalScore, scoreTable);
			}

			startTransition(12);
		}

	}

	/**
	 * Returns from − to, pushed further from zero by extra. Worked: (100, 60, 20) gives 60, (60,
	 * 100, 20) gives −60, and equal positions give +extra.
	 */
	public static int paddedDistance(int from, int to, int extra) {
		int delta = from - to;
		return delta < 0 ? delta - extra : delta + extra;
	}

	private void handleFightRepeat(int key) {
		if (!roundOver && pauseState == 0 && frame > 60) {
			getGameAction(key);
		}

	}

	private void handleFightRelease(int key) {
		getGameAction(key);
	}

	public final void run() {
	}
}
