/*
 * Asks for one line of text and hands the result to the file transfer form's uploadGroup: the
 * escaped text on Share, or an empty string on return. setInputLabel and setInputTitle configure
 * the form before draw adds the label, the text field and both commands.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.TextField;
import de.belrovo.polish.util.TextUtil;

/*
 * User input form
 */
public class InputInfo extends Form implements CommandListener {
  private static final String EMPTY = "";
  private Command okCommand;
  private Command returnCommand;
  private TextField textfield;
  private String inputLabel;
  private String inputText;
  private PleexMediaTools pleexMediaTools;

  public InputInfo() {
    super(null, StyleSheet.inputformStyle);
    // Limited to 30 characters, with predictive input turned off.
    this.textfield = new TextField(null, null, 30, TextField.NON_PREDICTIVE);
    this.pleexMediaTools = PleexMediaTools.getPleexMediaTools();
    returnCommand = PleexMediaTools.createReturnCommand();
    // creates 'Share' command button
    okCommand = new Command("Share", Command.OK, 0);
  }

  public void draw() {
    append(inputLabel, StyleSheet.inputtextStyle);
    this.textfield.setHelpText(EMPTY);
    append(textfield, StyleSheet.inputtextfieldStyle);
    this.addCommand(okCommand);
    this.addCommand(returnCommand);
    this.setCommandListener(this);
  }

  public void commandAction(Command cmd, Displayable screen) {
      FilesTransferForm ft = (FilesTransferForm) pleexMediaTools.displayManager.getForm(DisplayManager.FILES_TRANSFERT_FORM);
      // Both registered commands end in uploadGroup; the return command passes an empty string.
      if (cmd.equals(returnCommand)) {
        inputText = "";
      } else if (cmd.equals(okCommand)) {
        // escape markup characters
        inputText = TextUtil.replace(this.textfield.getString(), "&", "&amp;");
        inputText = TextUtil.replace(inputText, "<", "&lt;");
      }
      ft.uploadGroup(inputText);
  }

  public String getInputText(){
    return this.inputText;
  }

  public Displayable getDisplayable() {
    return this;
  }

  public void setInputTitle(String title) {
    super.setTitle(title, StyleSheet.inputformStyle);
  }

  public void setInputLabel(String inputLabel) {
      this.inputLabel = inputLabel;
  }
}
