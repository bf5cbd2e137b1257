/*
 * Checks the rules play rests on: the order creatures act in, death and drops, sight and mapping,
 * the encounter record, the high score table, saving levels and which stats each level offers.
 * Anonymous Monster subclasses replace act so they can log every turn they take and choose its
 * cost.
 */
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
		final Vector cheated = new Vector();
		final Level level = game.getLevel();
		CreatureTemplate rat = ClassData.getTemplate(1, 0);
		for (int i = 0; i < 2; i++) {
			final int cost = (i == 0) ? 30 : 50;
			// Each act records its cost and returns it as the time until the monster acts again:
			// 30 for the monster at (2, 2), 50 for the one at (3, 2).
			Monster monster = new Monster(rat) {
				public int act(Level map, Player player) {
					cheated.addElement(new Integer(cost));
					return cost;
				}
			};
			level.placeCreature(monster, (byte) (2 + i), (byte) 2);
		}
		long start = game.getTime();
		// The 50 monster is due again exactly at start + 100 but does not act, so actors due at
		// the end time wait for the next run.
		level.runActors(game.getPlayer(), start + 100);
		// 30 acts at 0, 30, 60, 90; 50 at 0 and 50
		assertEquals("[30, 50, 30, 50, 30, 30]", cheated.toString());
		Monster slowed = (Monster) level.getCreatureAt(3, 2);
		assertSame(slowed, level.actorEnumeration().nextElement());
		// The 50 monster, first in line at 100, is pushed 500 later; the second run up to start +
		// 200 then lets only the 30 monster act, at 120, 150 and 180.
		level.rescheduleCreature(slowed, 500);
		assertNotSame(slowed, level.actorEnumeration().nextElement());
		cheated.removeAllElements();
		level.runActors(game.getPlayer(), start + 200);
		assertEquals("[30, 30, 30]", cheated.toString());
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
				// Setting hit points to 0 does not remove the orc by itself; endTurn(1) has to run
				// first.
				orc.getHitPoints().set(0);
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
		// Three items lie in the 3 by 3 square around the orc's cell, so what it carried spread
		// onto neighbouring cells.
		assertEquals(3, items);
	}

	@Test
	public void wallsBlockSightSoTheMonsterBehindOneIsNotSeenAndNotWarnedOf() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Level level = game.getLevel();
		Player player = game.getPlayer();
		// A wall in column 7 for rows 1 to 8 separates the rat at x = 8 from the player at x = 5,
		// while the kobold at x = 3 stays in view.
		level.fillArea(7, 1, 7, 8, (byte) 2);
		Monster hidden = Emulator.monster(game, "rat", 8, 5);
		Monster seen = Emulator.monster(game, "kobold", 3, 5);
		assertFalse(level.hasLineOfSight(hidden, player));
		assertTrue(level.hasLineOfSight(seen, player));
		player.getRecentMessages().removeAllElements();
		Emulator.press('s');
		assertTrue(level.isSeen(4, 5));
		assertFalse(level.isSeen(8, 5));
		// After one turn the kobold has moved next to the player, and it has been recorded as met,
		// while the rat appears in no message.
		assertEquals(1, Position.entityDistance(seen, player));
		assertFalse(player.getEncounters().isNew(seen));
		assertEquals(-1, player.getRecentMessages().toString().indexOf("rat"));

		level.moveCreature(player, 2, 2);
		player.lookForNewEncounter(level);
		assertFalse("out of view", level.isSeen(6, 6));
		// Moved away to (2, 2), the player no longer sees (6, 6), but that cell keeps flag 2 from
		// the earlier look.
		assertTrue("but mapped", level.hasFlag2(6, 6));
	}

	@Test
	public void theEncounterRecordCountsKillsByKindAndIsSavedWithThePlayer() throws Exception {
		Game game = Emulator.play(0);
		EncounterLog log = new EncounterLog();
		Monster rat = new Monster(ClassData.getTemplate(1, 0));
		assertTrue(log.isNew(rat));
		log.record(rat);
		assertFalse(log.isNew(rat));
		// record only notes the kind as met; recordKill returns the running kill count for the
		// kind, across separate monsters of the same template.
		assertEquals(0, log.countOf("rat"));
		assertEquals(1, log.recordKill(rat));
		assertEquals(2, log.recordKill(new Monster(ClassData.getTemplate(1, 0))));
		// The SaveReader built without a stream collects the bytes, and toByteArray feeds them
		// into a second one that reads them back.
		SaveReader out = new SaveReader();
		log.save(out);
		EncounterLog loaded = new EncounterLog(new SaveReader(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(2, loaded.countOf("rat"));
		assertEquals("rat", loaded.keys().nextElement());
	}

	@Test
	public void theHighScoresKeepTheTenBestInOrderOfScore() throws Exception {
		Game game = Emulator.play(0);
		HighScoreTable table = new HighScoreTable(10, game.getStorage());
		// The depths (i * 7) % 12 run through 0 to 11 once each. Scores come to 20 per depth here,
		// so the top entry is 220 and the tenth 40, and depths 0 and 1 drop out.
		for (int i = 0; i < 12; i++) {
			Player player = new Player(ClassData.getTemplate(0, i % 2));
			player.setMaxDepth((i * 7) % 12);
			table.submit(player);
		}
		// A new table read from the same storage must see the ten kept entries, so submit saves
		// them.
		HighScoreTable kept = new HighScoreTable(10, game.getStorage());
		assertEquals(10, kept.size());
		for (int i = 1; i < 10; i++) {
			assertTrue(kept.getEntry(i - 1).getScore() >= kept.getEntry(i).getScore());
		}
		assertEquals(20 * 11, kept.getEntry(0).getScore());
		assertEquals(20 * 2, kept.getEntry(9).getScore());
	}

	@Test
	public void aLevelSavedAndLoadedBackIsTheSame() throws Exception {
		Game game = Emulator.play(1);
		Level level = game.getLevel();
		SaveReader out = new SaveReader();
		level.save(out);
		Level loaded = new Level();
		loaded.load(new SaveReader(new ByteArrayInputStream(out.toByteArray())));
		// The loaded level must match in map text, theme, and, for each entity found by its
		// serial, in kind, energy and position.
		assertEquals(level.toString(), loaded.toString());
		assertEquals(level.getTheme(), loaded.getTheme());
		int entities = 0;
		for (java.util.Enumeration e = level.getEntities(); e.hasMoreElements(); entities++) {
			Entity entity = (Entity) e.nextElement();
			Entity back = loaded.getEntity(entity.getSerial());
			assertTrue(entity.toString(), entity.matches(back));
			assertEquals(entity.getEnergy(), back.getEnergy());
			assertEquals(entity.getGridX(), back.getGridX());
		}
		assertTrue(entities > 2);
	}

	@Test
	public void aStatIsOfferedOnTheLevelsItsClassValueGives() throws Exception {
		Game game = Emulator.play(1);
		Player mage = game.getPlayer();
		// the mage's highest class value is 5: a value of 5 or 3 comes every level, 1 every
		// second, 0 never
		assertTrue(mage.checkAbility(5));
		assertTrue(mage.checkAbility(3));
		assertFalse(mage.checkAbility(1));
		assertFalse(mage.checkAbility(0));
		// Ten experience points take the mage to level 2, where a class value of 1 is offered as
		// well.
		mage.addExperience(10);
		assertEquals(2, mage.getLevel());
		assertTrue(mage.checkAbility(1));
	}
}
