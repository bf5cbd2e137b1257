package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.roguelikedevelopment.dweller.j2me.GameMidlet;
import org.roguelikedevelopment.dweller.j2me.Graphics;

/**
 * Runs the game's MIDlet in the emulator inside the test JVM, once, with memory record stores,
 * and plays it through key presses on the emulator's event thread.
 */
final class Emulator {

	private static GameMidlet midlet;

	private Emulator() {
	}

	static synchronized GameMidlet midlet() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", GameMidlet.class.getName(),
				"--propertiesjad", "target/dungeon.jad" });
			for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet); i++) {
				Thread.sleep(50);
			}
			midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
			sync();
		}
		return midlet;
	}

	static Game game() throws Exception {
		midlet();
		return Game.getInstance();
	}

	/** Waits until the emulator's event thread has done what was queued before. */
	static void sync() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
	}

	/** Runs the code on the event thread and waits for it. */
	static void onEventThread(final Runnable code) throws Exception {
		final Exception[] failure = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet()).callSerially(new Runnable() {
			public void run() {
				try {
					code.run();
				} catch (RuntimeException e) {
					failure[0] = e;
				}
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * Presses the key on the game screen once no page of messages is waiting to be shown.
	 */
	static void press(int key) throws Exception {
		Game game = Game.getInstance();
		while (game.getCurrentScreen() == game.getGameScreen() && !game.getPlayer().getMessageLog().isEmpty()) {
			pressKey(-5);
		}
		pressKey(key);
	}

	/** Presses the key and paints the screen, as the phone does after each key. */
	static void pressKey(int key) throws Exception {
		MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyReleased(key);
		onEventThread(new Runnable() {
			public void run() {
				Game game = Game.getInstance();
				Image image = Image.createImage(176, 220);
				game.getCurrentScreen().draw(new Graphics(image.getGraphics(), game.getPlatform().getCanvas()));
			}
		});
	}

	/** Starts the game anew on the same device, as a first start: nothing kept. */
	static Game restart() throws Exception {
		midlet();
		onEventThread(new Runnable() {
			public void run() {
				try {
					String[] stores = RecordStore.listRecordStores();
					for (int i = 0; stores != null && i < stores.length; i++) {
						RecordStore.deleteRecordStore(stores[i]);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				startGame();
			}
		});
		return Game.getInstance();
	}

	/**
	 * Starts anew with English chosen and a new game of the index-th class.
	 */
	static Game play(final int playerClass) throws Exception {
		final Game game = restart();
		onEventThread(new Runnable() {
			public void run() {
				try {
					game.loadLanguage("en");
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
				game.getSettings().setValue("DEFAULTLANGUAGE", "en");
				game.newGame(ClassData.getTemplate(0, playerClass));
			}
		});
		return game;
	}

	/**
	 * Makes the level a walled room from (1, 1) to (10, 8) with only the player in it, at (5, 5).
	 */
	static void arena(final Game game) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				Level level = game.getLevel();
				Player player = game.getPlayer();
				level.reset();
				level.fillArea(0, 0, 42, 20, (byte) 2);
				level.fillArea(1, 1, 10, 8, (byte) 1);
				level.placeCreature(player, (byte) 5, (byte) 5);
				player.lookForNewEncounter(level);
				player.getMessageLog().removeAllElements();
			}
		});
	}

	/** Puts a new monster of the template, awake, at (x, y). */
	static Monster monster(final Game game, final String name, final int x, final int y) throws Exception {
		final Monster[] made = new Monster[1];
		onEventThread(new Runnable() {
			public void run() {
				made[0] = new Monster(template(name));
				game.getLevel().placeCreature(made[0], (byte) x, (byte) y);
			}
		});
		return made[0];
	}

	/** Starts the game again with what was kept, as the next start of the phone's game. */
	static Game startAgain() throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				startGame();
			}
		});
		return Game.getInstance();
	}

	/** Makes the MIDlet's game anew, as its start does. */
	private static void startGame() {
		Game game = new Game(midlet);
		try {
			java.lang.reflect.Field field = GameMidlet.class.getDeclaredField("game");
			field.setAccessible(true);
			field.set(midlet, game);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		midlet.getCanvas().setGame(game);
		game.start();
	}

	/** The template of that singular name. */
	static CreatureTemplate template(String name) {
		for (int i = 0; ; i++) {
			if (StringUtil.substitute(ClassData.getTemplate(i).lines[0], "@", "", "").equals(name)) {
				return ClassData.getTemplate(i);
			}
		}
	}

	/** The player's newest message. */
	static String lastMessage(Player player) {
		return (String) player.getRecentMessages().firstElement();
	}

	/** The lines of a dialog, read by highlighting each in turn. */
	static Vector lines(Dialog dialog) {
		Vector lines = new Vector();
		int selected = dialog.getSelectedIndex();
		for (int i = 0; ; i++) {
			dialog.select(i);
			if (dialog.getSelectedOption() == null) {
				break;
			}
			lines.addElement(dialog.getSelectedOption());
		}
		dialog.select(selected);
		return lines;
	}
}
