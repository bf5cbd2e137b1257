/*
 * Abstract game object holding a template index, a serial, a grid position, energy, experience,
 * bit flags, a movement class, five stats and a table from trigger to spell arrays. It can be
 * built from a CreatureTemplate (with fixed or rolled stats, plus ClassData lookups), by copying
 * another entity, or from a SaveReader. save writes the same fields in the order that the reading
 * constructor expects them. Display names come from the template's translated lines, with the
 * subclass supplying a prefix and a suffix.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class Entity
{
 /**
  * Taken from serialCounter, so each object built in a run gets a different value, and loading
  * raises the counter past every loaded serial.
  */
 private int serial;
 private long createdTime;
 private int energy;
 private int experience;
 private int flags=0;
 private byte gridX;
 private byte gridY;
 /**
  * Maps ActionCost to Effect[]; an array whose element 0 is Effect.NONE means the trigger has no
  * real spells.
  */
 private Hashtable triggerSpells=new Hashtable();
 /**
  * Compared as a whole value by the isX movement checks; it stays 2 unless a constructor or
  * setMovementClass changes it.
  */
 private short movementClass=2;
 protected int templateIndex;
 /**
  * die and the on* methods are empty hooks that subclasses may override.
  */
 public void die()
 {
 }
 public void onDamageDealt(Entity target,int amount)
 {
 }
 public void onDamageTaken(Entity source,int amount)
 {
 }
 public void onMagicDamageDealt(Entity target,int amount)
 {
 }
 public void onKill(Entity victim)
 {
 }
 public abstract Entity copy();
 public abstract byte getKind();
 public abstract void setName(String name);
 protected abstract String getSuffix();
 protected abstract String getPrefix();
 /**
  * Next serial to hand out, shared by every Entity.
  */
 private static int serialCounter=1;
 protected Stat attack;
 protected Stat defense;
 protected Stat magic;
 protected Stat speed;
 protected Modifier hitPoints;
 /**
  * Sets the serial, the creation time and new stat objects; the template and copy constructors
  * start here, while the SaveReader constructor reads these values instead.
  */
 private Entity(int templateIndex)
 {
  this.templateIndex=templateIndex;
  this.createdTime=System.currentTimeMillis();
  serial=Entity.serialCounter++;
  //initialise the stats of the creature
  attack=new Stat(this);
  defense=new Stat(this);
  magic=new Stat(this);
  speed=new Stat(this);
  hitPoints=new Modifier(this,this);
 }
 public Entity(CreatureTemplate template,boolean fixedStats)
 {
  this(template.templateNumber);
  gridX=0;
  gridY=0;
  byte startEnergy;
  // isFriendly calls the subclass's getKind during construction, so getKind must not depend on
  // subclass fields. Only kind 1 rolls energy: experienceValue 10 with defense 2 gives a byte in
  // 8..12, and every other kind starts at 1.
  if(isFriendly())
   startEnergy=RandomUtil.nextByteInRange(template.experienceValue-template.defense,template.experienceValue+template.defense);
  else
   startEnergy=1;
  energy=startEnergy;
  //either take the template's base values or roll around them
  if(fixedStats)
  {
   attack.set(template.strength);
   defense.set(template.constitution);
   magic.set(template.wisdom);
   speed.set(template.luck);
   hitPoints.set(template.regeneration);
  }
  else
  {
   // Each rolled stat is a base plus or minus a spread from a pair of template fields. For
   // example, strength 5 with dexterity 2 gives an attack of 3..7.
   attack.set(RandomUtil.nextByteInRange(template.strength-template.dexterity,template.strength+template.dexterity));
   defense.set(RandomUtil.nextByteInRange(template.constitution-template.intelligence,template.constitution+template.intelligence));
   magic.set(RandomUtil.nextByteInRange(template.wisdom-template.charisma,template.wisdom+template.charisma));
   speed.set(RandomUtil.nextByteInRange(template.luck-template.speed,template.luck+template.speed));
   hitPoints.set(RandomUtil.nextByteInRange(template.regeneration-template.maxStamina,template.regeneration+template.maxStamina));
  }
  // The spell table, experience, movement class and flags come from ClassData by template index,
  // not from the CreatureTemplate fields.
  triggerSpells=ClassData.getSpells(templateIndex);
  experience=ClassData.getExperience(templateIndex);
  movementClass=ClassData.getMovementClass(templateIndex);
  flags=ClassData.getFlags(templateIndex);
 }
 /**
  * The copy gets its own new serial and creation time from the base constructor, and every other
  * field is taken from n.
  */
 public Entity(Entity n)
 {
  this(n.getTemplateIndex());
  experience=n.experience;
  gridX=n.gridX;
  gridY=n.gridY;
  energy=n.energy;
  flags=n.flags;
  attack.copyFrom(n.attack);
  defense.copyFrom(n.defense);
  magic.copyFrom(n.magic);
  speed.copyFrom(n.speed);
  hitPoints.copyFrom(n.hitPoints);
  // Goes through StringUtil.copySpellTable instead of sharing n's table reference.
  triggerSpells=StringUtil.copySpellTable(n.triggerSpells);
  movementClass=n.movementClass;
 }
 public Entity(SaveReader reader)throws IOException
 {
  templateIndex=reader.readByte();
  serial=reader.readInt();
  createdTime=reader.readLong();
  // Keeps serialCounter above every loaded serial, so entities created afterwards don't reuse one.
  Entity.serialCounter=Math.max(Entity.serialCounter,serial+1);
  energy=reader.readInt();
  experience=reader.readInt();
  gridX=reader.readByte();
  gridY=reader.readByte();
  attack=new Stat(this,reader);
  defense=new Stat(this,reader);
  magic=new Stat(this,reader);
  speed=new Stat(this,reader);
  hitPoints=new Modifier(this,this,reader);
  int triggers=reader.readByte();
  while(triggers-- >0)
  {
   ActionCost trigger=ActionCost.decode(reader.readByte());
   // Unlike CreatureTemplate.readSpells, a zero count here gives an empty array.
   Effect[] spells=new Effect[reader.readByte()];
   for(int i=0;i<spells.length;i++)
    spells[i]=Effect.fromCode(reader.readByte());
   triggerSpells.put(trigger,spells);
  }
  movementClass=reader.readShort();
  flags=reader.readInt();
 }
 /**
  * The write order must stay in step with the SaveReader constructor; changing one means changing
  * the other.
  */
 public void save(SaveReader writer)throws IOException
 {
  writer.writeByte(templateIndex);
  writer.writeInt(serial);
  writer.writeLong(createdTime);
  writer.writeInt(energy);
  writer.writeInt(experience);
  writer.writeByte(gridX);
  writer.writeByte(gridY);
  attack.save(writer);
  defense.save(writer);
  magic.save(writer);
  speed.save(writer);
  hitPoints.save(writer);
  Enumeration enumeration=triggerSpells.keys();
  // The count comes before the entries so the reader knows how many to read; each entry carries
  // its own trigger code, so Hashtable order doesn't matter.
  writer.writeByte(triggerSpells.size());
  while(enumeration.hasMoreElements())
  {
   ActionCost trigger=(ActionCost)enumeration.nextElement();
   writer.writeByte(trigger.encode());
   Effect[] spells=getSpells(trigger);
   writer.writeByte(spells.length);
   for(int i=0;i<spells.length;i++)
    writer.writeByte(spells[i].getCode());
  }
  writer.writeShort(movementClass);
  writer.writeInt(flags);
 }
 public final CreatureTemplate getTemplate()
 {
  return ClassData.getTemplate(templateIndex);
 }
 /**
  * Sum of each stat's distance from the class base, plus 5 per spell in every list not led by
  * Spell.NONE. Attack 2 over base, defense 1 under and one two-spell trigger give
  * 2-1+10=11.
  */
 public final int getRating()
 {
  int total=0;
  total+=(attack.value-ClassData.getBaseAttack(templateIndex));
  total+=(defense.value-ClassData.getBaseDefense(templateIndex));
  total+=(magic.value-ClassData.getBaseMagic(templateIndex));
  total+=(speed.value-ClassData.getBaseSpeed(templateIndex));
  total+=(hitPoints.value-ClassData.getBaseHitPoints(templateIndex));
  Enumeration spells=triggerSpells.elements();
  Effect[] s;
  while(spells.hasMoreElements())
  {
   if((s=(Effect[])spells.nextElement())[0]!=Effect.NONE)
    total+=(s.length*5);
  }
  return total;
 }
 /**
  * Compares spells only for triggers this entity has, so triggers found only on the other entity
  * are not checked. Serial, creation time, energy and position are not compared.
  */
 public final boolean matches(Entity entity)
 {
  Enumeration tiggers=triggerSpells.keys();
  ActionCost trigger;
  while(tiggers.hasMoreElements())
  {
   trigger=(ActionCost)tiggers.nextElement();
   if(!StringUtil.arraysEqual(getSpells(trigger),entity.getSpells(trigger)))
    return false;
  }
  return entity.templateIndex==templateIndex &&
       attack.matches(entity.attack) &&
       defense.matches(entity.defense) &&
       magic.matches(entity.magic) &&
       speed.matches(entity.speed) &&
       hitPoints.matches(entity.hitPoints) &&
       experience==entity.experience &&
       movementClass==entity.movementClass &&
       flags==entity.flags;
 }
 public final int getSerial()
 {
  return serial;
 }
 public final long getCreatedTime()
 {
  return createdTime;
 }
 public final byte getGridX()
 {
  return gridX;
 }
 public final void setGridPosition(byte x,byte y)
 {
  gridX=x;
  gridY=y;
 }
 public final void setPosition(Position n)
 {
  // The coordinates are narrowed to byte, so values outside -128..127 wrap.
  gridX=(byte)n.x;
  gridY=(byte)n.y;
 }
 public final byte getGridY()
 {
  return gridY;
 }
 public final int getEnergy()
 {
  return energy;
 }
 public final void setEnergy(int energy)
 {
  this.energy=energy;
 }
 public final int addEnergy(int n)
 {
  return energy+=n;
 }
 public final Stat getAttack()
 {
  return attack;
 }
 public final Stat getDefense()
 {
  return defense;
 }
 public final Stat getMagic()
 {
  return magic;
 }
 public final Stat getSpeed()
 {
  return speed;
 }
 public final Stat getHitPoints()
 {
  return hitPoints;
 }
 /**
  * Adds the other entity's current stat values; subtractStatsOf takes away the values it has at
  * that time, so the pair restores the stats only if the other entity's stats are unchanged in
  * between.
  */
 public void addStatsOf(Entity n)
 {
  attack.add(n.attack.value);
  defense.add(n.defense.value);
  magic.add(n.magic.value);
  speed.add(n.speed.value);
  hitPoints.add(n.hitPoints.value);
 }
 public void subtractStatsOf(Entity n)
 {
  attack.add(-n.attack.value);
  defense.add( - n.defense.value);
  magic.add( - n.magic.value);
  speed.add( - n.speed.value);
  hitPoints.add( - n.hitPoints.value);
 }
 public final boolean isVisible()
 {
  return hasFlag(1);
 }
 public final boolean isPassable()
 {
  return !hasFlag(2);
 }
 public final boolean isFlying()
 {
  return hasFlag(16);
 }
 public final boolean isLightSource()
 {
  return hasFlag(1024);
 }
 public final boolean isPoisoned()
 {
  return hasFlag(256);
 }
 public final boolean isUnarmed()
 {
  return !hasFlag(64);
 }
 public final boolean isBlind()
 {
  return !hasFlag(8);
 }
 /**
  * Kind codes: 0 neutral (a monster), 1 friendly (an item), 2 the player.
  */
 public final boolean isPlayer()
 {
  return getKind()==2;
 }
 public final boolean isNeutral()
 {
  return getKind()==0;
 }
 public final boolean isFriendly()
 {
  return getKind()==1;
 }
 protected final boolean hasFlag(int flag)
 {
  return (flags&flag)!=0;
 }
 public final void setPoisoned(boolean awake)
 {
  if(awake)
   setFlag(256);
  else
   clearFlag(256);
 }
 public final void setMagicResistant(boolean b)
 {
  if(b)
   setFlag(524288);
  else
   clearFlag(524288);
 }
 /**
  * Takes a bit mask, so several flags can be set or cleared in one call.
  */
 protected final void setFlag(int flag)
 {
  flags=flags|flag;
 }
 protected final void clearFlag(int flag)
 {
  flags=flags&(~flag);
 }
 public boolean isNamed()
 {
  return hasFlag(65536);
 }
 /**
  * Zero or negative hit points count as dead.
  */
 public final boolean isDead()
 {
  return hitPoints.value<=0;
 }
 /**
  * The isX movement checks compare the whole value (1 crawler, 2 walker, 4 hunting, 8 allied),
  * so a combined value fails all of them. hasMovementFlag tests single bits.
  */
 public final boolean isAllied()
 {
  return movementClass==8;
 }
 public final boolean isCrawler()
 {
  return movementClass==1;
 }
 public final boolean hasMovementFlag(int flag)
 {
  return(movementClass&flag)!=0;
 }
 public final boolean isWalker()
 {
  return movementClass==2;
 }
 public final boolean isHunting()
 {
  return movementClass==4;
 }
 public final void setMovementClass(short movementClass)
 {
  this.movementClass=movementClass;
 }
 public final int getExperience()
 {
  return experience;
 }
 public int addExperience(int n)
 {
  return experience+=n;
 }
 public final int getLevel()
 {
  // Starts at level 1 and climbs while experience reaches the next threshold. With 50 XP: 50>=10
  // gives level 2, 50>=42 gives level 3, and 50<96 stops, so the result is 3.
  int level=0;
  do
  {
   level++;
  }while(experience>=experienceForLevel(level+1));
  return level;
 }
 public static int experienceForLevel(int level)
 {
  int n=level-1;
  // The multiplication by 5 happens before the division by 20. Level 2 needs 10+0=10, level 3
  // needs 40+40/20=42 and level 4 needs 90+135/20=96, while level 1 needs 0.
  return n*n*10+n*n*n*5/20;
 }
 public final int experienceSurplus(int level)
 {
  return experience-experienceForLevel(level);
 }
 public final int experienceNeeded(int level)
 {
  // XP between this level's threshold and the next; for level 2 that is 42-10=32.
  return experienceForLevel(level+1)-experienceForLevel(level);
 }
 public final byte getSize()
 {
  return ClassData.getSize(templateIndex);
 }
 public final int getUnitWeight()
 {
  return ClassData.getUnitWeight(templateIndex);
 }
 public final Effect[] getSpells(ActionCost trigger)
 {
  return (Effect[])triggerSpells.get(trigger);
 }
 public final boolean hasSpell(ActionCost trigger)
 {
  Effect spells[];
  // A missing entry and an entry led by Effect.NONE both count as having no spell.
  if((spells=getSpells(trigger))==null)
   return false;
  else
   return spells[0]!=Effect.NONE;
 }
 public boolean isMagicResistant()
 {
  return hasFlag(524288);
 }
 public int getMagicResistance()
 {
  // Returns 1 when the magic-resistant bit is set, otherwise 0.
  return hasFlag(524288)?1:0;
 }
 public final boolean hasActiveSpell(ActionCost trigger)
 {
  Effect spells[];
  if((spells=getSpells(trigger))==null)
   return false;
  // Unlike hasSpell, this scans the whole array and is true when any effect is helpful.
  for(int i=0;i<spells.length;i++)
  {
   if(spells[i].isHelpful())
    return true;
  }
  return false;
 }

 public final void setSpells(Effect[] range,ActionCost trigger)
 {
  triggerSpells.put(trigger,range);
 }
 public final void addSpell(Effect spell,ActionCost trigger)
 {
  Effect[] spells;
  // With no entry, a new one-element array is stored. A leading Effect.NONE placeholder is
  // replaced in place inside the stored array. Otherwise the spells are copied into an array one
  // longer, with the new spell at the end.
  if((spells=getSpells(trigger))==null)
  {
   spells=new Effect[1];
   spells[0]=spell;
   setSpells(spells,trigger);
  }
  else if(spells[0]==Effect.NONE)
   spells[0]=spell;
  else
  {
   Effect[] newSpells=new Effect[spells.length+1];
   for(int i=0;i<spells.length;i++)
    newSpells[i]=spells[i];
   newSpells[newSpells.length-1]=spell;
   setSpells(newSpells,trigger);
  }
 }
 public final int getType()
 {
  return ClassData.getType(templateIndex);
 }
 public final int getTemplateIndex()
 {
  return templateIndex;
 }
 public final String getName()
 {
  return getSingularName(false);
 }
 public final String getSingularName(boolean definite)
 {
  String name=null,postfix="",prefix="";
  if(isNamed() && (name=Names.getName(this))!=null)
   name=ClassData.getTemplate(templateIndex).lines[0]+" '"+name+"'";
  if(name==null)
  {
   name=ClassData.getTemplate(templateIndex).lines[0];
   prefix=getPrefix();
   postfix=getSuffix();
  }
  return StringUtil.substitute(name,"@",prefix,postfix);
 }
 public final String getPluralName(boolean definite)
 {
  String name=null,postfix="",prefix="";
  if(isNamed() && (name=Names.getName(this))!=null)
   name=ClassData.getTemplate(templateIndex).lines[1]+" '"+name+"'";
  if(name==null)
  {
   name=ClassData.getTemplate(templateIndex).lines[1];
   prefix=getPrefix();
   postfix=getSuffix();
  }
  return StringUtil.substitute(name,"@",prefix,postfix);
 }
 public final String getGenderedName(boolean definite)
 {
  String name=null,postfix="",prefix="";
  // This is the only name method where definite changes the result: a definite request skips the
  // personal name.
  if(isNamed() && !definite && (name=Names.getName(this))!=null)
   name=ClassData.getTemplate(templateIndex).lines[2]+" '"+name+"'";
  if(name==null)
  {
   name=ClassData.getTemplate(templateIndex).lines[2];
   prefix=getPrefix();
   postfix=getSuffix();
  }
  return StringUtil.substitute(name,"@",prefix,postfix);
 }
 public final String getArticleName(boolean definite)
 {
  String name=null,postfix="",prefix="";
  if(isNamed() && (name=Names.getName(this))!=null)
   name=ClassData.getTemplate(templateIndex).lines[3]+" '"+name+"'";
  if(name==null)
  {
   name=ClassData.getTemplate(templateIndex).lines[3];
   prefix=getPrefix();
   postfix=getSuffix();
  }
  return StringUtil.substitute(name,"@",prefix,postfix);
 }
 public final String getObjectName(boolean definite)
 {
  String name=null,postfix="",prefix="";
  if(isNamed() && (name=Names.getName(this))!=null)
   name=ClassData.getTemplate(templateIndex).lines[4]+" '"+name+"'";
  if(name==null)
  {
   name=ClassData.getTemplate(templateIndex).lines[4];
   prefix=getPrefix();
   postfix=getSuffix();
  }
  return StringUtil.substitute(name,"@",prefix,postfix);
 }
 public final String getTitle()
 {
  return ClassData.getTitle(templateIndex);
 }
 public String toString()
 {
  return getSingularName(false)+" "+serial+" "+gridX+":"+gridY;
 }
}
