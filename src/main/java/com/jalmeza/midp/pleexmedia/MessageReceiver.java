/*
 * Receives SMS on port 7634 and acts on remote-control messages. The constructor registers the
 * push connection, opens a message connection with this object as listener and starts a worker
 * thread on run(). notifyIncomingMessage counts arrivals under the object lock and wakes the
 * worker, which waits, takes one count, receives one message and passes its payload to processSMS.
 * closeMessageConnection clears running under the same lock and wakes the worker so it leaves its
 * loop. processSMS decodes the text and, for a remote-control message, sends an address book
 * backup linked to the backup menu.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.sms.MalformedSMSException;
import com.jalmeza.midp.pleexmedia.communication.sms.PleexSMSMT;
import com.jalmeza.midp.pleexmedia.communication.sms.RemoteControlSMS;
import com.jalmeza.midp.pleexmedia.communication.sms.UnsupportedSMSVersionException;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.AddressBookWanMessage;
import com.jalmeza.midp.toolkit.crypto.SignatureVerificationException;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.PushRegistry;
import de.belrovo.polish.android.messaging.BinaryMessage;
import de.belrovo.polish.android.messaging.Message;
import de.belrovo.polish.android.messaging.MessageConnection;
import de.belrovo.polish.android.messaging.MessageListener;
import de.belrovo.polish.android.messaging.TextMessage;

import java.io.IOException;

public class MessageReceiver implements Runnable, MessageListener {
    
    private MessageConnection messConn;
    /**
     * Notifications not yet received; changed only while holding this object's lock.
     */
    private int pendingMessages = 0;
    private boolean running = true;
    /**
     * True from the moment receive() returns until processing ends; the finally block resets it
     * even when processing fails.
     */
    private boolean processingMessage = false;
    
    public MessageReceiver() {
        
        // Register on first usage
        try {
            // Any registration failure is ignored so that the connection below is still opened;
            // the filter "*" accepts any sender.
            PushRegistry.registerConnection("sms://:7634",
                    "PleexMedia",
                    "*");
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (Throwable t){
        }
        
        try {
            // If opening fails, messConn stays null and no worker thread starts, so nothing is
            // ever received.
            messConn = (MessageConnection) Connector.open("sms://:7634");
            messConn.setMessageListener(this);
            new Thread(this).start();
        } catch (IOException e) {
        } catch (SecurityException e) {
        } catch (Throwable t) {
        }
    }

    public void closeMessageConnection() {
        
        synchronized (this) {
            // Cleared under the lock, with notifyAll, so a worker blocked in wait() wakes, sees
            // false and leaves the loop.
            running = false;
            notifyAll();
        }
        
        if (messConn != null) {
            try {
                // The listener is removed first so that no further notifications arrive while
                // closing.
                messConn.setMessageListener(null);
                messConn.close();
            } catch (IOException e) {
                // A failed close is tried once more and the reference dropped; after a successful
                // close the reference is kept.
                try {
                    messConn.close();
                } catch (IOException e1) {
                }
                messConn = null;
            }
        }
    }

    @Override
    public void notifyIncomingMessage(MessageConnection conn) {
        // Notifications from any other connection are ignored.
        if (conn == messConn) {
            synchronized (this) {
                    pendingMessages++;
                    this.notify();
            }
        }
    }
    
    @Override
    public void run() {
        while (running) {
            synchronized (this) {
                // The worker waits only when nothing is pending; a failed wait goes back to the
                // loop test without taking a count.
                if (pendingMessages == 0) {
                    try {
                        this.wait();
                    } catch(Exception ex) {
                        continue;
                    }
                }
                // A wakeup caused by closing breaks out before the count is decremented.
                if (running) {
                    pendingMessages--;
                } else {
                    break;
                }
            }
            
            if (!running) {
                break;
            }
            
            try {
                // receive() runs outside the lock, so notifications can keep counting while it
                // blocks.
                Message mess = messConn.receive();
                processingMessage = true;
                String content = null;
                if (mess instanceof TextMessage) {
                    content = ((TextMessage) mess).getPayloadText();
                    processSMS(content);
                } else if (mess instanceof BinaryMessage) {
                    // Binary payloads are turned into text with the platform default charset
                    // before decoding.
                    content = new String(((BinaryMessage) mess).getPayloadData());
                    processSMS(content);
                }
            } catch (IOException e) {
            } finally {
                processingMessage = false;
            }
        }
    }

    /**
     * @return true if processing an incoming message, false otherwise.
     */
    public boolean isProcessingMessage() {
        return processingMessage;
    }

    /**
     * Decode and process the incoming SMS message
     * @param content Content of the SMS
     */
    public static void processSMS(String content) {
        try {
            PleexSMSMT sms = PleexSMSMT.decodeSMS(content);
            // Only remote-control messages lead to action; other decoded types are ignored.
            if (sms instanceof RemoteControlSMS) {
                AddressBookWanMessage abWan = new AddressBookWanMessage();
                BackUpMenu backUpMenu = (BackUpMenu) PleexMediaTools.getPleexMediaTools()
                        .getDisplayManager().getForm(DisplayManager.BACK_UP_MENU_FORM);
                // The message and the backup menu reference each other before sending.
                abWan.setMenu(backUpMenu);
                backUpMenu.setAbWan(abWan);
                try {
                    abWan.send();
                } catch (SecurityException e) {
                    AlertForm alert = (AlertForm) PleexMediaTools.getPleexMediaTools().getDisplayManager()
                            .getForm(DisplayManager.ALERT_FORM);
                    // A denied address book access shows a fixed English alert on the current
                    // display; an IOException from send is ignored.
                    alert.setCurrentForm(false);
                    alert.setAlertTitle("Back-up failure");
                    alert.setAlertText("Access to your contacts has been denied.\nPlease grant read/write access rights to your address book for Pleex.");
                    alert.draw();
                    PleexMediaTools.getPleexMediaTools().getDisplay().setCurrent(alert);
                } catch (IOException e) {
                }
            }
        } catch (MalformedSMSException e) {
        } catch (SignatureVerificationException e) {
        } catch (UnsupportedSMSVersionException e) {}
    }
    
}
