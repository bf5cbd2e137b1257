/*
 * Has two modes. Command mode lists each action with its bound keys and only lets the list scroll.
 * Define mode first clears every action's bindings, then gives each pressed key to the first unset
 * slot, going through actions in order and filling the primary before the secondary. Once every
 * slot is set, the next key saves the bindings to storage and closes the screen.
 */
package unnamed;

import java.util.Vector;

public final class KeysDialog extends Dialog
{
 /**
  * Holds all actions from Action.getAll; each action's index equals the index of its line in the
  * dialog.
  */
 private Action[] keys;
 /**
  * Index of the first action missing a key, or -1 once every action has both keys.
  */
 private int selectedIndex=0;
 private boolean commandMode;
 public KeysDialog(Game game,boolean commandMode)
 {
  super("",0,' ',game,false,0);
  this.commandMode=commandMode;
  keys=Action.getAll();
  reset();
  if(commandMode)
  {
   super.setTitle(Messages.get("TITLE_COMMANDS"));
   for(int i=0;i<keys.length;i++)
    addLine(keys[i].getName()+": "+game.describeKeys(keys[i]));
   return;
  }
  super.setTitle(Messages.get("TITLE_DEFINEKEYS"));
  for(int i=0;i<keys.length;i++)
  {
   Action key=keys[i];
   // After clearing, every action starts unbound, so in define mode the first unset action is
   // found at index 0.
   key.clearPrimary();
   key.clearSecondary();
  }
  selectedIndex=findUnsetKey();
  refreshKeyList();
 }
 /**
  * Returns the first action lacking a primary or a secondary key, or -1 when all are set.
  */
 private int findUnsetKey()
 {
  Action key;
  for(int i=0;i<keys.length;i++)
  {
   key=keys[i];
   if(!key.hasPrimary()||!key.hasSecondary())
    return i;
  }
  return -1;
 }
 /**
  * Rebuilds every line from the current bindings, then moves the selection to the next unset
  * action, or clears the selection when none is left.
  */
 private void refreshKeyList()
 {
  clearLines();
  Action key;
  String key1;
  for(int i=0;i<keys.length;i++)
  {
   key=keys[i];
   key1=key.getName()+": ";
   key1=key.hasPrimary()?
    key1+game.getPrimaryKeyName(key):
    key1+"[?]";
   key1=key.hasSecondary()?
    key1+" "+game.getSecondaryKeyName(key):
    key1+" [?]";
   // The prefix and the locked label are added only when both keys of the action are locked.
   if(key.isPrimaryLocked() && key.isSecondaryLocked())
   {
    key1="{c:120:120:120}"+key1;
    key1=key1+" "+Messages.get("KEY_LOCKED");
   }
   addLine(key1);
  }
  selectedIndex=findUnsetKey();
  if(selectedIndex!=-1)
   select(selectedIndex);
  else
   selectNone();
 }
 public final Vector handleKey(int key)
 {
  // Each key fills the primary, then the secondary, of the selected action. Once all are set, the
  // next key stores the bindings and closes.
  // In command mode UP and DOWN scroll the list and any other key closes it.
  Vector actions=Action.fromKey(key);
  // These actions are returned so the caller can scroll; every other path returns null.
  if(commandMode && (actions.contains(Action.UP)||actions.contains(Action.DOWN)))
   return actions;
  if(!commandMode && findUnsetKey()!=-1)
  {
   // selectedIndex was set by the last refresh, so the key goes to the first action that still has
   // a missing slot.
   Action key1=keys[selectedIndex];
   if(!key1.hasPrimary())
    key1.setPrimary(key);
   else if(!key1.hasSecondary())
    key1.setSecondary(key);
   requestUpdate();
  }
  else
  {
   if(!commandMode)
   {
    try
    {
     Action.storeKeys(game.getStorage());
    }
    catch(Exception ex)
    {
     // If storing the keys fails, an error is shown, but the screen is still closed.
     game.showError("Unable to restore default keys",ex);
    }
   }
   game.closeScreen();
  }
  return null;
 }
 public final void draw(org.roguelikedevelopment.dweller.j2me.Graphics g)
 {
  // In define mode the list is rebuilt on every draw, so new bindings and the moved selection
  // appear after requestUpdate.
  if(!commandMode)
   refreshKeyList();
  super.draw(g);
 }
}
