/*
 * Builds a read-only information screen that shows the application's version and build number,
 * then the current user's identifiers from the profile data. The constructor only sets styles and
 * caches the shared tools instance and the return command. The content is built in draw, which
 * must run before the form is shown and can run again to refresh it. Choosing the return command
 * pops the display manager's stack, going back to the previous screen.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.data.PleexUserInfo;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
public class AboutForm extends CustomForm implements CommandListener
//-----------------------------------------------------------------------------------------------------------------------------//
{
    protected Display display;
    /**
     * Shared singleton, used in draw to read profile data and in commandAction to reach the
     * display manager.
     */
    private PleexMediaTools pleexMediaTools;
    
    private Command returnCommand;

//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
    public AboutForm()
//-----------------------------------------------------------------------------------------------------------------------------//
    {
        super("", StyleSheet.otherscreenStyle);
        UiAccess.setSubtitle(this,"",StyleSheet.subtitleStyle);
        pleexMediaTools  = PleexMediaTools.getPleexMediaTools();
        // Created once here. commandAction compares commands by identity, so this same instance
        // must be the one draw adds.
        returnCommand = PleexMediaTools.createReturnCommand();
    } //end AboutForm().

//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
    protected void draw()
//-----------------------------------------------------------------------------------------------------------------------------//
    {
        // Clears the earlier items first, so a second call to draw rebuilds the content instead of
        // appending another copy.
        this.deleteAll();

        PleexUserInfo userInfo = pleexMediaTools.getProfilesData().getUserInfo();

        StringBuffer sb = new StringBuffer("");

        // Version and build number share one item. Each identifier below gets its own item.
        sb.append(PleexMediaTools.getPleexMediaVersionString()).append("");
        sb.append(PleexMediaTools.getPleexMediaBuildNumber()).append("");
        this.append(sb.toString(), StyleSheet.aboutformtextStyle);

        this.append("", StyleSheet.aboutformtextStyle);
        // The one buffer is reused for every item; setLength(0) empties it before each identifier
        // is built.
        sb.setLength(0);
        sb.append("").append(String.valueOf(userInfo.getPleexId()));
        this.append(sb.toString(), StyleSheet.aboutformtextStyle);
        sb.setLength(0);
        sb.append("").append(String.valueOf(userInfo.getPartnerId()));
        this.append(sb.toString(), StyleSheet.aboutformtextStyle);
        sb.setLength(0);
        sb.append("").append(userInfo.getPhoneId());
        this.append(sb.toString(), StyleSheet.aboutformtextStyle);
        // The command and listener are attached only here, so the return command works only after
        // draw has run at least once.
        addCommand(returnCommand);
        setCommandListener(this);
    } //end draw().

//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
    protected Displayable getDisplayable()
//-----------------------------------------------------------------------------------------------------------------------------//
    {
        return this;
    } //end getDisplayable().

//---------------------------------------------------------------------------------------------------------------------------//
//---------------------------------------------------------------------------------------------------------------------------//
    public void commandAction(Command cmd, Displayable screen) 
//---------------------------------------------------------------------------------------------------------------------------//    
    {
        // Identity check against the cached returnCommand; any other command is ignored.
        if (cmd == returnCommand)
        {
            pleexMediaTools.displayManager.popDisplayable();
        } //end if()
    } //end commandAction().

} //end class AboutForm.
