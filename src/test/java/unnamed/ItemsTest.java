/*
 * Drives a fresh game through emulated key presses to check picking up, dropping, equipping, using
 * and inspecting items. The helpers share one pattern: put places a new item from a named template
 * on the map, carried finds the pack's item of that template (null when there is none), and act
 * opens the inventory, chooses the item's line and then an action. Most tests call Emulator.arena
 * first, and the starting packs decide several expected numbers, such as the two rations the first
 * class carries.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * Carrying, equipping, using and looking at items, through the inventory screen: i the inventory,
 * g pick up, f fire, fire (-5) selects, the arrows move the cursor.
 */
public class ItemsTest {

	/**
	 * The coordinates are cast to byte, so they must fit in a byte; the item is returned so a
	 * caller can set its stack size with setEnergy.
	 */
	static Item put(Game game, String name, int x, int y) {
		Item item = new Item(Emulator.template(name), true);
		game.getLevel().placeItem(item, (byte) x, (byte) y);
		return item;
	}

	/**
	 * The lookup is by template number, so only an item of that template is found; tests treat a
	 * null result as "not carried".
	 */
	private static Item carried(Player player, String name) {
		return player.getInventory().findByTemplate(Emulator.template(name).templateNumber);
	}

	/** Opens the inventory, chooses the item and the action. */
	private static void act(Game game, Item item, String action) throws Exception {
		Emulator.press('i');
		// Equipped items are listed with a leading "*" (see the long sword check below), so the
		// label chosen here has to carry the same prefix to match the inventory line.
		StartTest.choose(game, (game.getPlayer().isEquipped(item) ? "*" : "") + BaseScreen.describeItem(item));
		StartTest.choose(game, action);
	}

	@Test
	public void itemsAndStacksArePickedUpAndListedAndAFullPackRefuses() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Player player = game.getPlayer();
		put(game, "dagger", 5, 5);
		Item rations = put(game, "ration", 6, 5);
		// Energy serves as the stack size: picking up these 3 gives 5, so the pack already held 2
		// rations of the same kind and the stacks merge.
		rations.setEnergy(3);
		// The player stands on the dagger, so the first 'g' takes it; '6' steps east onto the
		// rations for the second 'g'.
		Emulator.press('g');
		Emulator.press('6');
		Emulator.press('g');
		assertEquals(5, carried(player, "ration").getEnergy());
		assertEquals("You pick up 3 rations.", Emulator.lastMessage(player));
		Emulator.press('i');
		Vector lines = Emulator.lines((Dialog) game.getCurrentScreen());
		assertTrue(lines.toString(), lines.contains(BaseScreen.describeItem(carried(player, "dagger"))));
		assertTrue(lines.contains("*" + BaseScreen.describeItem(carried(player, "long sword"))));
		// -6 closes the inventory dialog and returns to the map.
		Emulator.press(-6);

		// Each pass turns (6, 4) into tile 18 and opens it northward; opening it may leave an item
		// or nothing, so the loop repeats, at most 50 times, until an item lies there.
		for (int i = 0; i < 50 && game.getLevel().getItemAt(6, 4) == null; i++) {
			game.getLevel().setTile(6, 4, (byte) 18);
			Emulator.press('0');
			Emulator.press('2');
		}
		// '2' steps toward smaller y, onto (6, 4), as the row check confirms.
		Emulator.press('2');
		assertEquals(4, player.getGridY());
		Emulator.press('g');
		// By now the pack may already be full, so either the item was taken or the refusal message
		// was shown.
		assertTrue(game.getLevel().getItemAt(6, 4) == null || Emulator.lastMessage(player).equals("You cannot carry any more."));
		Emulator.press('8');

		// A stack of ten chain mail is refused whole; the assertSame shows the very same object
		// stays on the floor rather than a split part of it.
		Item mail = put(game, "chain mail", 6, 5);
		mail.setEnergy(10);
		Emulator.press('g');
		assertEquals("You cannot carry any more.", Emulator.lastMessage(player));
		assertSame(mail, game.getLevel().getItemAt(6, 5));
	}

	@Test
	public void oneItemOrTheWholeStackIsDropped() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Player player = game.getPlayer();
		Item rations = carried(player, "ration");
		// Of the 2 rations, "Drop one" leaves 1 in the pack and a one-item stack under the player
		// at (5, 5).
		act(game, rations, "Drop one");
		assertEquals(1, rations.getEnergy());
		assertEquals(1, game.getLevel().getItemAt(5, 5).getEnergy());
		// Stepping east gives the arrows an empty cell, because a cell holds only one item.
		Emulator.press('6');
		Item arrows = carried(player, "arrow");
		int count = arrows.getEnergy();
		act(game, arrows, "Drop all");
		assertNull(carried(player, "arrow"));
		// The arrows were equipped in slot 9, so dropping the whole stack also empties that slot.
		assertNull(player.getEquippedItem(9));
		assertEquals(count, game.getLevel().getItemAt(6, 5).getEnergy());
	}

	@Test
	public void weaponsAndArmourChangeTheStatsOnTheSheetAndAShieldDoesNotGoWithATwoHander() throws Exception {
		Game game = Emulator.play(0);
		Player player = game.getPlayer();
		int attack = player.getAttack().getValue();
		int defense = player.getDefense().getValue();
		Item sword = carried(player, "long sword");
		Item armour = carried(player, "leather armour");
		// Taking both off must lower each stat by exactly the item's own value, with nothing else
		// changing it.
		act(game, sword, "Take off");
		act(game, armour, "Take off");
		assertEquals(attack - sword.getAttack().getValue(), player.getAttack().getValue());
		assertEquals(defense - armour.getDefense().getValue(), player.getDefense().getValue());
		// '@' opens the character sheet, which must already show the lowered attack.
		Emulator.press('@');
		assertTrue(Emulator.lines((Dialog) game.getCurrentScreen()).contains("Attack: " + player.getAttack().getValue()));
		Emulator.press(-6);
		act(game, sword, "Use or equip");
		act(game, armour, "Use or equip");
		assertEquals(attack, player.getAttack().getValue());
		assertEquals(defense, player.getDefense().getValue());

		// The axe is put straight into the pack instead of being found on the map.
		Item axe = new Item(Emulator.template("battle axe"), true);
		player.addToInventory(axe);
		act(game, axe, "Use or equip");
		assertSame(axe, player.getWeapon());
		// Equipping the axe takes the shield off slot 1 by itself, with its own message, and then
		// refuses to put the shield back.
		assertNull(player.getEquippedItem(1));
		assertTrue(player.getRecentMessages().contains("You take off the small shield."));
		act(game, carried(player, "small shield"), "Use or equip");
		assertEquals("You cannot use a shield with the battle axe.", Emulator.lastMessage(player));
		assertNull(player.getEquippedItem(1));
	}

	@Test
	public void foodPotionsScrollsWandsMissilesAndEnchantmentAreUsed() throws Exception {
		Game game = Emulator.play(1);
		Emulator.arena(game);
		Player mage = game.getPlayer();
		// Hit points are lowered by hand so that eating and healing have room to raise them.
		mage.getHitPoints().value = 5;
		act(game, carried(mage, "ration"), "Use or equip");
		assertTrue(mage.getRecentMessages().contains("You eat the ration."));
		assertNull(carried(mage, "ration"));
		int hp = mage.getHitPoints().getValue();
		act(game, carried(mage, "potion of healing"), "Use or equip");
		// The potion asks for one more confirmation, given with -5, before it takes effect;
		// afterwards one potion is left in its stack.
		Emulator.press(-5);
		assertTrue(mage.getRecentMessages().toString() + hp, mage.getHitPoints().getValue() > hp);
		assertEquals(1, carried(mage, "potion of healing").getEnergy());

		Item dagger = carried(mage, "dagger");
		act(game, carried(mage, "scroll of enchantment"), "Use or equip");
		// The scroll opens a second list to pick its target, where the dagger is chosen by its
		// label.
		StartTest.choose(game, BaseScreen.describeItem(dagger));
		assertTrue(mage.getRecentMessages().toString(), mage.getRecentMessages().contains("The dagger glows brightly."));
		assertTrue(dagger.getAttack().getValue() >= dagger.getAttack().getMax());
		assertNull(carried(mage, "scroll of enchantment"));

		// The rat is three cells east of the mage, and its 100 hit points keep it alive through
		// the bolt so the damage can be seen.
		Monster rat = Emulator.monster(game, "rat", 8, 5);
		rat.getHitPoints().set(100);
		Item wand = carried(mage, "wand of fire");
		int charges = wand.getCharges();
		act(game, wand, "Use or equip");
		// Three presses of '6' move the aim east over the rat and -5 fires; one charge is spent
		// whether the rat is hurt or resists.
		Emulator.press('6');
		Emulator.press('6');
		Emulator.press('6');
		Emulator.press(-5);
		assertEquals(charges - 1, wand.getCharges());
		assertTrue(rat.getHitPoints().getValue() < 100 || mage.getRecentMessages().toString().indexOf("resists") > 0);
		// With the charges at zero the wand is not fired, and the message shows the charge count
		// in the wand's name.
		wand.getChargeValue().set(0);
		act(game, wand, "Use or equip");
		assertEquals("The wand of fire [0] has no charges left.", Emulator.lastMessage(mage));

		Game warriorGame = Emulator.play(0);
		Emulator.arena(warriorGame);
		Player warrior = warriorGame.getPlayer();
		Monster target = Emulator.monster(warriorGame, "ogre", 8, 5);
		target.getHitPoints().set(100);
		int arrows = carried(warrior, "arrow").getEnergy();
		// 'f' fires the ready missiles; the three '6' presses aim at the ogre and -5 lets go.
		Emulator.press('f');
		for (int i = 0; i < 3; i++) {
			Emulator.press('6');
		}
		// The time is read before the shot to prove that firing spends game time.
		long time = warriorGame.getTime();
		Emulator.press(-5);
		assertEquals(arrows - 1, carried(warrior, "arrow").getEnergy());
		assertTrue(warriorGame.getTime() > time);
		// Without the bow the arrows stay equipped, hence the "*" on their line, but their action
		// list loses "Fire" and 'f' reports nothing ready.
		act(warriorGame, carried(warrior, "bow"), "Take off");
		Emulator.press('i');
		StartTest.choose(warriorGame, "*" + BaseScreen.describeItem(carried(warrior, "arrow")));
		assertFalse(Emulator.lines((Dialog) warriorGame.getCurrentScreen()).contains("Fire"));
		Emulator.press(-6);
		Emulator.press('f');
		assertEquals("You have nothing ready to fire.", Emulator.lastMessage(warrior));
	}

	@Test
	public void detailsDescribeACarriedItemAndGoldIsCounted() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Player player = game.getPlayer();
		act(game, carried(player, "long sword"), "Details");
		Vector lines = Emulator.lines((Dialog) game.getCurrentScreen());
		assertTrue(lines.toString(), ((String) lines.firstElement()).startsWith("A heavy sword. This is the long sword of"));
		assertTrue(lines.contains("Attack: 5 (0)"));
		assertTrue(lines.contains("Weight: 6"));
		assertTrue(lines.contains("Value: 30 gold"));
		// The first -6 only leaves the details back to the action list; the second closes that
		// too.
		Emulator.press(-6);
		assertTrue(game.getCurrentScreen() instanceof ItemActionScreen);
		Emulator.press(-6);

		// The 5 gold added here and the 15 coins picked up give 20, both on the status text and on
		// the sheet.
		player.addGold(5);
		put(game, "gold coin", 6, 5).setEnergy(15);
		Emulator.press('6');
		Emulator.press('g');
		assertEquals("{i:15}20 gold", game.getGameScreen().getGoldText());
		Emulator.press('@');
		assertTrue(Emulator.lines((Dialog) game.getCurrentScreen()).contains("Gold: 20"));
	}
}
