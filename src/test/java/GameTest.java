/*
 * Plays the game end to end on one shared emulator session. A class-level start-up launches the
 * MIDlet once, and the helpers poll canvas fields until a condition holds or a deadline fails the
 * test. Each key goes through the emulator's display queue, and an empty callSerially afterwards
 * makes sure it was handled before the next assertion. The tests share one canvas and one
 * record-store home, so state left by earlier tests is what later ones check. The score tests run
 * the stub server as a separate JVM and stop it to cause connection errors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Plays the game as the phone starts it: MainMidlet runs in MicroEmulator's Headless mode in this
 * JVM, and the keys go through the phone's event queue to the canvas's keyPressed. The tests run
 * in name order and each one after the start-up begins and ends on the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Negative codes the emulator reports for the left soft, right soft and select keys; digits
	 * are sent as their character codes, so '8' arrives as 56.
	 */
	static final int LEFT_SOFT = -21;
	static final int RIGHT_SOFT = -22;
	static final int SELECT = -23;
	static WrestleCanvas canvas;

	/**
	 * Its own interface rather than BooleanSupplier, so that a condition may throw
	 * InterruptedException, as the one in the counter test does through onPhoneThread.
	 */
	interface Condition {
		boolean holds() throws InterruptedException;
	}

	/**
	 * Polls every 20 ms and fails with "waited for" plus the description once the deadline passes.
	 * The condition is checked before the deadline, so one that already holds returns at once.
	 */
	static void waitFor(String what, int seconds, Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// Starts the MIDlet, with its record stores kept as files under home, and waits for the title
	static void startMidlet(File home) throws Exception {
		System.setProperty("user.home", home.getPath());
		// Clearing the static first means the wait below can only succeed on the instance this
		// call starts, not on one left by an earlier start.
		WrestleCanvas.mainMidlet = null;
		// The system class loader makes the MIDlet's classes the same ones this test refers to, so
		// statics such as WrestleCanvas.mainMidlet are shared. The JAD supplies app properties
		// such as score-url.
		org.microemu.app.Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "MainMidlet", "--propertiesjad", "wwd.jad"});
		// startApp's thread moves the canvas to screen 11 with enterScreen(11), so this wait
		// passes once that thread is done.
		waitFor("the title", 30, () -> WrestleCanvas.mainMidlet != null && WrestleCanvas.mainMidlet.canvas != null && WrestleCanvas.mainMidlet.canvas.screenState == 11);
		canvas = WrestleCanvas.mainMidlet.canvas;
	}

	static File home;

	@BeforeClass
	public static void start() throws Exception {
		// A new directory under target each run, so the record stores start empty.
		home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
		startMidlet(home);
	}

	static void waitForScreen(int screen) throws InterruptedException {
		// Also requires inputEnabled, so the assertion or key that follows meets a screen that
		// takes keys.
		waitFor("screen " + screen, 30, () -> canvas.screenState == screen && WrestleCanvas.inputEnabled);
	}

	// Runs the step on the phone's event thread, where the keys are handled, and waits for it
	static void onPhoneThread(Runnable step) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs the step after the events already queued, so even an empty step waits
		// for earlier keys to be handled.
		WrestleCanvas.mainMidlet.display.callSerially(() -> {
			step.run();
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	// Puts the key on the phone's event queue, as its keypad does, and waits until it is handled
	static void press(int key) throws InterruptedException {
		waitFor("input", 10, () -> WrestleCanvas.inputEnabled);
		DisplayAccess display = MIDletBridge.getMIDletAccess(WrestleCanvas.mainMidlet).getDisplayAccess();
		display.keyPressed(key);
		display.keyReleased(key);
		onPhoneThread(() -> {});
	}

	static void openMenuItem(int index) throws InterruptedException {
		// At most seven presses of '8', one full cycle of the menu. If the index is never reached,
		// or the menu is not showing, the asserts below fail.
		for (int item = 0; item < 7 && canvas.menuIndex != index; ++item) {
			press('8');
		}
		assertEquals(12, canvas.screenState);
		assertEquals(index, canvas.menuIndex);
		press(SELECT);
	}

	// Picks a fighter on the select screen and waits for the fight's clock to run
	static void startFight(int menuItem, int fighterIndex) throws InterruptedException {
		openMenuItem(menuItem);
		waitForScreen(70);
		// Keys are held back until menuOffsetY reaches 0.
		waitFor("the select panel", 10, () -> canvas.menuOffsetY == 0);
		// Each '6' moves one fighter to the right; startFight(0, 2) sends two, and the exhibition
		// test then expects selectedChar 3.
		for (int step = 0; step < fighterIndex; ++step) {
			press('6');
		}
		press(SELECT);
		waitForFightClock();
	}

	static void waitForFightClock() throws InterruptedException {
		waitFor("the fight", 40, () -> canvas.screenState == 90 && WrestleCanvas.frame > 112 && !WrestleCanvas.roundOver);
	}

	// Walks to the CPU and presses the key there until the condition holds
	static void pressNear(int key, Condition done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.holds()) {
			assertTrue("pressed " + (char) key + " long enough", System.currentTimeMillis() < end);
			// Beyond 40 pixels the player walks towards the CPU: player at 20 and CPU at 100 give
			// a gap of 80 and a '6'. A gap of -30 sends the key itself.
			int gap = WrestleCanvas.cpu.posX - WrestleCanvas.player.posX;
			press(Math.abs(gap) > 40 ? (gap > 0 ? '6' : '4') : key);
			Thread.sleep(100);
		}
	}

	static void landHit() throws InterruptedException {
		// Any change of health ends the loop, not only a drop.
		int health = WrestleCanvas.cpu.health;
		pressNear('2', () -> WrestleCanvas.cpu.health != health);
	}

	static void waitForRoundEnd() throws InterruptedException {
		waitFor("the round end", 30, () -> WrestleCanvas.roundOver && WrestleCanvas.roundPhase > 41);
	}

	// The CPU runs down the clock with more health
	static void loseRoundOnTime() throws InterruptedException {
		waitForFightClock();
		// roundTimer 1 lets the clock run out within moments, and health 10 leaves the player
		// behind, so playerWon must be false.
		WrestleCanvas.player.health = 10;
		WrestleCanvas.roundTimer = 1;
		waitForRoundEnd();
		assertFalse(WrestleCanvas.playerWon);
	}

	static void winRoundByKnockout() throws InterruptedException {
		waitForFightClock();
		// With health 1, any hit that lands is a knockout.
		WrestleCanvas.cpu.health = 1;
		landHit();
		waitForRoundEnd();
		assertTrue(WrestleCanvas.playerWon);
	}

	@Test
	public void test01StartUpShowsTheTitleThenTheMenu() throws Exception {
		// The loading screen's timer stops itself once this field is null, so this shows the
		// start-up finished with it.
		assertEquals(null, WrestleCanvas.mainMidlet.loader);
		assertTrue(WrestleCanvas.spriteData[4] == (byte) 0x89);
		press('1');
		waitForScreen(12);
		assertEquals("Exhibition", canvas.menuItems[canvas.menuIndex]);
	}

	@Test
	public void test02MenuCyclesAndWraps() throws Exception {
		// From item 0, '2' wraps to the last of the seven items and '8' wraps back. Seven presses
		// of -2 go once round to the start.
		press('2');
		assertEquals(6, canvas.menuIndex);
		press('8');
		assertEquals(0, canvas.menuIndex);
		for (int item = 0; item < 7; ++item) {
			press(-2);
		}
		assertEquals(0, canvas.menuIndex);
	}

	@Test
	public void test03SoundTurnsOffAndOn() throws Exception {
		// Selecting item 3 flips the sound without leaving the menu; -5 flips it back.
		openMenuItem(3);
		assertEquals("Sound Off", canvas.menuItems[3]);
		assertFalse(WrestleCanvas.sound.enabled);
		press(-5);
		assertEquals("Sound On", canvas.menuItems[3]);
		assertTrue(WrestleCanvas.sound.enabled);
	}

	@Test
	public void test04HelpScrollsAndAboutShowsCredits() throws Exception {
		openMenuItem(4);
		waitForScreen(41);
		// Each press scrolls 96 pixels: -96, -192, -288, and the fourth press stays at -288, the
		// limit. '2' then scrolls back up to -192.
		press('8');
		assertEquals(-96, WrestleCanvas.scrollOffset);
		press('8');
		press('8');
		press('8');
		assertEquals(-288, WrestleCanvas.scrollOffset);
		press('2');
		assertEquals(-192, WrestleCanvas.scrollOffset);
		press(RIGHT_SOFT);
		waitForScreen(12);
		openMenuItem(5);
		waitForScreen(42);
		assertEquals("Kestrel Games", canvas.helpLines[2]);
		press(RIGHT_SOFT);
		waitForScreen(12);
	}

	@Test
	public void test05ExhibitionIsBestOfThree() throws Exception {
		startFight(0, 2);
		assertEquals(3, WrestleCanvas.selectedChar);
		assertNotEquals(3, WrestleCanvas.opponentChar);
		// The fight starts with the CPU at 71, and one hit takes off 1.
		assertEquals(71, WrestleCanvas.cpu.health);
		landHit();
		assertEquals(70, WrestleCanvas.cpu.health);
		waitFor("power", 2, () -> WrestleCanvas.player.power >= 2);
		WrestleCanvas.cpu.health = 1;
		landHit();
		waitForRoundEnd();
		assertTrue(WrestleCanvas.playerWon);
		// The time bonus is ten times the clock left, so 45 left would give 450.
		assertEquals(WrestleCanvas.roundTimer * 10, canvas.roundStats[0]);
		assertEquals(canvas.roundStats[0] + canvas.roundStats[1] + canvas.roundStats[2], WrestleCanvas.totalScore);
		waitFor("round 2", 20, () -> WrestleCanvas.roundIndex == 2);
		loseRoundOnTime();
		waitFor("round 3", 20, () -> WrestleCanvas.roundIndex == 3);
		winRoundByKnockout();
		waitForScreen(12);
	}

	@Test
	public void test05SpecialMoveAndCounterNeedPower() throws Exception {
		startFight(0, 3);
		// At power 34 the special never starts (state 7); at 35 it does and uses up all the power.
		WrestleCanvas.player.power = 34;
		for (int tries = 0; tries < 20; ++tries) {
			press('8');
			assertNotEquals(7, WrestleCanvas.player.state);
			Thread.sleep(100);
		}
		// A CPU hit as the special starts breaks it off, so it is fired again until its damage shows
		int health = WrestleCanvas.cpu.health;
		// Stops once the CPU has lost more than 5 health, after at most five tries.
		for (int tries = 0; WrestleCanvas.cpu.health >= health - 5; ++tries) {
			assertTrue("the special's damage", tries < 5);
			WrestleCanvas.player.power = 35;
			pressNear('8', () -> WrestleCanvas.player.state == 7);
			assertEquals(0, WrestleCanvas.player.power);
			waitFor("the special's end", 20, () -> WrestleCanvas.player.state != 7);
		}
		// The counter key is pressed while a hit holds the player, between two ticks of the fight
		WrestleCanvas.player.power = 10;
		int[] counter = {-1, -1};
		waitFor("a hit on the player", 30, () -> {
			// The check and the key run together on the event thread, so the fight cannot move on
			// between them. counter stays at -1 until a hit on the player is caught.
			onPhoneThread(() -> {
				if (WrestleCanvas.player.state == 3) {
					int power = WrestleCanvas.player.power;
					canvas.keyPressed('9');
					counter[0] = WrestleCanvas.player.state;
					counter[1] = power - WrestleCanvas.player.power;
					canvas.keyReleased('9');
				}
			});
			return counter[0] >= 0;
		});
		assertEquals(12, counter[0]);
		// The counter puts the player in state 12 and costs 5 of the 10 power.
		assertEquals(5, counter[1]);
		// The left soft key pauses the fight and the right soft key then leaves it.
		press(LEFT_SOFT);
		press(RIGHT_SOFT);
		waitForScreen(12);
	}

	@Test
	public void test06PauseResumesAndLeaves() throws Exception {
		startFight(0, 0);
		press(LEFT_SOFT);
		assertTrue(canvas.paused);
		int frame = WrestleCanvas.frame;
		Thread.sleep(300);
		// The frame count stands still for 300 ms while paused.
		assertEquals(frame, WrestleCanvas.frame);
		press(SELECT);
		waitFor("the resume", 5, () -> !canvas.paused);
		waitFor("the clock", 5, () -> WrestleCanvas.frame > frame);
		press(SELECT);
		press(RIGHT_SOFT);
		waitForScreen(12);
	}

	@Test
	public void test07TournamentGoesOnAfterAWinAndEndsOnALoss() throws Exception {
		startFight(1, 0);
		// The tournament starts against opponent 2 and moves on to opponent 3 after the first win.
		assertEquals(2, WrestleCanvas.opponentChar);
		winRoundByKnockout();
		winRoundByKnockout();
		waitFor("the next match", 20, () -> WrestleCanvas.matchNumber == 2);
		assertEquals(3, WrestleCanvas.opponentChar);
		int score = WrestleCanvas.totalScore;
		loseRoundOnTime();
		loseRoundOnTime();
		waitForScreen(50);
		// The fresh home holds no higher score, so the tournament's score is both the latest and
		// the highest saved.
		assertEquals(score, canvas.scores.values[1]);
		assertEquals(score, canvas.scores.values[0]);
		press(RIGHT_SOFT);
		waitForScreen(12);
	}

	@Test
	public void test08ExitEndsTheMidletAndScoresStayForTheNextStart() throws Exception {
		int score = canvas.scores.values[1];
		WrestleCanvas old = canvas;
		openMenuItem(6);
		waitForScreen(20);
		waitFor("the end", 10, () -> WrestleCanvas.frame > 61);
		int frame = WrestleCanvas.frame;
		Thread.sleep(500);
		// An unchanged frame count over 500 ms shows the canvas timer stopped, since destroyApp
		// cancels it.
		assertEquals(frame, WrestleCanvas.frame);
		// Restarting on the same home reopens the record store, so the high-score screen shows the
		// scores saved before the exit.
		startMidlet(home);
		assertTrue(canvas != old);
		press('1');
		waitForScreen(12);
		openMenuItem(2);
		waitForScreen(50);
		assertEquals(score, canvas.scores.values[0]);
		assertEquals(score, canvas.scores.values[1]);
		press(RIGHT_SOFT);
		waitForScreen(12);
	}

	// Starts the score server stand-in on the port the JAD names
	static Process startScoreServer() throws Exception {
		// The java launcher runs the single source file directly.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java").redirectErrorStream(true).start();
		// The server prints its first line only after it starts listening, so reading it keeps
		// requests from arriving before the port is open.
		assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("score server"));
		return server;
	}

	// From the menu: High Score, the left soft key, then a command of the name entry
	static void online(String name, int score, boolean submit) throws InterruptedException {
		MainMidlet midlet = WrestleCanvas.mainMidlet;
		openMenuItem(2);
		waitForScreen(50);
		press(LEFT_SOFT);
		waitFor("the name entry", 5, () -> midlet.display.getCurrent() == midlet.nameEntry);
		midlet.nameEntry.setString(name);
		// commandAction sends scores.values[1] as the score, so setting it here picks what the
		// server receives.
		canvas.scores.values[1] = score;
		Command command = submit ? midlet.submitCommand : midlet.rankingCommand;
		// Called directly, in place of choosing the command on the TextBox.
		midlet.commandAction(command, midlet.nameEntry);
		waitFor("the canvas", 5, () -> midlet.display.getCurrent() == canvas);
		waitForScreen(submit ? 94 : 50);
	}

	@Test
	public void test09SubmitTellsEachPlayerTheRank() throws Exception {
		Process server = startScoreServer();
		try {
			online("Ann", 900, true);
			assertEquals("Your score 900 ranks 1 of 1.", canvas.statusText);
			assertEquals("Ann", WrestleCanvas.mainMidlet.playerName);
			press('0');
			waitForScreen(12);
			// The space in the name is percent-encoded by ScoreClient and decoded by the server.
			// 700 sits below Ann's 900, so it ranks 2 of 2.
			online("Bob Lee", 700, true);
			assertEquals("Your score 700 ranks 2 of 2.", canvas.statusText);
			press('0');
			waitForScreen(12);
		} finally {
			server.destroy();
			server.waitFor();
		}
		// With the server stopped, the request fails.
		online("Cy", 800, true);
		assertEquals("Connection error...", canvas.statusText);
		// An address of over 24 characters with no space is drawn below the message, split at its '@'
		Field jad = org.microemu.app.Common.class.getDeclaredField("jad");
		jad.setAccessible(true);
		((Manifest) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes().putValue("email", "wrestling.world.player@kestrelgames.example");
		// Clears the screen buffer, paints, then counts pixels with a blue value above 128 in the
		// 30-pixel band from y 108. The text is drawn at 245, so any count above zero shows
		// something was drawn there.
		int[] lit = {0};
		onPhoneThread(() -> {
			WrestleCanvas.screenGraphics.setColor(0, 0, 0);
			WrestleCanvas.screenGraphics.fillRect(0, 0, 176, 204);
			canvas.paint(Image.createImage(176, 204).getGraphics());
			int[] pixels = new int[176 * 30];
			WrestleCanvas.screenBuffer.getRGB(pixels, 0, 176, 0, 108, 176, 30);
			for (int pixel : pixels) {
				lit[0] += (pixel & 0xff) > 128 ? 1 : 0;
			}
		});
		assertTrue(lit[0] > 0);
		press('0');
		waitForScreen(12);
	}

	@Test
	public void test10RankingBringsTheServersHighestScore() throws Exception {
		Process server = startScoreServer();
		try {
			online("Ann", 900, true);
			press('0');
			waitForScreen(12);
			// Lowers the local highest score so the ranking has to raise it to the server's 900.
			canvas.scores.values[0] = 100;
			online("Bob", 300, false);
			assertFalse(canvas.connectError);
			assertEquals(900, canvas.scores.values[0]);
			assertEquals("Player", canvas.scoreTable[3][0]);
			press(RIGHT_SOFT);
			waitForScreen(12);
		} finally {
			server.destroy();
			server.waitFor();
		}
		online("Bob", 300, false);
		// With no server, the ranking sets connectError. '0' clears it, and the canvas shows the
		// table held in the record store again.
		assertTrue(canvas.connectError);
		press('0');
		assertFalse(canvas.connectError);
		assertTrue(canvas.scoreTable == canvas.scores.scoreTable);
		press(RIGHT_SOFT);
		waitForScreen(12);
	}
}
