/*
 * Closes a game with a summary: it shows up to four recent messages, the depth, the level with XP,
 * and the score. It then submits the player to a ten-entry high score table kept in the game's
 * storage and lists that table. OK, SELECT or BACK closes the screen.
 */
package unnamed;

import java.util.Vector;

public final class GameOverDialog extends Dialog
{
 public GameOverDialog(Game game,String title)
 {
  super(title,0,(char)0,game,false,0);
 }
 /**
  * A player who has cheated gets only the cheater line, and the method returns before
  * super.onOpen().
  */
 public final void onOpen()
 {
  Level level=game.getLevel();
  Player player=game.getPlayer();
  int score=player.getScore();
  if(player.hasCheated())
  {
   addLine(Messages.get("GAMEOVER_CHEATER"));
   return;
  }
  addLine("");
  Vector messages=player.getRecentMessages();
  // Each shown message is removed from the front of the returned Vector; fewer than four lines
  // appear if it runs empty.
  for(int i=0;i<4 && !messages.isEmpty();i++)
  {
   addLine((String)messages.elementAt(0));
   messages.removeElementAt(0);
  }
  addLine("");
  addLine(Messages.get("DEPTH")+": "+level.getDepth());
  addLine("");
  addLine(Messages.get("LEVEL")+": "+player.getLevel()+" ("+player.getExperience()+" XP)");
  addLine("");
  addLine(Messages.get("SCORE")+": "+score);
  addLine("");
  HighScoreTable table=new HighScoreTable(10,game.getStorage());
  // If submitting fails, an error line is added, but the table is still listed and the dialog
  // still opens.
  try
  {
   table.submit(player);
  }
  catch(Exception e)
  {
   addLine("Unable to save highscore");
  }
  listHighScores(table,this);
  super.onOpen();
 }
 public final int handleAction(Action c)
 {
  // After closing, the method returns 0; any other action goes to Dialog's handling.
  if(c==Action.OK || c==Action.SELECT || c==Action.BACK)
   game.closeScreen();
  else
   return super.handleAction(c);
  return 0;
 }
 /**
  * Adds one line per table entry, in the table's index order, with score, name, level and maximum
  * depth.
  */
 public static void listHighScores(HighScoreTable table,Dialog dialog)
 {
  Player player;
  for(int i=0;i<table.size();i++)
  {
   player=table.getEntry(i);
   dialog.addLine(
    player.getScore()+" - "+
    player.getName()+" "+
    Messages.get("LEVEL").toLowerCase()+" "+
    player.getLevel()+" "+
    Messages.get("MAXDEPTH").toLowerCase()+" "+
    player.getMaxDepth());
  }
 }
}
