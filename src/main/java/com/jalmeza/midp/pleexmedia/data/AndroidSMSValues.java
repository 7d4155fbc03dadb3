/*
 * Reads SMS messages from the Android content provider for one of three boxes (inbox, sent,
 * draft), keeping only rows whose _id exceeds a given index, oldest first by date. The constructor
 * runs the query once; callers then step through rows with moveToFirst and moveToNext, read the
 * current row through the getters, and call close when done. A static method counts matching rows
 * across all three boxes, and getPersonName turns a contact id or phone number into a display
 * name. When the query returns no cursor, every getter and move method returns null, 0 or false.
 */
package com.jalmeza.midp.pleexmedia.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.os.android.Os;

public class AndroidSMSValues implements SMSValues
{

  /**
   * Prefix of the selection clause; the index is appended directly, so beginIndex 120 gives "_id
   * >120" and only rows with a higher id are returned.
   */
  static final String         beginIndexStr          = "_id >";

  private static final Uri    SMS_CONTENT_URI        = Uri
                                                         .parse("content://sms");
  private static final Uri    SMS_INBOX_CONTENT_URI  = Uri.
                                                         withAppendedPath(SMS_CONTENT_URI,
                                                                          "inbox");
  private static final Uri    SMS_OUTBOX_CONTENT_URI = Uri
                                                         .withAppendedPath(SMS_CONTENT_URI,
                                                                           "sent");
  private static final Uri    SMS_DRAFT_CONTENT_URI  = Uri
                                                         .withAppendedPath(SMS_CONTENT_URI,
                                                                           "draft");

  /**
   * Position matters: it must line up with smsBoxes (0 inbox, 1 sent, 2 draft), and the
   * constructor's folder index selects from this array.
   */
  private static final Uri[]  smsBoxesUris           = { SMS_INBOX_CONTENT_URI,
                                                         SMS_OUTBOX_CONTENT_URI,
                                                         SMS_DRAFT_CONTENT_URI };

  private static final String LOG_TAG                =
                                                             AndroidSMSValues.class
                                                                 .getName();

  /**
   * Labels for the boxes, in the same order as smsBoxesUris.
   */
  public static final String[] smsBoxes =
  { "INBOX", "OUTBOX", "DRAFT" };

  public final static int     smsBoxesLen            = smsBoxes.length;

  private Cursor              cursor                 = null;

  final String                SORT_ORDER             = "date ASC";

  private final Context       context;

  /**
   * currentFolderIndex must be 0 to 2, otherwise the array lookup throws
   * ArrayIndexOutOfBoundsException.
   */
  public AndroidSMSValues(int currentFolderIndex, long beginIndex) {
    this.context = PleexMediaTools.parent._getMidletBridge();
    String condition = beginIndexStr + beginIndex;
    // The column order here fixes the indexes the getters use: 0 id, 1 thread, 2 address, 3
    // person, 4 date, 5 body.
    String[] projection =
    { "_id", "thread_id", "address", "person", "date",
        "body" };
    this.cursor =
        context.getContentResolver().query(smsBoxesUris[currentFolderIndex],
                                           projection, condition, null,
                                           SORT_ORDER);

  }

  public void close() {
    if (cursor != null) cursor.close();
  }

  /**
   * Reads from the current row, so moveToFirst or moveToNext must have returned true first,
   * because a new cursor starts before the first row.
   */
  public String getAddress() {
    return cursor != null ?
        cursor.getString(2) :
        null;
  }

  public String getBody() {
    return cursor != null ?
        cursor.getString(5) :
        null;
  }

  /**
   * Takes the value from the person column, which getPersonName can look up.
   */
  public long getContactId() {
    return cursor != null ?
        cursor.getLong(3) :
        0;
  }

  public int getCount() {
    return cursor != null ?
        cursor.getCount() :
        0;
  }

  public long getMessageId() {
    return cursor != null ?
        cursor.getLong(0) :
        0;
  }

  public long getThreadId() {
    return cursor != null ?
        cursor.getLong(1) :
        0;
  }

  public long getTimestamp() {
    return cursor != null ?
        cursor.getLong(4) :
        0;
  }

  public boolean moveToFirst() {
    return cursor != null ?
        cursor.moveToFirst() :
        false;
  }

  public boolean moveToNext() {
    return cursor != null ?
        cursor.moveToNext() :
        false;
  }

  /**
   * Opens a separate cursor for each box and closes it in finally, even if counting throws. A null
   * cursor adds nothing to the total, and no sort order is requested because only the count is
   * used.
   */
  static public int getTotalSMSCount(long beginIndex) {
    String condition = beginIndexStr + beginIndex;
    int total = 0;
    Context context = PleexMediaTools.parent._getMidletBridge();
    String[] projection =
    { "_id" };
    for (int i = 0; i < smsBoxesUris.length; i++) {
      Uri uri = smsBoxesUris[i];
      Cursor cursor =
                context.getContentResolver().query(uri, projection, condition,
                                                   null, null);
      if (cursor != null) {
        try {
          total += cursor.getCount();
          Log.d(LOG_TAG, "getTotalSMSCount found count= " + cursor.getCount());
        }
        finally {
          cursor.close();
        }
      }
    }
    Log.d(LOG_TAG, "getTotalSMSCount found count= " + total + " SMS");
    return total;
  }

  public String[] getSmsBoxes() {
    return smsBoxes;
  }

  public String getSmsBoxe(int index) {
    return smsBoxes[index];
  }

  /**
   * Get persons name from his contact id
   * @param id the contact id
   * @param phone the sender number
   * @return name or null if not found
   */
  public String getPersonName(long id, String phone) {
    {
      Log.d(LOG_TAG, "getPersonName search for contact id: " + id);
      Cursor cursor = null;
      Context context = PleexMediaTools.parent._getMidletBridge();
      // An id of zero or less skips the contact-id query and leaves cursor null, so the phone
      // lookup below runs.
      if (id > 0) {
        String[] projection =
        { "display_name" };
        cursor =
                 context.getContentResolver().
                     query(Uri.
                         withAppendedPath(Contacts.People.CONTENT_URI,
                                          Long.toString(id)), projection, null,
                           null, null);
      }
      // The phone lookup runs when the id lookup gave no cursor or no rows, and only if the phone
      // number is not empty.
      if ((cursor == null || cursor.getCount() == 0) && phone != null &&
          phone.length() > 0) {
        Cursor previous = cursor;
        try {
          // Any Throwable is logged and ignored, and cursor keeps its earlier value. It is then
          // closed in the finally block below rather than here.
          cursor = Os.getInstance().lookupContactByPhone(context, phone);
        }
        catch (Throwable t) {
          Log.e(LOG_TAG, "Failed to use OS services", t);
        }
        // release the empty id lookup cursor once it has been replaced
        if (previous != null && previous != cursor) {
          previous.close();
        }
      }
      if (cursor != null) {
        try {
          // Only the first row's column 0 is returned. The finally block closes the cursor whether
          // or not a name is found.
          if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String name = cursor.getString(0);
            Log.d(LOG_TAG, "getPersonName Contact Display Name: " + name);
            return name;
          }
        }
        finally {
          cursor.close();
        }
      }
      return null;
    }
  }
}
