/*
 * Lists the language names from Messages. Choosing one loads that language by its code and stores
 * the code as DEFAULTLANGUAGE in the settings. The menu closes whether or not loading succeeded.
 */
package unnamed;

import java.io.IOException;

public final class LanguageMenu extends Dialog
{
 public LanguageMenu(Game game)
 {
  super("SELECT LANGUAGE / \u9009\u62e9\u8bed\u8a00",0,'>',game,false,2);
  String metadata[]=Messages.getLanguageNames();
  for(int i=0;i<metadata.length;i++)
   addLine(metadata[i]);
 }
 protected final int onSelect()
 {
  // The selected line index is used as the language index, so line order must match the order of
  // Messages.getLanguageNames.
  int index=getSelectedIndex();
  try
  {
   String newLanguage=Messages.getLanguageCode(index);
   game.loadLanguage(newLanguage);
   Settings settings=game.getSettings();
   String languageName=newLanguage;
   Settings settings2=settings;
   // The setting is stored only if loadLanguage did not throw.
   settings.setValue("DEFAULTLANGUAGE",languageName);
  }
  catch(IOException e)
  {
   game.showError("Unable to load langauge!",e);
  }
  game.closeScreen();
  return 0;
 }
}
