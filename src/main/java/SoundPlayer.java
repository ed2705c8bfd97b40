import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds: id 0 is the menu music, 1 the fight start and 2 a hit. A phone that cannot
 * play them leaves the game silent.
 */
public final class SoundPlayer {
	private static final String[] FILES = {"/menu.mid", "/fight.mid", "/hit.mid"};
	public boolean enabled = true;
	private final Player[] players = new Player[3];

	public SoundPlayer() {
		for (int id = 0; id < 3; ++id) {
			try {
				players[id] = Manager.createPlayer(getClass().getResourceAsStream(FILES[id]), "audio/midi");
				players[id].prefetch();
			} catch (Exception ex) {
				System.out.println("sound " + id + ": " + ex.getMessage());
			}
		}

	}

	public final void play(int id, int loops) {
		if (enabled && players[id] != null) {
			try {
				players[id].setLoopCount(loops);
				players[id].setMediaTime(0L);
				players[id].start();
			} catch (Exception ex) {
			}
		}

	}

	public final void stop(int id) {
		if (players[id] != null) {
			try {
				players[id].stop();
			} catch (Exception ex) {
			}
		}

	}
}
