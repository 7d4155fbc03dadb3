/*
 * Shows one help text with a single return command that pops back to the previous screen. setText
 * must be called before draw, which clears the form and appends the text.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

public class HelpForm extends CustomForm implements CommandListener {
  protected Display display;
  private String text;
  private Command returnCommand;
  private PleexMediaTools pleexMediaTools;

  public HelpForm() {
    super("", StyleSheet.otherscreenStyle);
    UiAccess.setSubtitle(this, "Help", StyleSheet.subtitleStyle);

    pleexMediaTools = PleexMediaTools.getPleexMediaTools();

    returnCommand = PleexMediaTools.createReturnCommand();

  }

  void draw() {
    // Clearing first means repeated draws keep only the latest text.
    deleteAll();
    append(text, StyleSheet.screens3Style );
    addCommand(returnCommand);
    setCommandListener(this);
  }

  protected void setText(String helpText) {
    this.text = helpText;
  }

  protected Displayable getDisplayable() {
    return this;
  }

  public void commandAction(Command cmd, Displayable screen) {
    if( cmd == returnCommand ) {
      pleexMediaTools.displayManager.popDisplayable();
    }
  }
}
