import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the loading screen while the canvas starts up on a
 * thread of its own.
 */
public final class MainMidlet extends MIDlet implements CommandListener {
	public Display display;
	public WrestleCanvas canvas;
	public LoadingScreen loader;
	// The score and name sent to the score server
	public int scoreValue;
	public String playerName = "";
	// Asks for the player's name before the online scores
	public TextBox nameEntry;
	public Command submitCommand = new Command("Submit", Command.OK, 1);
	public Command rankingCommand = new Command("Ranking", Command.SCREEN, 2);
	public Command backCommand = new Command("Back", Command.BACK, 1);

	public final void startApp() {
		if (canvas != null) {
			display.setCurrent(canvas);
			return;
		}

		display = Display.getDisplay(this);
		canvas = new WrestleCanvas(this);
		loader = new LoadingScreen();
		display.setCurrent(loader);
		(new Thread() {
			public final void run() {
				canvas.enterScreen(11);
			}
		}).start();
	}

	public final void showNameEntry() {
		if (nameEntry == null) {
			nameEntry = new TextBox("Your name", playerName, 16, TextField.ANY);
			nameEntry.addCommand(submitCommand);
			nameEntry.addCommand(rankingCommand);
			nameEntry.addCommand(backCommand);
			nameEntry.setCommandListener(this);
		}

		display.setCurrent(nameEntry);
	}

	public final void commandAction(Command command, Displayable displayable) {
		display.setCurrent(canvas);
		if (command == submitCommand) {
			playerName = nameEntry.getString();
			scoreValue = canvas.scores.values[1];
			canvas.startTransition(94);
		} else if (command == rankingCommand) {
			canvas.startTransition(93);
		}

	}

	public final void pauseApp() {
	}

	// Stops the canvas timer, which would otherwise end the MIDlet again on every tick
	public final void destroyApp(boolean unconditional) {
		canvas.timer.cancel();
	}
}
