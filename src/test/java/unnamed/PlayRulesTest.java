package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules play rests on: the order creatures act in, death, sight and the encounter record.
 */
public class PlayRulesTest {

	@Test
	public void creaturesActInTheOrderOfTheirTimeAndAreRescheduledByTheirCost() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		final Vector acted = new Vector();
		final Level level = game.getLevel();
		CreatureTemplate rat = ClassData.getTemplate(1, 0);
		for (int i = 0; i < 2; i++) {
			final int cost = (i == 0) ? 30 : 50;
			Monster monster = new Monster(rat) {
				public int applyItem(Level map, Player player) {
					acted.addElement(new Integer(cost));
					return cost;
				}
			};
			level.placeCreature(monster, (byte) (2 + i), (byte) 2);
		}
		long start = game.getTime();
		level.runActors(game.getPlayer(), start + 100);
		// 30 acts at 0, 30, 60, 90; 50 at 0 and 50
		assertEquals("[30, 50, 30, 50, 30, 30]", acted.toString());
		Monster slowed = (Monster) level.getCreatureAt(3, 2);
		assertSame(slowed, level.actorEnumeration().nextElement());
		level.rescheduleCreature(slowed, 500);
		assertNotSame(slowed, level.actorEnumeration().nextElement());
		acted.removeAllElements();
		level.runActors(game.getPlayer(), start + 200);
		assertEquals("[30, 30, 30]", acted.toString());
	}

	@Test
	public void aCreatureThatDiesIsRemovedAndDropsWhatItCarriesAroundIt() throws Exception {
		final Game game = Emulator.play(0);
		Emulator.arena(game);
		final Monster orc = Emulator.monster(game, "orc", 8, 3);
		orc.addToInventory(ItemFactory.createItem(1, 1, 0));
		Emulator.onEventThread(new Runnable() {
			public void run() {
				game.getLevel().placeItem(ItemFactory.createItem(1, 1, 0), (byte) 8, (byte) 3);
				orc.getEquipment().set(0);
				game.endTurn(1);
			}
		});
		assertFalse(game.getLevel().containsEntity(orc));
		assertFalse(game.getLevel().hasCreature(8, 3));
		int items = 0;
		for (int x = 7; x <= 9; x++) {
			for (int y = 2; y <= 4; y++) {
				items += game.getLevel().getItemAt(x, y) != null ? 1 : 0;
			}
		}
		assertEquals(3, items);
	}

	@Test
	public void wallsBlockSightSoTheMonsterBehindOneIsNotSeenAndNotWarnedOf() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Level level = game.getLevel();
		Player player = game.getPlayer();
		level.fillArea(7, 1, 7, 8, (byte) 2);
		Monster hidden = Emulator.monster(game, "rat", 8, 5);
		Monster seen = Emulator.monster(game, "kobold", 3, 5);
		assertFalse(level.hasLineOfSight(hidden, player));
		assertTrue(level.hasLineOfSight(seen, player));
		Emulator.press('s');
		assertTrue(level.isSeen(4, 5));
		assertFalse(level.isSeen(8, 5));
		assertEquals(1, Position.entityDistance(seen, player));
		assertTrue(player.getEncounters().isNew(hidden));
		assertFalse(player.getEncounters().isNew(seen));

		level.moveCreature(player, 2, 2);
		player.lookForNewEncounter(level);
		assertFalse("out of view", level.isSeen(6, 6));
		assertTrue("but mapped", level.hasFlag2(6, 6));
	}

	@Test
	public void theEncounterRecordCountsKillsByKindAndIsSavedWithThePlayer() throws Exception {
		Game game = Emulator.play(0);
		EncounterLog log = game.getPlayer().getEncounters();
		Monster rat = new Monster(ClassData.getTemplate(1, 0));
		assertTrue(log.isNew(rat));
		log.record(rat);
		assertFalse(log.isNew(rat));
		assertEquals(0, log.countOf("rat"));
		assertEquals(1, log.recordKill(rat));
		assertEquals(2, log.recordKill(new Monster(ClassData.getTemplate(1, 0))));
		SaveReader out = new SaveReader();
		log.save(out);
		EncounterLog loaded = new EncounterLog(new SaveReader(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(2, loaded.countOf("rat"));
		assertEquals("rat", loaded.keys().nextElement());
	}
}
