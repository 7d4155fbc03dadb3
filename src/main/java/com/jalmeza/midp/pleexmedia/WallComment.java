/*
 * Shows one social network's wall: a status field, an Update item, then each message with its
 * author link, date, body and, when the message asks for it, comment and like counts. setSn and
 * setMessages must both run before draw, which reads both. Update posts the trimmed text to this
 * network, or asks for the latest wall when the text is blank. Go to opens the URL of the focused
 * link item through the platform. Return pops the previous displayable.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.wanmessage.StatusWanMessage;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.WallDetailWanMessage;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.pleexmedia.data.WallMessage;

import de.belrovo.polish.android.io.ConnectionNotFoundException;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.TextField;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class WallComment extends Form implements CommandListener, ItemCommandListener {

    private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
    private Command returnCommand = PleexMediaTools.createReturnCommand();
    /**
     * cmdUpdate is the Update item's default command. link is the default command of every author
     * item and is also passed to formatMessage, so all these items reach the same URL handler.
     */
    private Command cmdUpdate = new Command("Select", Command.OK, 0);
    private Command link = new Command("Go to", Command.OK, 0);
    private SocialNetwork sn;
    private Vector messages;
    private TextField comment;
    private static final String EMPTY = "";

    public WallComment() {
        super(EMPTY, StyleSheet.wallscreenStyle);

    }

    public void draw() {

        UiAccess.setSubtitle(this, sn.getName(), StyleSheet.subtitleStyle);
        UiAccess.setFocusInSubtitle(this, false);


        // messages must be non-null here; an empty vector shows the no-messages line instead.
        int nbMessages = messages.size();

        //liens cmd
        addCommand(returnCommand);
        setCommandListener(this);

        ChoiceItem update = new ChoiceItem("Update", null, Choice.IMPLICIT, StyleSheet.wallrepertoryupdateStyle);
        update.addCommand(cmdUpdate);
        update.setDefaultCommand(cmdUpdate);
        update.setItemCommandListener(this);

        // 140 characters when the network sets no limit
        int max = sn.getMaxCharacter();
        if (max == 0) {
            max = WallRepertory.maxCharacters;
        }
        comment = new TextField(EMPTY, EMPTY, max, TextField.ANY, StyleSheet.wallrepertorytextfieldStyle);


        append("Express yourself");
        comment.setHelpText("");
        append(EMPTY, StyleSheet.emptyStyle);
        append(comment);
        append(update);
        append(EMPTY);

        // One Date and one Calendar are reused for all messages and reset on each pass.
        Date date = new Date();
        if (nbMessages != 0) {
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < nbMessages; i++) {
                WallMessage wallMsg = (WallMessage) messages.elementAt(i);

                // getDate is in seconds. Multiplying by 1000L gives the milliseconds Date expects,
                // and the long literal makes the product long, so it cannot overflow int.
                date.setTime(wallMsg.getDate()*1000L);
                calendar.setTime(date);

                LinkStringItem autor = new LinkStringItem(null, wallMsg.getAutor(), wallMsg.getAutorUrl(), Item.HYPERLINK, StyleSheet.aboutheaderStyle);
                autor.setDefaultCommand(link);
                autor.setItemCommandListener(this);
                append(autor);
                append(PleexMediaTools.formatDate(calendar), StyleSheet.dateStyle);
                // Passes this form and the link command so the message can add its own body items.
                wallMsg.formatMessage(this, link);
                append(EMPTY, StyleSheet.emptyStyle);
                if(wallMsg.shouldDisplayCommentsCount()) {
                    String commentCount = Integer.toString(wallMsg.getCommentCount());
                    String likeCount = Integer.toString(wallMsg.getLikeCount());
                    // For example, 3 comments and 5 likes read "3 comment(s)-5 like".
                    StringBuffer sb = new StringBuffer(commentCount + " comment(s)");
                    sb.append("-" + likeCount + " like");
                    append(sb.toString(), StyleSheet.aboutlinkStyle);
                }
                append(EMPTY, StyleSheet.emptyStyle);
            }
            // Index 3 is the Update item: the prompt, the blank line and the field come before it.
            // When there are no messages, focus is not moved.
            focus(3, true);
        } else {
            append("No messages on your wall.", StyleSheet.commandinactiveStyle);
        }
    }

    public void setMessages(Vector messages) {
        this.messages = messages;
    }

    public Displayable getDisplayable() {
        return this;
    }

    public void commandAction(Command cmd, Displayable arg1) {
        processCommand(cmd);
    }

    public void commandAction(Command cmd, Item arg1) {
        processCommand(cmd);
    }

    private void processCommand(Command cmd) {
        if (cmd == returnCommand) {
            pleexMediaTools.displayManager.popDisplayable();
        } else if (cmd == cmdUpdate) {
            String message;
            message = comment.getText().trim();
            if (!message.equals(EMPTY)) {
                StatusWanMessage msg;
                // Only the posting branch pushes this form; the blank-text branch fetches updates
                // without a push.
                pleexMediaTools.displayManager.pushDisplayable(this);
                try {
                    msg = new StatusWanMessage(message, sn);
                    msg.send();
                } catch (IOException ex) {
                }
            } else {
                WallDetailWanMessage msg;
                try {
                    msg = new WallDetailWanMessage(sn);
                    // This text is set on the fetch message before it is sent.
                    msg.setProcessingMessage("Fetching updates...");
                    msg.sendMessage();
                } catch (IOException ex) {
                }
            }
        } else if (cmd == link) {
            // The focused item is cast to LinkStringItem, so link must only fire from such items.
            LinkStringItem item = (LinkStringItem) getCurrentItem();
            String url = item.getUrl();

            try {
                PleexMediaTools.parent.platformRequest(url);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be set before draw, which reads the name and the character limit.
     */
    public void setSn(SocialNetwork sn) {
        this.sn = sn;
    }
}
