package org.roguelikedevelopment.dweller.j2me;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.Log;
import unnamed.Platform;

/**
 * The MIDlet: it makes the game and shows its canvas, runs the overlays ten times a second and
 * keeps the game when paused or ended. Debug tools show when the application property
 * "Debug" (or the system property "debug") is "true".
 */
public class GameMidlet extends MIDlet implements Platform {

	private J2ME canvas;
	private Game game;
	private Timer timer;

	protected void startApp() {
		if (this.game == null) {
			Log.enabled = isDebugEnabled();
			this.canvas = new J2ME();
			this.game = new Game(this);
			this.canvas.setGame(this.game);
			this.game.start();
		}
		Display.getDisplay(this).setCurrent(this.canvas);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			public void run() {
				Display.getDisplay(GameMidlet.this).callSerially(new Runnable() {
					public void run() {
						GameMidlet.this.game.update();
					}
				});
			}
		}, 100, 100);
	}

	protected void pauseApp() {
		this.timer.cancel();
		this.game.saveGame();
	}

	protected void destroyApp(boolean unconditional) {
		if (this.timer != null) {
			this.timer.cancel();
		}
		if (this.game != null) {
			this.game.saveGame();
		}
	}

	public J2ME getCanvas() {
		return this.canvas;
	}

	public String getVersion() {
		return getAppProperty("MIDlet-Version");
	}

	public boolean isDebugEnabled() {
		return "true".equals(getAppProperty("Debug")) || "true".equals(System.getProperty("debug"));
	}

	public boolean openUrl(String url) {
		try {
			// true means the application must end before the link is opened, which it does not
			platformRequest(url);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
