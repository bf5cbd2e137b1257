/*
 * Reads one creature description from a SaveReader stream into public fields that other code reads
 * directly. The fields must be read in this exact order, because each field is found only by its
 * position in the stream. The first string is a message key. Its translation is split on '|' into
 * the name lines, and a second key gives the display name. Spell lists for each trigger go into
 * spellsByTrigger, keyed by the decoded ActionCost.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class CreatureTemplate
{
 public String[] lines;
 public String displayName;
 public String templateKey;
 public byte glyph;
 public byte colour;
 public short weight;
 public byte minDamage;
 public byte maxDamage;
 public byte accuracy;
 public short experienceValue;
 public byte defense;
 public byte strength;
 public byte dexterity;
 public byte constitution;
 public byte intelligence;
 public byte wisdom;
 public byte charisma;
 public byte luck;
 public byte speed;
 public byte regeneration;
 public byte maxStamina;
 public short maxHitPoints;
 public Hashtable spellsByTrigger=new Hashtable();
 public byte rarity;
 public int spawnWeight;
 public byte spawnChance;
 public int maxSpawnDepth;
 public int templateNumber;
 public CreatureTemplate[] subTemplates;
 public short[] summonedIds;
 public Effect[] defaultSpells;
 public byte carryBase;
 public final String toString()
 {
  return (lines+" "+rarity+" "+spawnWeight);
 }
 /**
  * Reads a count byte, then that many effect codes. A zero count yields a one-element array
  * holding Effect.NONE instead of an empty array, so code that tests element 0 against Effect.NONE
  * can read it without a length check.
  */
 private static Effect[] readSpells(SaveReader reader)throws IOException
 {
  byte length;
  Effect[] spells;
  if((length=reader.readByte())!=0)
  {
   spells=new Effect[length];
   for(int i=0;i<length;i++)
    spells[i]=Effect.fromCode(reader.readByte());
  }
  else
  {
   spells=new Effect[1];
   spells[0]=Effect.NONE;
  }
  return spells;
 }
 public CreatureTemplate(SaveReader reader)throws IOException
 {
  String key=reader.readString();
  Log.debug("EntityTemplate() "+key);
  String value=Messages.get(key);
  // A lookup that returns its own key is treated as a missing translation, but the key text is
  // still split and used as the name lines.
  if(key.equals(value))
   Log.warn("Unable to find translation for "+key);
  // Entity's name methods read indices 0 through 4 of these lines, so the translation needs at
  // least five '|'-separated parts for all of them to work.
  lines=StringUtil.split(value,'|');
  displayName=Messages.get(reader.readString());
  templateKey=reader.readString();
  glyph=reader.readByte();
  colour=reader.readByte();
  weight=reader.readShort();
  minDamage=reader.readByte();
  accuracy=reader.readByte();
  experienceValue=reader.readShort();
  defense=reader.readByte();
  strength=reader.readByte();
  dexterity=reader.readByte();
  constitution=reader.readByte();
  intelligence=reader.readByte();
  wisdom=reader.readByte();
  charisma=reader.readByte();
  luck=reader.readByte();
  speed=reader.readByte();
  regeneration=reader.readByte();
  maxStamina=reader.readByte();
  maxHitPoints=reader.readByte();
  // This byte is read and discarded only to move past it in the stream.
  reader.readByte();
  //read spellcasts
  int number=reader.readByte();
  while(number-- >0)
  {
   ActionCost trigger=ActionCost.decode(reader.readByte());
   Effect[] spells=readSpells(reader);
   Log.debug("trigger = "+trigger+" spells "+spells.length);
   spellsByTrigger.put(trigger,spells);
  }
  // A byte and a boolean are skipped here before the rarity, damage and spawn fields.
  reader.readByte();
  reader.readBoolean();
  rarity=reader.readByte();
  maxDamage=reader.readByte();
  spawnWeight=reader.readInt();
  spawnChance=reader.readByte();
 }
}
