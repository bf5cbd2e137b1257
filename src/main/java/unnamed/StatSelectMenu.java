package unnamed;

public final class StatSelectMenu extends Dialog {
   private static String attackLabel = "";
   private static String defenseLabel = "";
   private static String magicLabel = "";
   private static String speedLabel = "";
   private static String hitpointsLabel = "";

   public StatSelectMenu(Game game) {
      super(Messages.get("TITLE_SELECTSTAT"), 0, '\u0000', game, true, 0);
      Player player;
      byte attack = (player = game.getPlayer()).getAttack().getBase();
      byte defense = player.getDefense().getBase();
      byte magic = player.getMagic().getBase();
      byte speed = player.getSpeed().getBase();
      byte hitpoints = player.getHitPoints().getBase();
      attackLabel = Messages.format("INCREASE_ATTACK", attack, attack + 1);
      defenseLabel = Messages.format("INCREASE_DEFENSE", defense, defense + 1);
      magicLabel = Messages.format("INCREASE_MAGIC", magic, magic + 1);
      speedLabel = Messages.format("INCREASE_SPEED", speed, speed + 1);
      hitpointsLabel = Messages.format("INCREASE_HITPOINTS", hitpoints, hitpoints + 1);
      if(player.checkAbility(ClassData.byIndex(player.getTemplateIndex()).maxAttack)) {
         this.addOption(attackLabel + "\n");
      }

      if(player.checkAbility(ClassData.byIndex(player.getTemplateIndex()).maxDefense)) {
         this.addOption(defenseLabel + "\n");
      }

      if(player.checkAbility(ClassData.byIndex(player.getTemplateIndex()).maxMagic)) {
         this.addOption(magicLabel + "\n");
      }

      if(player.checkAbility(ClassData.byIndex(player.getTemplateIndex()).maxSpeed)) {
         this.addOption(speedLabel + "\n");
      }

      if(player.checkAbility(ClassData.byIndex(player.getTemplateIndex()).maxHitPoints)) {
         this.addOption(hitpointsLabel + "\n");
      }

   }

   protected final int applySelection() {
      Player player = this.game.getPlayer();
      String selection = (String)this.getSelectedItem();
      player.getHitPoints().increase(1);
      player.setName(Messages.format("HP_INCREASED", player.getHitPoints().getValue()));
      if(selection.startsWith(attackLabel)) {
         player.getAttack().increase(1);
         player.setName(Messages.format("ATTACK_INCREASED", player.getAttack().getValue()));
         this.game.resume();
         return 0;
      } else if(selection.startsWith(defenseLabel)) {
         player.getDefense().increase(1);
         player.setName(Messages.format("DEFENSE_INCREASED", player.getDefense().getValue()));
         this.game.resume();
         return 0;
      } else if(selection.startsWith(magicLabel)) {
         player.getMagic().increase(1);
         player.setName(Messages.format("MAGIC_INCREASED", player.getMagic().getValue()));
         this.game.resume();
         return 0;
      } else if(selection.startsWith(speedLabel)) {
         player.getSpeed().increase(1);
         player.setName(Messages.format("SPEED_INCREASED", player.getSpeed().getValue()));
         this.game.resume();
         return 0;
      } else if(selection.startsWith(hitpointsLabel)) {
         player.getHitPoints().increase(1);
         player.setName(Messages.format("HP_INCREASED", player.getHitPoints().getValue()));
         this.game.resume();
         return 0;
      } else {
         return 0;
      }
   }

   protected final String getDescription() {
      return BaseScreen.describeMonster((Creature)this.game.getPlayer());
   }
}
