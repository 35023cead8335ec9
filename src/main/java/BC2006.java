/*
 * Builds the game screen and its Exit command once, then starts the game on every startApp call,
 * including resumes after a pause; Exit stops the game before telling the platform the MIDlet is
 * finished.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BC2006 extends MIDlet implements CommandListener {

	private BoxingGameScreen game;

	public void startApp() {
		// The platform can call startApp again after pauseApp, so the screen is built only on the
		// first call.
		if (game == null) {
			game = new BoxingGameScreen(this, Display.getDisplay(this));
			Command exitCommand = new Command("Exit", Command.EXIT, 0);
			game.addCommand(exitCommand);
			game.setCommandListener(this);
		}
		game.startGame();
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		game.stop();
	}

	public void commandAction(Command c, Displayable s) {
		if (c.getCommandType() == Command.EXIT) {
			// notifyDestroyed does not call destroyApp itself, so the game is stopped here first.
			destroyApp(true);
			notifyDestroyed();
		}
	}

}
