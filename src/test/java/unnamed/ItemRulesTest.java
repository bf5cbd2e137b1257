/*
 * Builds items by template name and checks inventory stacking and splitting, the equipment slot
 * each item type takes, and the stats and spells an equipped item gives and takes back. It also
 * checks wand charges and a save and load round trip of a player with all that they carry.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The rules items rest on: stacks, slots, the stats they give, charges, and keeping them.
 */
public class ItemRulesTest {

	/**
	 * The name must equal a template's first line with its @ marks removed.
	 */
	private static Item make(String name) {
		return new Item(Emulator.template(name), true);
	}

	@Test
	public void likeItemsStackAndASplitTakesOffTheStack() throws Exception {
		Game game = Emulator.play(0);
		Inventory inventory = new Inventory(game.getPlayer());
		// A ration's energy serves as its stack count here: 2 and 3 join into one stack of 5, and
		// addItem returns the stack the new item went into.
		Item rations = make("ration");
		rations.setEnergy(2);
		assertSame(rations, inventory.addItem(rations));
		Item more = make("ration");
		more.setEnergy(3);
		assertSame(rations, inventory.addItem(more));
		assertEquals(5, rations.getEnergy());
		Item dagger = make("dagger");
		assertSame(dagger, inventory.addItem(dagger));
		// A second dagger does not join the first one.
		assertNotSame(dagger, inventory.addItem(make("dagger")));
		// Splitting 2 off the 5 gives a new item of 2 and leaves 3; splitting off all 3 takes the
		// original out of the inventory.
		Item two = inventory.splitItem(rations, 2);
		assertEquals(2, two.getEnergy());
		assertEquals(3, rations.getEnergy());
		assertTrue(two.canStackWith(rations));
		Item rest = inventory.splitItem(rations, 3);
		assertEquals(3, rest.getEnergy());
		assertFalse(inventory.contains(rations));
	}

	@Test
	public void eachTypeGoesToItsSlotAndItsStatsAndSpellsComeAndGoWithIt() throws Exception {
		Game game = Emulator.play(0);
		Player player = game.getPlayer();
		ItemRules rules = player.getEquipment();
		String[] names = { "short sword", "small shield", "bow", "arrow", "amulet of flames", "ring of vigour", "chain mail", "lantern", "amulet of healing" };
		// The slot each item in the names array at the same index must land in.
		int[] slots = { 0, 1, 8, 9, 12, 13, 14, 2, 3 };
		for (int i = 0; i < names.length; i++) {
			Item item = make(names[i]);
			assertTrue(rules.tryEquip(item));
			assertSame(names[i], item, rules.getItemInSlot(slots[i]));
		}
		assertFalse(rules.tryEquip(make("ration")));
		// The amulet of healing in slot 3 adds HEAL as the first cast spell.
		assertEquals(Effect.HEAL, player.getSpells(ActionCost.CAST)[0]);

		int defense = player.getDefense().getValue();
		int hp = player.getHitPoints().getMax();
		Item mail = rules.getItemInSlot(14);
		rules.remove(mail);
		assertEquals(defense - mail.getDefense().getValue(), player.getDefense().getValue());
		rules.remove(rules.getItemInSlot(13));
		// The ring of vigour in slot 13 gave 3 maximum hit points.
		assertEquals(hp - 3, player.getHitPoints().getMax());
		rules.remove(rules.getItemInSlot(3));
		// Removing only the slot 3 amulet leaves no cast spell, so the amulet of flames in slot 12
		// adds none.
		assertFalse(player.hasSpell(ActionCost.CAST));
		int vision = player.getVisionRadius();
		rules.remove(rules.getItemInSlot(2));
		assertEquals("the lantern gave light", vision - 1, player.getVisionRadius());
	}

	@Test
	public void aWandSpendsAChargeAUseAndAnEmptyOneRefuses() throws Exception {
		Game game = Emulator.play(1);
		Emulator.arena(game);
		Player mage = game.getPlayer();
		Monster rat = Emulator.monster(game, "rat", 6, 5);
		Item wand = make("wand of slowness");
		mage.addToInventory(wand);
		// A new wand of slowness holds 5 charges, and each use on the rat spends 1 and lowers its
		// speed by 1.
		assertEquals(5, wand.getCharges());
		int speed = rat.getSpeed().getValue();
		mage.useItemOn(game, wand, rat);
		assertEquals(4, wand.getCharges());
		assertEquals("the rat is slowed", speed - 1, rat.getSpeed().getValue());
		wand.getChargeValue().set(0);
		// Once the charges are set to 0, the use returns 0 and the count does not go below 0.
		assertEquals(0, mage.useItemOn(game, wand, rat));
		assertEquals(0, wand.getCharges());
	}

	@Test
	public void whatIsCarriedAndEquippedIsSavedWithTheCreature() throws Exception {
		Game game = Emulator.play(0);
		Player player = game.getPlayer();
		player.addToInventory(make("wand of fire"));
		SaveReader out = new SaveReader();
		player.save(out);
		Player loaded = new Player(new SaveReader(new ByteArrayInputStream(out.toByteArray())));
		assertTrue(player.matches(loaded));
		int carried = 0;
		for (java.util.Enumeration e = player.getInventory().getItems(); e.hasMoreElements(); carried++) {
			Item item = (Item) e.nextElement();
			// Each carried item is matched by its template index, so it must come back with the
			// same energy, charges and equipped state.
			Item back = loaded.getInventory().findByTemplate(item.getTemplateIndex());
			assertTrue(item.matches(back));
			assertEquals(item.getEnergy(), back.getEnergy());
			assertEquals(player.isEquipped(item), loaded.isEquipped(back));
			assertEquals(item.getCharges(), back.getCharges());
		}
		assertEquals(player.getInventory().getTotalWeight(), loaded.getInventory().getTotalWeight());
		// Checks that more than 5 items were compared, so the loop ran over more than the wand.
		assertTrue(carried > 5);
		// The loaded weapon is the item in the loaded inventory itself, not a separate copy.
		assertSame(loaded.getWeapon(), loaded.getInventory().findByTemplate(player.getWeapon().getTemplateIndex()));
	}
}
