/*
 * Fetches which social networks offer a wall and the wall elements of each, merging the reply into
 * the shared ProfilesData list before redrawing the WallRepertory. writeRequest sends the fixed
 * WALL element; responseReceived parses SNIF entries, one per network, each with nested ELEM
 * children. A network already in the list is updated in place. An unknown one is created, its icon
 * is fetched while the parse waits, and it is added to the list at the SNIF end tag. After parsing
 * the wall is cleared, drawn and shown, and a main form set through setMain is told the wall is no
 * longer first-time.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.pleexmedia.MainForm;
import com.jalmeza.midp.pleexmedia.WallRepertory;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.pleexmedia.data.WallElement;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallWanMessage extends WanMessageSender
{

    final String encoding = EncodingUtils.getEncoding();
    private WallRepertory wall;
    private static final String EMPTY = "";
    /**
     * Optional; only when set through setMain is its first-time wall flag cleared after a
     * successful reply.
     */
    private MainForm main;

    public WallWanMessage(WallRepertory wall)
    {
        super("wall", "Fetching updates...", "Error", EMPTY, EMPTY);
        this.wall = wall;
    }

    @Override
    public void writeRequest(OutputStream os) throws IOException
    {
        byte[] SNREQ_BEGIN = "<WALL v=\"1\" />".getBytes(encoding);
        os.write(SNREQ_BEGIN);
    }

    @Override
    public void requestFailed(Throwable reason)
    {
        super.requestFailed(reason);
    }

    @Override
    public void responseReceived(InputStream is) throws IOException
    {
        super.responseReceived(is);
        // Network of the SNIF currently open, so ELEM children attach to it; null between entries.
        SocialNetwork currentSN = null;
        ProfilesData data = ProfilesData.getProfilesData();
        int maxCharacter = 0;
        boolean addNewSnToList = false;
        // Computed once before parsing: if the list started empty, every SNIF creates a new
        // network, even when an earlier entry in this reply had the same id.
        boolean snListEmpty = (data.getSocialNetworkList().size() == 0) ? true : false;
        // Size passed to each IconRequest for new networks.
        int width = 320;
        int height = 480;

        if (responseErrorCode == 0)
        {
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
                    if (tagName.equals("SNIF"))
                    {
                        // Only networks created during this parse are added; ones found by id are
                        // already in the list.
                        if (addNewSnToList)
                        {
                            data.addSocialNetworkToList(currentSN);
                            addNewSnToList = false;
                        }
                        currentSN = null;
                    }
                }
                else if (eventType == XmlPullParser.START_TAG) // start tag
                {
                    String tagName = parser.getName();
                    if (tagName.equals("SNIF"))
                    {
                        // The id is not guarded: a missing or non-numeric id throws
                        // NumberFormatException out of responseReceived.
                        int snId = Integer.parseInt(parser.getAttributeValue("id"));
                        String snName = parser.getAttributeValue("n");
                        try
                        {
                            // An entry without a valid "max" gets 0, no limit, not the previous
                            // entry's value.
                            maxCharacter = Integer.parseInt(parser.getAttributeValue("max"));
                        }
                        catch (NumberFormatException e)
                        {
                            maxCharacter = 0;
                        }

                        if (!snListEmpty)
                        {
                            currentSN = data.getSocialNetwork(snId);
                        }
                        if (currentSN != null)
                        {
                            currentSN.setMyWallFeature(true);
                        }
                        else
                        {
                            currentSN = new SocialNetwork(snId, snName, 0, true, false);
                            currentSN.setMyWallFeature(true);
                            getIcon(currentSN, width, height);
                            addNewSnToList = true;
                        }
                        // Old elements are dropped so the network's elements match only the ELEM
                        // children in this reply.
                        currentSN.resetWallElements();
                        currentSN.setMaxCharacter(maxCharacter);
                        // Any value of a marks the network as having credentials. Without it, lp
                        // sets the login platform, and a missing or unparsable lp leaves the
                        // platform unchanged.
                        if (parser.getAttributeValue("a") == null)
                        {
                            currentSN.setHasCredentials(false);
                            try
                            {
                                currentSN.setLoginPlatform(Byte.parseByte(parser.getAttributeValue("lp")));
                            }
                            catch (Throwable e)
                            {
                            }
                        }
                        else
                        {
                            currentSN.setHasCredentials(true);
                        }
                    }
                    else if (tagName.equals("ELEM"))
                    {
                        // ELEM gives a name n and a count nb; a missing or non-numeric nb becomes
                        // 0.
                        int nb = 0;
                        try
                        {
                            nb = Integer.parseInt(parser.getAttributeValue("nb"));
                        }
                        catch (NumberFormatException e)
                        {
                        }
                        WallElement currentElem = new WallElement(parser.getAttributeValue("n"), nb);
                        currentSN.addWallElement(currentElem);
                    }

                }
            }

            // The wall is emptied before draw and made current.
            wall.deleteAll();

            wall.draw();
            pmt.getDisplay().setCurrent(wall);
            if (main != null) main.setMyWallFirstTime(false);
        }
        else
        {
            displayServerErrorMessage();
        }

    }

    /**
     * Blocks the parsing thread on the request object's monitor until notify is called on it; an
     * interrupt is swallowed and parsing continues. sendOnly runs while the lock is held, so a
     * notify that needs the same lock cannot happen before wait releases it.
     */
    private void getIcon(SocialNetwork currentSN, int width, int height)
    {
        IconRequest icon = new IconRequest(currentSN, width, height);
        synchronized (icon)
        {
            icon.sendOnly();
            try
            {
                icon.wait();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public void setMain(MainForm main)
    {
        this.main = main;
    }
}
