/*
 * Requests the wall messages of one social network and turns the XML reply into WallMessage
 * objects shown on the wall-comment form. writeRequest sends one MSGE element carrying the
 * network's id. responseReceived runs the inherited handling, then walks the pull-parser events.
 * An MSGE start tag creates a message from its attributes, TEXT supplies its text, mark and link
 * count, and L children fill parallel display-text and URL arrays. The MSGE end tag attaches all
 * of these and collects the message. Code 2 clears the network's credentials and sends a
 * configuration request or shows an alert, by login platform; other nonzero codes show the server
 * error.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.AlertForm;
import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.WallComment;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.pleexmedia.data.WallMessage;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.ui.Displayable;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class WallDetailWanMessage extends WanMessageSender
{

    private static final String EMPTY = "";
    /**
     * Response code meaning the network is no longer subscribed; it leads to the login handling
     * instead of the message list.
     */
    private static final byte UNSUBSCRIBED = 2;
    private final String encoding = EncodingUtils.getEncoding();
    /**
     * Network whose wall is fetched: its id goes into the request, and the same object has its
     * credentials cleared or is handed to the form.
     */
    private SocialNetwork sn;

    public WallDetailWanMessage(SocialNetwork sn)
    {
        super("wall", "Fetching updates...", "Error", EMPTY, EMPTY);
        this.sn = sn;
    }

    @Override
    public void writeRequest(OutputStream os) throws IOException
    {

        // For a network with id 7 the bytes written are <MSGE v="2" id="7"/>; the id digits use
        // the platform default charset rather than encoding.
        byte[] SNREQ_BEGIN = "<MSGE v=\"2\" id=\"".getBytes(encoding);
        byte[] SNREQ_END = "\"/>".getBytes(encoding);
        os.write(SNREQ_BEGIN);
        os.write(Integer.toString(sn.getId()).getBytes());
        os.write(SNREQ_END);
    }

    @Override
    public void requestFailed(Throwable reason)
    {
        super.requestFailed(reason);
    }

    @Override
    public void responseReceived(InputStream is) throws IOException
    {
        // The code below reads the inherited responseErrorCode and parser, which this class never
        // sets itself, so the base call must come first.
        super.responseReceived(is);

        if (responseErrorCode == 0)
        {
            // These locals carry what the TEXT and L children produce until the enclosing MSGE end
            // tag attaches it to mesg.
            String msg = null;
            WallMessage mesg = null;
            Vector messages = new Vector();
            long date = 0;

            String[] urlsArray = null;
            String[] displayTexts = null;

            int linkIndex = 0;

            // Only end of document stops the loop.
            while (true)
            {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) // end of document
                {
                    break;
                }
                else if (eventType == XmlPullParser.END_TAG) // end tag
                {
                    String tagName = parser.getName();
                    if (tagName.equals("MSGE"))
                    {
                        mesg.setMessage(msg);
                        mesg.setDisplayTextArray(displayTexts);
                        mesg.setUrls(urlsArray);
                        messages.addElement(mesg);
                        // Arrays are reset so a following message whose TEXT has no link count
                        // gets null arrays, not this message's links.
                        urlsArray = null;
                        displayTexts = null;

                    }

                }
                else if (eventType == XmlPullParser.START_TAG) // start tag
                {

                    String tagName = parser.getName();
                    // MSGE attributes: a author, c comment count, l like count, u author URL, d
                    // date. Integer.parseInt throws NumberFormatException on null too, so a
                    // missing or non-numeric count becomes 0.
                    if (tagName.equals("MSGE"))
                    {
                        String autor = parser.getAttributeValue("a");
                        int commentCount = 0;
                        try
                        {
                            commentCount = Integer.parseInt(parser.getAttributeValue("c"));
                        }
                        catch (NumberFormatException e)
                        {
                        }
                        int likeCount = 0;
                        try
                        {
                            likeCount = Integer.parseInt(parser.getAttributeValue("l"));
                        }
                        catch (NumberFormatException e)
                        {
                        }
                        String autorUrl = EMPTY;
                        try
                        {
                            autorUrl = parser.getAttributeValue("u");
                        }
                        catch (NullPointerException e)
                        {
                        }
                        try
                        {
                            // Any failure is swallowed and date is 0, not the previous message's.
                            date = Long.parseLong(parser.getAttributeValue("d"));
                        }
                        catch (Throwable t)
                        {
                            date = 0;
                        }
                        mesg = new WallMessage(autor, commentCount, likeCount, autorUrl, date);

                    }
                    else if (tagName.equals("TEXT"))
                    {
                        // On TEXT, l gives how many L children follow and the first character of c
                        // becomes the current message's mark; mesg must already exist from the
                        // enclosing MSGE.
                        String nbLinkString = parser.getAttributeValue("l");
                        String searchString = parser.getAttributeValue("c");
                        int nbLink = 0;
                        if (nbLinkString != null)
                        {
                            try
                            {
                                nbLink = Integer.parseInt(nbLinkString);
                            }
                            catch (NumberFormatException e)
                            {
                            }
                        }
                        if (searchString != null)
                        {
                            char search = searchString.charAt(0);
                            mesg.setMark(search);
                        }
                        // Steps onto the text node so getText returns the message body rather than
                        // the tag.
                        parser.next();

                        msg = parser.getText();
                        // With l="2" both arrays get two slots and linkIndex restarts at 0, so the
                        // next two L elements fill slots 0 and 1.
                        if (nbLink != 0)
                        {
                            urlsArray = new String[nbLink];
                            displayTexts = new String[nbLink];
                        }
                        linkIndex = 0;

                    }
                    else if (tagName.equals("L"))
                    {
                        // On L, d is the link's display text and the element's own text is its
                        // URL.
                        String displayText = parser.getAttributeValue("d");
                        if (displayText != null)
                        {
                            try
                            {
                                // Links beyond the count given in "l" (or with no count) are
                                // dropped instead of failing the parse.
                                displayTexts[linkIndex] = displayText;
                            }
                            catch (ArrayIndexOutOfBoundsException | NullPointerException e)
                            {
                            }
                        }
                        // Moves to the text node holding the URL.
                        parser.next();
                        try
                        {
                            urlsArray[linkIndex] = parser.getText();
                        }
                        catch (ArrayIndexOutOfBoundsException | NullPointerException e)
                        {
                        }
                        // Advances even when "d" is absent, so displayTexts and urlsArray stay aligned by
                        // index.
                        linkIndex++;
                    }

                }
            }
            // Runs once the whole document is parsed: every collected message goes to the
            // wall-comment form in arrival order, then the form is drawn and made current.
            Displayable displayable = pmt.displayManager.getForm(DisplayManager.WALL_COMMENT);
            ((WallComment) displayable).setMessages(messages);
            ((WallComment) displayable).setSn(sn);
            ((WallComment) displayable).draw();
            pmt.getDisplay().setCurrent(displayable);
        }
        else if (responseErrorCode == UNSUBSCRIBED)
        {
            //switch to have login forms
            sn.setHasCredentials(false);
            // wapLogin sends a configuration request with the wall flag off; webLogin shows an
            // alert with the network's name and image. Any other platform only has its credentials
            // cleared.
            if (sn.getLoginPlatform() == SocialNetwork.wapLogin)
            {
                SocialNetworkConfigurationWanMessage snw = new SocialNetworkConfigurationWanMessage();
                snw.setSn(sn);
                snw.setBooleanWall(false);
                try
                {
                    snw.sendMessage();
                }
                catch (IOException ex)
                {
                    // A send failure is only printed, so the user sees no screen change.
                    ex.printStackTrace();
                }
            }
            else if (sn.getLoginPlatform() == SocialNetwork.webLogin)
            {
                Displayable displayable = pmt.displayManager.getForm(DisplayManager.ALERT_FORM);
                ((AlertForm) displayable).setAlertTitle(context.getString(R.string.wallDetailWanMessage_configuration));
                ((AlertForm) displayable).setAlertText(context.getString(R.string.wallDetailWanMessage_wall));
                ((AlertForm) displayable).createOKCommand();
                ((AlertForm) displayable).setSnImg(sn.getImg());
                ((AlertForm) displayable).setSnName(sn.getName());
                ((AlertForm) displayable).setIconType(AlertForm.ICON_SOCIAL_NETWORK);
                ((AlertForm) displayable).draw();
                pmt.getDisplay().setCurrent(displayable);
            }

        }
        else
        {
            displayServerErrorMessage();
        }

    }

    /**
     * Overwrites the inherited processingMessage field.
     */
    public void setProcessingMessage(String message)
    {
        processingMessage = message;
    }
}
