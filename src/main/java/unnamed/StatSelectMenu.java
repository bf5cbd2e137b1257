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
      byte attack = (player = game.getPlayer()).getAttack().getValue();
      byte defense = player.getDefense().getValue();
      byte magic = player.getMagic().getValue();
      byte speed = player.getSpeed().getValue();
      byte hitpoints = player.getHitPoints().getMax();
      attackLabel = Messages.format("INCREASE_ATTACK", attack, attack + 1);
      defenseLabel = Messages.format("INCREASE_DEFENSE", defense, defense + 1);
      magicLabel = Messages.format("INCREASE_MAGIC", magic, magic + 1);
      speedLabel = Messages.format("INCREASE_SPEED", speed, speed + 1);
      hitpointsLabel = Messages.format("INCREASE_HITPOINTS", hitpoints, hitpoints + 1);
      if(player.checkAbility(ClassData.getTemplate(player.getTemplateIndex()).strength)) {
         this.addLine(attackLabel + "\n");
      }

      if(player.checkAbility(ClassData.getTemplate(player.getTemplateIndex()).dexterity)) {
         this.addLine(defenseLabel + "\n");
      }

      if(player.checkAbility(ClassData.getTemplate(player.getTemplateIndex()).intelligence)) {
         this.addLine(magicLabel + "\n");
      }

      if(player.checkAbility(ClassData.getTemplate(player.getTemplateIndex()).wisdom)) {
         this.addLine(speedLabel + "\n");
      }

      if(player.checkAbility(ClassData.getTemplate(player.getTemplateIndex()).maxHitPoints)) {
         this.addLine(hitpointsLabel + "\n");
      }

   }

   protected final int onSelect() {
      Player player = this.game.getPlayer();
      String selection = (String)this.getSelectedOption();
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

   protected final String getHeaderText() {
      return BaseScreen.describeMonster(this.game.getPlayer());
   }
}
