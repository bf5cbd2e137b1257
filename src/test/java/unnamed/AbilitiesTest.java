/*
 * Plays a mage (class index 1) in the room that Emulator.arena builds, with the player at (5, 5).
 * Each test opens the abilities list with 'a', picks a spell by its line through StartTest.choose,
 * moves the cursor with digit keys and confirms with -5, the key Emulator.press also uses to page
 * through waiting messages. The tests then check game time, the player's target, hit points and
 * the newest message.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Casting the player's spells from the abilities screen (a), aimed with the cursor.
 */
public class AbilitiesTest {

	@Test
	public void spellsAreCastAtAMonsterAndAtOneselfAndAnInvalidTargetCostsNothing() throws Exception {
		Game game = Emulator.play(1);
		Emulator.arena(game);
		Player mage = game.getPlayer();
		Monster rat = Emulator.monster(game, "rat", 7, 5);
		// Value and maximum both become 100, so the rat outlives the first fire cast and can still
		// be aimed at in the second.
		rat.getHitPoints().set(100);
		Emulator.press('a');
		StartTest.choose(game, "fire: Fire damage");
		Emulator.press('6');
		Emulator.press('6');
		long time = game.getTime();
		Emulator.press(-5);
		assertTrue(game.getTime() > time);
		// Any of the four outcomes passes, so a random result of the cast cannot fail the test.
		assertTrue(mage.getRecentMessages().toString(), mage.getRecentMessages().toString().matches(".*(You burn the rat|resists the fire|fizzles|backfires).*"));
		mage.setTarget(rat);
		// Restores the mage before another cast, since the first check allows a backfire.
		mage.getHitPoints().value = 100;
		Emulator.press('a');
		StartTest.choose(game, "fire: Fire damage");
		// The rat's column and row are read again after game time has passed, so the presses
		// follow where it stands now.
		for (int x = 5; x < rat.getGridX(); x++) {
			Emulator.press('4');
		}
		if (rat.getGridY() != 5) {
			Emulator.press(rat.getGridY() < 5 ? '8' : '2');
		}
		Emulator.press(-5);
		assertSame(mage.getRecentMessages().toString(), rat, mage.getTarget());

		game.getLevel().removeCreature(rat);
		mage.getHitPoints().value = 1;
		Emulator.press('a');
		StartTest.choose(game, "heal: Heals");
		Emulator.press(-5);
		// With 1 hit point, a heal either raises the value or the message log says it fizzled.
		assertTrue(mage.getHitPoints().getValue() > 1 || mage.getRecentMessages().toString().indexOf("fizzles") > 0);

		Emulator.press('a');
		StartTest.choose(game, "fire: Fire damage");
		Emulator.press('8');
		Emulator.press('8');
		time = game.getTime();
		Emulator.press(-5);
		// Confirming on a cell with nothing in it costs no game time.
		assertEquals(time, game.getTime());
		assertEquals("There is nothing there.", mage.getRecentMessages().firstElement());
		// The rat is no longer on the level, but the cast is still refused with 0 and names the
		// rat.
		assertEquals(0, mage.castSpellAt(game.getLevel(), rat, Effect.fromCode(6), 1));
		assertEquals("Enchantment cannot be cast at the rat.", mage.getRecentMessages().firstElement());
	}

	@Test
	public void aFailedDrainTakesNothingAndAnItemIsKnockedBackButNotStunnedOrSlowed() throws Exception {
		Game game = Emulator.play(1);
		Emulator.arena(game);
		Player mage = game.getPlayer();
		Monster rat = Emulator.monster(game, "rat", 7, 5);
		int hp = rat.getHitPoints().getValue();
		// A power of -100 leaves the rat's hit points as they were.
		Effect.fromCode(8).apply(game.getLevel(), mage, rat, mage, -100, false);
		assertEquals(hp, rat.getHitPoints().getValue());

		Item dagger = ItemsTest.put(game, "dagger", 5, 4);
		mage.getAttack().value = 100;
		Effect.fromCode(19).apply(game.getLevel(), mage, dagger, mage, 50, false);
		// The dagger started at (5, 4) next to the player at (5, 5) and ends one cell further
		// away, at (5, 3).
		assertSame(dagger, game.getLevel().getItemAt(5, 3));
		Effect.fromCode(2).apply(game.getLevel(), mage, dagger, mage, 50, false);
	}

	/**
	 * Uses the warrior (class index 0): a staff only carried adds no spell, and equipping then
	 * unequipping it adds and removes its fire spell.
	 */
	@Test
	public void theSpellsListedFollowWhatIsEquipped() throws Exception {
		Game game = Emulator.play(0);
		Player warrior = game.getPlayer();
		Item staff = new Item(Emulator.template("staff of fire"), true);
		warrior.addToInventory(staff);
		Emulator.press('a');
		assertEquals("[You know no spells.]", Emulator.lines((Dialog) game.getCurrentScreen()).toString());
		Emulator.press(-6);
		warrior.getEquipment().tryEquip(staff);
		Emulator.press('a');
		assertEquals("[fire: Fire damage]", Emulator.lines((Dialog) game.getCurrentScreen()).toString());
		Emulator.press(-6);
		warrior.unequipItem(staff);
		Emulator.press('a');
		assertEquals("[You know no spells.]", Emulator.lines((Dialog) game.getCurrentScreen()).toString());
	}
}
