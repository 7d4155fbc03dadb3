/*
 * Restores contacts sent by the server into the phone's contact lists, one block at a time.
 * writeRequest sends a PLRR request with the phone id and, after the first block, the list name
 * and item index from the last response. responseReceived parses the XML reply: it opens or reuses
 * a phone list for each PL element and overwrites or creates each contact, then calls sendOnly for
 * the next block or reports the result. When a server list name has no match on the phone, the
 * parsing thread posts to restoreHandler and waits on this object until the dialog built in
 * onCreateDialog notifies it with a choice or a cancel. Sending goes through a bound
 * WanSendService that receives this object when the binding completes, and the success, error and
 * failure reports unbind it.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.BackUpMenu;
import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.android.pim.Contact;
import de.belrovo.polish.android.pim.ContactList;
import de.belrovo.polish.android.pim.FieldFullException;
import de.belrovo.polish.android.pim.PIM;
import de.belrovo.polish.android.pim.PIMException;
import de.belrovo.polish.android.pim.UnsupportedFieldException;
import de.belrovo.polish.util.Locale;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The fields below carry the open contact list, the continuation point, the caches and the
 * counters from one responseReceived call to the next.
 */
public class ImportAddressBookWanMessage extends WanMessageSender
{
	/**
	 * Written as the mpi attribute of every request built by importABRequest.
	 */
	private static final int mpi = 100;
	/**
	 * computeStringArraySize starts its search at this length, or at the address length below,
	 * unless the first element index the server sent is larger and supported by the list.
	 */
	private static final int DEFAULT_NAME_ARRAY_LENGTH = 5; //default size of the name array
	private static final int DEFAULT_ADDR_ARRAY_LENGTH = 7; //default size of the address array

	private static final String NEWLINE = "\n";
	private static final String SPACE = " ";

	// Server error codes and dialog identifier
	private static final int UNKNOWN_ADDRESSBOOK_ERROR = 1;
	/**
	 * Compared with responseErrorCode to pick the error text shown to the user.
	 */
	private static final int NO_SUBSCRIPTION_ERROR = 2;
	private static final int CORRUPTED_CONTENT_ERROR = 3;
	/**
	 * Used both as the Handler message code and as the dialog id, so the handler can show the
	 * dialog under the same number onCreateDialog switches on.
	 */
	private static final int MSG_INTERRUPT_RESTORE = 8;


	private static final Boolean lock = new Boolean(true);

	// Lists and booleans for dialogs
	private boolean displayErrorMessage = false;
	/**
	 * Names of the phone's contact lists, read once in the constructor; used to match server list
	 * names and as the dialog's choices.
	 */
	private String[] phonePIMList = null;
	/**
	 * The phone list being written. It stays open across responses while the server continues the
	 * same list, and is closed when a new PL starts another list or a block ends without a
	 * continuation index.
	 */
	private ContactList contacts;
	/**
	 * Set once any server list has been taken up; decides between the success report and the
	 * no-address-book error at the end.
	 */
	private boolean abReceived = false;
	/**
	 * Recomputed at each PL and at the end of each document; true means the open list is closed
	 * before going on.
	 */
	private boolean changePIMList = true;
	/**
	 * Value of the latest cpl attribute, sent back as cpl in the next request; null at the end of
	 * a block means nothing more is requested.
	 */
	private String currentPimList = null;
	private String processingPIMList = null;
	/**
	 * Contacts committed so far across all blocks; drives the progress bar and the result
	 * messages.
	 */
	private int totalContacts = 0;
	private int contactsNotRestored = 0;
	/**
	 * cpi of the previous response. When it is non-zero, the first PL of the current block
	 * continues the list already open, so that list is not closed and reopened.
	 */
	private int previousNextPimItem = 0;
	/**
	 * cpi of the latest response, sent as cpi in the next request; 0 when the response had no cpl.
	 */
	private int nextPimItem = 0;	
	/**
	 * The parsing thread posts to this handler to get the choice dialog shown on the thread that
	 * created it.
	 */
	protected Handler restoreHandler;
	/**
	 * Name of a server list the user declined in the dialog; later PL elements with that name have
	 * their content skipped, and it is cleared when a list is opened.
	 */
	private String pimListSkipped = null;
	/**
	 * Target phone list: the server name when it matches a phone list, the dialog choice
	 * otherwise, null to skip.
	 */
	private String pimToOpen;
	/**
	 * tpi attribute of the first response, kept as text for the error messages; non-null means the
	 * first block has been handled.
	 */
	private String totalPimItem = null;
	private Dialog dialog;
	/**
	 * Cached NAME and ADDR array lengths; -1 means not yet computed for the open list. Reset on
	 * each open, set by computeStringArraySize and lowered by commitStringArray.
	 */
	private int arrayNameSize = -1;
	private int arrayAddresseSize = -1;
	/**
	 * Back-up menu whose import reference is cleared on failure or on a server lock; may be null.
	 */
	private BackUpMenu menu;
	private int addressbookProcessedCount = 0;


	/**
	 * Charset for the request markup and the text values written by importABRequest.
	 */
	final String encoding = EncodingUtils.getEncoding();

	/**
	 * UIDs committed during this restore. A PI whose id is already here skips the search for an
	 * existing contact, so a repeated id yields a new contact instead of overwriting the one just
	 * written.
	 */
	private List<String> idAdded = new ArrayList<String>();



	/**
	 * Lists the phone's contact lists up front; a SecurityException from the PIM call is passed on
	 * to the caller.
	 */
	public ImportAddressBookWanMessage() throws SecurityException
	{		
		super("abdl", null, "Failed to restore.", null, "Restore completed.");
		phonePIMList = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		processingMessage = context.getString(R.string.importAddressBookWanMessage_restoreProcess);

		// Swaps the two pairs of done images. The views found under ids wandoneimage3 and
		// wandoneimage4 take ids wandoneimage2 and wandoneimage, the inherited image and image2
		// take ids 3 and 4 and are hidden, then the fields point at the found views, which are
		// shown. The finds must come first, since after the id changes those ids name the other
		// pair.
		ImageView im = (ImageView) findViewById(R.id.wandoneimage3);
		ImageView im2 = (ImageView) findViewById(R.id.wandoneimage4);

		im.setId(R.id.wandoneimage2);
		im2.setId(R.id.wandoneimage);

		image.setId(R.id.wandoneimage3);
		image2.setId(R.id.wandoneimage4);

		image.setVisibility(View.GONE);
		image2.setVisibility(View.GONE);

		image = im;
		image2 = im2;
		
		image.setVisibility(View.VISIBLE);
		image2.setVisibility(View.VISIBLE);

		((TextView)findViewById(R.id.longoperation_title)).setText(R.string.restore_running);

		// Built on the thread running onCreate, so its messages run there. If responseReceived ran
		// on this same thread, its wait would block the very message that shows the dialog.
		restoreHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				Log.d(LOG_TAG, "handleMessage called what= "+msg.what+" arg="+msg.arg1+" Thread="+Thread.currentThread().getName());
				switch (msg.what) 
				{
				case MSG_INTERRUPT_RESTORE:
					// Built again each time, so its title names the list now being restored.
					removeDialog(MSG_INTERRUPT_RESTORE);
					showDialog(MSG_INTERRUPT_RESTORE);
					break;
				}
			}
		};
	}

	@Override
	public Dialog onCreateDialog(int id) 
	{
		Log.d(LOG_TAG, "handleMessage called with id="+id);
		switch (id) 
		{
		// The title names the server list being restored, and the choices are the phone's lists
		// with none preselected.
		case MSG_INTERRUPT_RESTORE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(context.getString(R.string.importAddressBookWanMessage_restoreFrom)+processingPIMList+context.getString(R.string.importAddressBookWanMessage_restoreTo));
			builder.setSingleChoiceItems(phonePIMList, -1, new DialogInterface.OnClickListener() 
			{


				// pimToOpen is assigned before notifyAll inside the monitor, so the waiting thread
				// sees the choice when it resumes. dismiss does not trigger the cancel listener,
				// so a chosen list is not replaced by a skip.
				public void onClick(DialogInterface dialog, int item) 
				{
					Toast.makeText(getApplicationContext(),
							phonePIMList[item], Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					pimToOpen = phonePIMList[item];
					Log.d(LOG_TAG, "Selected "+pimToOpen);

					synchronized (ImportAddressBookWanMessage.this) 
					{
						Log.d(LOG_TAG, "notifying ");
						ImportAddressBookWanMessage.this.notifyAll();
					}

				}
			});
			// Dismissed without a choice (back, or a tap outside): the list is skipped, and the
			// parsing thread is woken as on a choice.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					synchronized (ImportAddressBookWanMessage.this)
					{
						ImportAddressBookWanMessage.this.notifyAll();
					}
				}
			});
			Dialog dialog = builder.create();

			Log.d(LOG_TAG, "Created selection dialog with "+pimToOpen);


			return dialog;
		default:
			return null;	

		}

	}


	@Override
	public void send() throws IOException 
	{
		// Only starts the binding and does nothing when already bound; the binding completes later
		// in mConnection, which hands this message to the service.
		if (mBoundService==null)
		{
			this.getApplicationContext().bindService(new Intent(this.getApplicationContext(), 
					WanSendService.class), mConnection, Context.BIND_AUTO_CREATE);    
			return;
		}

	}

	@Override
	public void writeRequest(final OutputStream os) throws IOException 
	{
		// On the first request currentPimList is null and nextPimItem is 0, so only pid and mpi
		// are sent; afterwards they carry the cpl and cpi of the latest response.
		importABRequest(ProfilesData.getProfilesData().getUserInfo().getPhoneId(), os,currentPimList,nextPimItem);

	}

	@Override
	public void requestFailed(Throwable e) 
	{
		super.requestFailed(e);
		//force menu refresh
		if (menu != null)
			menu.setImportWan(null);
		if (mConnection!=null)
			this.getApplicationContext().unbindService(mConnection);

	}

	public void showChooseDirectoryDialog()
	{
		Log.d(LOG_TAG, "showChooseDirectoryDialog");
		// The message carries this object only as obj; the handler acts on the what code alone.
		Message msg = Message.obtain(restoreHandler, MSG_INTERRUPT_RESTORE, this);  

		restoreHandler.sendMessage(msg);         	

	}



	@Override
	public void responseReceived(final InputStream is) throws IOException 
	{

		// Everything below relies on responseErrorCode and parser as set up by the superclass.
		super.responseReceived(is);

		// if errorCode is not 0, attach dialog with specific exception thrown
		if(responseErrorCode!=0)
		{
			// A lock reported by lockFromServer shows no dialog here; only the menu reference is
			// cleared.
			if (lockFromServer())
			{
				// removing lock from menu
				if (menu != null)
					menu.setImportWan(null);			
			}
			
			else
			{
				// Error codes other than these three keep whatever message was already set.
				if (responseErrorCode==CORRUPTED_CONTENT_ERROR)
					this.serverErrorResponseMsg = Locale.get(1, new String[] {Integer.toString(totalContacts), totalPimItem});
				else
				if (responseErrorCode==UNKNOWN_ADDRESSBOOK_ERROR)
				{
					this.serverErrorResponseMsg = this.context.getString(R.string.importAddressBookWanMessage_noAB);
				}
				else
				if (responseErrorCode==NO_SUBSCRIPTION_ERROR)
				{
					this.serverErrorResponseMsg = this.context.getString(R.string.importAddressBookWanMessage_noSubscription);
				}

				displayServerErrorMessage();
			}
		}
		else
		{
			PleexMediaTools.runGC();
			// Per-contact parsing state, reset at each PI start tag and consumed at the PI end
			// tag.
			Contact contact = null;
			boolean contactHasFormattedName     = false;
			boolean createFormattedName         = false;
			boolean contactHasFormattedAddress  = false;
			boolean createFormattedAddress      = false;
			// Category id to name, filled by CL elements and cleared whenever the open list is
			// closed.
			Hashtable categories                = new Hashtable();
			int currentFieldId                  = 0;
			int currentFieldDataType            = 0;
			int currentAttribute                = 0;
			// Values of the current NAME or ADDR field, allocated at its first S and committed and
			// cleared at its V end tag.
			String[] stringArray                = null;
			StringBuffer formattedName          = null;    // used to create a formatted name
			StringBuffer formattedAddress       = null;    // used to create a formatted address
			pimToOpen                           = null;
			String nextPimList                  = null;

			// Parse the response
			try
			{
				// tpi is read from the first response only and sets the progress maximum. A
				// missing or zero value ends the restore with the no-address-book error; a
				// non-numeric one throws into the general catch below.
				if (totalPimItem==null)
				{
					totalPimItem = parser.getAttributeValue("tpi");
					if (totalPimItem==null)
					{
						this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_noAB);
						this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
						displayServerErrorMessage();
						return;
					}
					else
					{
						int totalPimItemInt = Integer.parseInt(totalPimItem);
						if (totalPimItemInt==0)
						{
							this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_noAB);
							this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
							displayServerErrorMessage();
							return;
						}
						else
						{
							this.setMaxProgressValue(totalPimItemInt);
							Log.d(LOG_TAG, "TotalContacts set to "+totalPimItemInt);
						}
					}
				}

				// cpl and cpi mark where the server stopped inside a list. previousNextPimItem
				// keeps the prior index before nextPimItem is overwritten; with no cpl,
				// nextPimItem becomes 0, which closes the open list at the end of the document. A
				// cpl without a numeric cpi throws into the general catch.
				String cpl = parser.getAttributeValue("cpl");
				String cpi = parser.getAttributeValue("cpi");
				currentPimList = null;
				previousNextPimItem = nextPimItem;
				nextPimItem = 0;
				if (cpl!=null)
				{
					currentPimList = new String(cpl.getBytes());
					nextPimItem = Integer.parseInt(cpi);
				}

				// npl names the next server list; it is used only when the current list was
				// declined, to move the continuation there.
				String npl = null;
				npl = parser.getAttributeValue("npl");
				if (npl!=null)
					nextPimList = new String(npl.getBytes());


				// Checked before any contact is handled: with no phone list there is nowhere to
				// write and nothing to offer in the dialog.
				if (phonePIMList==null || phonePIMList.length==0)
				{
					this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_noABFound);
					this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
					Log.d(LOG_TAG, "Cannot restore, no addressbook on phone");
					displayServerErrorMessage();
					return;		
				}

				int event;
				String tagName;
				// PL elements seen in this block; every one after the first starts a new list.
				int addressBookPerBlockCount = 0;
				while( true ) 
				{
					// The loop ends only at END_DOCUMENT or through a break or return below; a
					// break with displayErrorMessage set is reported after the loop.
					event = parser.next();

					if( event == XmlPullParser.START_TAG ) 
					{

						tagName = parser.getName();

						Log.d(LOG_TAG, "tagName="+tagName);

						//the server wraps its contacts in PL (PIM list) tags
						if( tagName.equals( "PL" ) ) 
						{							
							addressBookPerBlockCount++;
							processingPIMList = new String(parser.getAttributeValue("nm").getBytes());
							
							if(pimListSkipped != null && pimListSkipped.equals(processingPIMList))
								skipNode();
							
							// Example: after a response with cpi=100, previousNextPimItem is 100
							// here, so the first PL (count 1) continues the open list and
							// changePIMList is false, while a second PL in the same block gives
							// true. When previousNextPimItem is 0, every PL changes list.
							changePIMList = (previousNextPimItem == 0) || (addressBookPerBlockCount > 1);
							

							if (changePIMList)
							{
								// Closing the previous list ends its writes; a failure stops
								// parsing and is reported as a write or access error after the
								// loop.
								if (contacts!=null)
								{
									categories.clear();								
									try
									{
										contacts.close();
										addressbookProcessedCount++;
									} 
									catch (PIMException e) 
									{
										e.printStackTrace();
										this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_writeError, processingPIMList);
										this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
										displayErrorMessage = true;
										break;
									}
									catch (SecurityException se) 
									{
										se.printStackTrace();
										this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_accessError);
										this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
										displayErrorMessage = true;
										break;
									}

								}
								pimToOpen = processingPIMList;
								abReceived = true;
								boolean abExists = false;
								// Exact, case-sensitive match of the server name against the
								// phone's list names.
								for (int i=0;i<phonePIMList.length;i++)
								{
									Log.d(LOG_TAG, "PIM:"+phonePIMList[i]);
									if (processingPIMList.equals(phonePIMList[i]))
									{
										abExists = true;
										break;
									}
								}
								// contacts stays null until a target list is opened below.
								contacts = null;
								if (!abExists)
								{
									Log.d(LOG_TAG, "skipping List "+pimToOpen);
									pimToOpen = null;

									// wait until the user has chosen a target list
									synchronized (ImportAddressBookWanMessage.this) 
									{	
										// The dialog is requested while this thread holds the
										// monitor, and both dialog listeners need the same monitor
										// for notifyAll, so the wake-up cannot arrive before wait
										// releases it. An interrupt is only logged, and the code
										// goes on with whatever pimToOpen then holds.
										showChooseDirectoryDialog();     
										try 
										{
											wait();
										} catch (InterruptedException e) 
										{
											Log.d(LOG_TAG, "InterruptedException e",e);
										}
									}
									Log.d(LOG_TAG, "returned "+pimToOpen);

									// A cancel leaves pimToOpen null: the name is remembered in
									// pimListSkipped and the list's content is skipped.
									if (pimToOpen==null)
									{
										pimListSkipped = processingPIMList;
										skipNode();
									}
								}
								if (pimToOpen!=null)
								{
									try 
									{
										// Opened read-write under the chosen name; the cached NAME
										// and ADDR array sizes are reset because another list may
										// support different element counts.
										contacts = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE, pimToOpen);
										
										//get Default number of array element for fields
										arrayNameSize = -1;
										arrayAddresseSize = -1;
										
										pimListSkipped = null;
									} 
									catch (PIMException e) 
									{
										e.printStackTrace();
										this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_openError, processingPIMList);
										this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
										displayErrorMessage = true;
										break;
									}									
									catch (SecurityException se) 
									{
										se.printStackTrace();
										this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_accessError);
										this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
										displayServerErrorMessage();
										return;
									}
								}

							}


						}
												
						//here we treat categories, we assume category should always be defined in the PL they belong to
						else if( tagName.equals( "CL" ) ) 
						{						
							// CL is expected to hold its text right after the start tag. The id
							// and name are recorded, and the category is added to the open list if
							// missing; a PIMException here is ignored.
							String id = parser.getAttributeValue("id");
							event = parser.next();
							String cat= parser.getText();
							categories.put(id, cat);
							
							try
							{
								if (!contacts.isCategory(cat))
									contacts.addCategory(cat);
							} 
							catch (PIMException e) 
							{
							}
														
						}
						else if( tagName.equals( "PI" ) ) 
						{						
							// PI starts one contact, so all per-contact flags and buffers are
							// reset first.
							String id = parser.getAttributeValue("id");
							contact = null;
							contactHasFormattedName     = false;
							createFormattedName         = false;
							contactHasFormattedAddress  = false;
							createFormattedAddress      = false;
							formattedName               = null;
							formattedAddress            = null;

							// Without an id, or on a list without UID support, a new contact is
							// created below.
							if (id!=null && contacts.isSupportedField(Contact.UID))
							{
								Enumeration con = null;
								// A throwaway contact holding only the UID serves as the search
								// template for items(); it is never committed.
								Contact testContact = null;
								// create a dummy contact
								testContact = contacts.createContact();
								// set a possible unique id to the dummy UID value
								testContact.addString(Contact.UID, Contact.ATTR_NONE, id);

								boolean exist = false;
								
								
								try
								{
									con = contacts.items(testContact);
									
									
									// An id already committed in this restore drops the search
									// result, so this PI becomes a new contact.
									for(int i = 0;i<idAdded.size() && !exist ;i++)
										exist = idAdded.get(i).equals(id);
									
									
									if(exist)
										con = null;
								}
								catch (Throwable t)
								{
									// A failure in the search is only logged; con then stays null
									// and a new contact is created.
									Log.d(LOG_TAG, "Crashed 3",t);									
								}
								
								if(con!=null)
								{
									// search through the results
									while(con.hasMoreElements())
									{
										contact = (Contact)con.nextElement();
	
										// the enumeration function will also return contacts 
										// with similar UID-Strings.
										// So we check here that this really is a contact with the
										// same UID-String. Otherwise the contact is just a unwanted result
	
										// read UID String
										String curUid = contact.getString(Contact.UID, Contact.ATTR_NONE);
	
										// check if identical
										if (curUid.equals(id))
										{
											break;
										}
	
										// if not identical, reset contact to null.
										// this will then be detected later and the contact will be created
										contact = null;
									}			
	
	
									// if found a contact with the correct UID-String 
									if (contact != null)
									{
										//we will then overwrite the existing contact now.
										int[] fields = contact.getFields();
										
										// Every existing value is cleared except UID and REVISION,
										// so the server's data replaces the contact's content
										// while its identity stays.
										for(int i=0;i<fields.length;i++)
										{
											int field = fields[i];
	
											if(field!=Contact.UID && field!=Contact.REVISION)
											{
												int count = contact.countValues(field);
	
												// Values are removed from the last index down so the
												// indices still to be removed do not shift; with 3
												// values, indices 2, 1 and 0 go in that order.
												for(int j=count - 1;j>=0;j--)
												{
													contact.removeValue(field, j);
												}
											}
	
										}
									}
									
									
								}

							}

							// Reached with contact null when there is no id, no UID support, a
							// repeated id or no exact UID match.
							if(contact==null)
								contact = contacts.createContact();
						}						
						else if( tagName.equals( "C" ) ) 
						{	
							//first parse category to set it to the current contact
							String contactCat = parser.getAttributeValue("id");
							// C refers to a category by the id a CL in the same list declared;
							// unknown ids and failures to add are ignored.
							String catName= (String) categories.get(contactCat);
							if (catName!=null)
							{
								try
								{
									contact.addToCategory(catName);
								} 
								catch (PIMException e)
								{
									//silent fail
								}
							}
						}
						/*** Contact field ***/
						else if( tagName.equals( "F" ) ) 
						{	
							// F selects the field for the V elements that follow. A field the list
							// lacks is kept only for NAME or ADDR, and only while the contact has
							// no formatted form, so its parts can be joined into FORMATTED_NAME or
							// FORMATTED_ADDR; any other unsupported field is skipped with its
							// children.
							currentFieldId = Integer.parseInt(parser.getAttributeValue("id"));

							if (contacts.isSupportedField(currentFieldId))
							{
								currentFieldDataType = contacts.getFieldDataType(currentFieldId);
							}
							else if (currentFieldId==Contact.NAME && !contactHasFormattedName)
							{
								currentFieldDataType = Contact.STRING_ARRAY;
								createFormattedName  = true;
							}
							else if (currentFieldId==Contact.ADDR && !contactHasFormattedAddress)
							{
								currentFieldDataType = Contact.STRING_ARRAY;
								createFormattedAddress  = true;
							}
							else
							{
								skipNode();
								continue;
							}
						}
						else
							if( tagName.equals( "V" ) ) //attribute for the field, parse and skip data in case of element not supported
							{
								// at is a bit set of attributes, and only bits the list supports
								// for this field are kept. The first loop leaves i at the bit
								// length, one less gives the top bit. Example: at=5 gives i=3,
								// then 2; bits 4, 2 and 1 are tested from the top, and if 4 and 1
								// are supported currentAttribute reaches 5 and the loop stops
								// early.
								currentAttribute = Contact.ATTR_NONE;
								if (parser.getAttributeCount() > 0)
								{
									int at = Integer.parseInt(parser.getAttributeValue("at"));

									if (at > 0)
									{
										int i = 0;

										// Calculate the number of bit (the last important bit bit) in the at variable
										for (i=0;(at>>i)>0;i++);

										if (i>0)
											i--;

										for (;i>=0;i--)
										{
											int val = (1<<i);

											if ((at & val) !=0)
											{
												if (contacts.isSupportedField(currentFieldId) && contacts.isSupportedAttribute(currentFieldId, val))
												{
													currentAttribute |= val;

													if (at==currentAttribute)
														break;
												}														
											}
										}
									}
								}

								// STRING_ARRAY fields get their values from S children and are
								// committed at the V end tag; every other type reads the text of V
								// itself here.
								if (currentFieldDataType!=Contact.STRING_ARRAY)
								{
									event = parser.next();
									String fvalue = parser.getText();
									if (fvalue==null || fvalue.length()==0) // we treat "" as a non parsed field, or empty.
									{
										skipNode();
										continue;
									}

									switch (currentFieldDataType)
									{
									case Contact.BINARY:
										try
										{
											// Failures of any kind drop the value.
											contact.addBinary(currentFieldId, currentAttribute, fvalue.getBytes(), 0, fvalue.length());

										}
										catch (Throwable  e) {}
										break;

									case Contact.BOOLEAN:
										try
										{
											// Anything other than true, in any letter case, stores
											// false.
											contact.addBoolean(currentFieldId, currentAttribute, fvalue.equalsIgnoreCase("true")?true:false);
										}
										catch (FieldFullException e) {}
										break;

									case Contact.DATE:
										try
										{
											// The text is multiplied by 1000 before it is stored,
											// so 1000 becomes 1000000; a non-numeric value is not
											// caught here and ends the block through the general
											// catch.
											contact.addDate(currentFieldId, currentAttribute, Long.parseLong(fvalue)*1000);
										}
										catch (FieldFullException e) {}
										break;																

									case Contact.STRING:
										try
										{
											if (currentFieldId==Contact.TEL)
												fvalue = PleexMediaTools.phoneCleaner(fvalue);

                                            contact.addString(currentFieldId, currentAttribute, fvalue);
                                            // A formatted name or address sent by the server stops
                                            // one from being built out of the NAME or ADDR parts.
                                            // FieldFullException in this and the neighbouring
                                            // cases drops the extra value silently.
                                            if (currentFieldId == Contact.FORMATTED_NAME)
												contactHasFormattedName = true;
											if (currentFieldId == Contact.FORMATTED_ADDR)
												contactHasFormattedAddress = true;

                                        }
										catch (FieldFullException e) {}
										break;

									case Contact.INT:
										try
										{
											// A non-numeric value is not caught here and ends the
											// block through the general catch.
											contact.addInt(currentFieldId, currentAttribute, Integer.parseInt(fvalue));
										}
										catch (FieldFullException e) {}
										break;
									}
								}	                    			
							}
							else
								if( tagName.equals( "S" ) ) 
								{	
									// S carries one array element at index i. The array is
									// allocated at the first S of the field with the length cached
									// for the open list; when the field is being turned into
									// formatted text no array is allocated and nothing is stored
									// in it.
									int i = Integer.parseInt(parser.getAttributeValue("i"));
									
									if (stringArray==null)
									{
										if (currentFieldId==Contact.NAME && !createFormattedName)
										{
											// The first index seen feeds computeStringArraySize
											// only once per open list; later contacts reuse the
											// cached size.
											if (arrayNameSize==-1)
												arrayNameSize = computeStringArraySize(Contact.NAME, i);
											
											stringArray = new String[arrayNameSize];
										}
										else if (currentFieldId==Contact.ADDR && !createFormattedAddress)
										{
											if (arrayAddresseSize==-1)
												arrayAddresseSize = computeStringArraySize(Contact.ADDR, i);
											stringArray = new String[arrayAddresseSize];
										}
									}

									event = parser.next();
									String s = parser.getText();

									// An element is stored only for a real array field, at an
									// index the list supports and within the array.
									if (!(createFormattedName) && !(createFormattedAddress) && contacts.isSupportedArrayElement(currentFieldId, i) && i<stringArray.length)
										stringArray[i]=s;

									// NAME parts are also joined while no formatted name is known,
									// each new part going in front with a space, so parts A then B
									// give B A. The result is used only when FORMATTED_NAME must
									// be built.
									if (currentFieldId==Contact.NAME && !contactHasFormattedName)
									{
										if (formattedName==null)
											formattedName = new StringBuffer(s);
										else
											formattedName.insert(0, s+" ");
									}
                                    
									// Each later address part goes in front of what is built,
									// followed by a newline for indexes 0, 1, 2, 5 and 6 or a
									// space for 3 and 4. Example: after X, a part Y with index 4
									// gives Y X, and with index 5 gives Y, a newline, then X.
									if (createFormattedAddress)
									{
										if (formattedAddress==null)
											formattedAddress = new StringBuffer(s);
										else
										{
											switch (i)
											{
											case 6:
											case 5:
											case 2:
											case 1:
											case 0:
												formattedAddress.insert(0, NEWLINE);
												break;
											case 3: 
												// line through
											case 4: formattedAddress.insert(0, SPACE);
											break;
											}
											formattedAddress.insert(0, s);
										}
									}



								} 
								else //valid Element that we won't parse, will fail 
								{
									skipNode();
								}


					}
					//closing tags
					else if( event == XmlPullParser.END_TAG ) 
					{
						tagName = parser.getName();
						if( tagName.equals( "PI" ) ) 
						{
							// At the PI end the built formatted text is added if the list supports
							// that field, then the contact is committed and its UID recorded so a
							// later PI with the same id creates a new contact.
							if (contact!=null)
							{
								if (createFormattedName && contacts.isSupportedField(Contact.FORMATTED_NAME))
								{
									try
									{
										contact.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, formattedName.toString());
									}
									catch (Throwable t){}

									createFormattedName = false;
									formattedName = null;
								}
								if (createFormattedAddress && contacts.isSupportedField(Contact.FORMATTED_ADDR))
								{
									try
									{
										contact.addString(Contact.FORMATTED_ADDR, Contact.ATTR_NONE, formattedAddress.toString());
									}
									catch (Throwable t){}

									createFormattedAddress = false;
									formattedAddress = null;
								}
								try 
								{
									contact.commit();
									idAdded.add(contact.getString(Contact.UID, Contact.ATTR_NONE));
									totalContacts++;
									// Progress counts committed contacts against the tpi maximum.
									updateProgressValue(totalContacts);

								} 
								catch (PIMException e)
								{
									//Abort only when the first contact fails,
									//later failures are counted as contacts not restored.
									Log.e(LOG_TAG, "Crashed ", e);
									if (e.getReason()==3 && totalContacts==0)
									{
										this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_syncroError);
										this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
										displayServerErrorMessage();

										try
										{
											contacts.close();

										}
										catch (Throwable t)
										{
											Log.e(LOG_TAG, "Crashed 2", e);

										}
										return;									
									}
									else
										contactsNotRestored++;


											
								}
								catch (SecurityException se) 
								{
									this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_accessError);
									this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
									displayServerErrorMessage();

									try
									{
										contacts.close();
									}
									catch (Throwable t)
									{}
									return;
								}
								
								
							}
							contact = null;
						}
						else if( tagName.equals( "V" ) )
						{
							// Only array fields leave stringArray non-null here; after
							// commitStringArray stores it, the reset gives the next V a fresh
							// array.
							if (stringArray!=null)
							{
								commitStringArray(currentFieldId, contact, currentAttribute,  stringArray);
								stringArray = null;

							}
						}
						else if( tagName.equals( "PL" ) ) 
						{
						}
					}
					else if( event == XmlPullParser.END_DOCUMENT ) 
					{
						//with this test, we just overwrite what's on phone
						changePIMList = (contacts!=null) && (nextPimItem==0);
						
						// Example: if the response had cpi=100, nextPimItem is 100, the list stays
						// open and the next block appends to it; with no cpl it is 0 and the list
						// is closed.
						if (changePIMList)
						{
							categories.clear();
							
							try
							{
								contacts.close();
								contacts = null;
								addressbookProcessedCount++;

								contacts = null;
							} 
							catch (PIMException e) 
							{
								this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_writeError, processingPIMList);
								this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
								displayErrorMessage = true;
								break;
							}	
							catch (SecurityException se) 
							{
								this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_accessError);
								this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
								displayServerErrorMessage();
								return;
							}	

						}
						
						// When the user declined a list, the continuation moves to npl at index 0,
						// or ends if there is no next list.
						if (pimListSkipped!=null)
						{
							if (nextPimList!=null)
							{
								currentPimList = nextPimList; //continue retrieving by restoring the next pim list
								nextPimItem = 0;	
							}
							else
								currentPimList = null; //no more pim list to restore, leave the reception loop
						}
						
						break;
					}

				}

			}
			catch(Throwable t)
			{
				// Any failure during parsing, including non-numeric attributes, gives a message
				// built from the contacts restored so far and the total, and the open list is
				// closed.
				this.serverErrorResponseMsg = Locale.get(1, new String[] {Integer.toString(totalContacts), totalPimItem});
				this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
				displayErrorMessage = true;
				t.printStackTrace();
				if (contacts!=null)
				{
					try
					{
						contacts.close();
					}
					catch (Throwable t2)
					{}
				}
			}
			//report the outcome or request the next block
			if (displayErrorMessage)
			{
				displayServerErrorMessage();
				PleexMediaTools.runGC();
	    	}
			else
			if (currentPimList!=null)
			{
				// A continuation point remains, so the next block is requested; the open list,
				// counters and caches carry over, and writeRequest sends cpl and cpi from this
				// response.
				PleexMediaTools.runGC();
				/*
				 * At this stage, we're restoring an addressbook from a given PL, carried on response, last pending contact is committed, and 
				 * more items from the current list has to be synced
				 */
				this.sendOnly();
			}
			else
			{
				// Success: If we have received an AB, then we're sure that the restore was at least a bit successful
				// and not really if contacts were imported.
				if (abReceived)
				{
					// If some contacts failed to commit, the message names both counts instead of
					// the plain success text.
					String contactsCount = Integer.toString(totalContacts);
					if (contactsNotRestored == 0)
						successMessage = context.getString(R.string.importAddressBookWanMessage_restoreSuccess,contactsCount);
					else
						successMessage = Locale.get(2, new String[] {contactsCount, Integer.toString(contactsNotRestored)});

					nextFormId=DisplayManager.MAIN_FORM;

					displaySuccessMessage();

				}
				else
				{
					this.serverErrorResponseMsg =  this.context.getString(R.string.importAddressBookWanMessage_noAB);
					this.serverErrorResponseTitle = this.context.getString(R.string.importAddressBookWanMessage_restoreFailed);
					displayServerErrorMessage();
				}
			}

		}

	}

	/**
	 * Returns the first unsupported element index at or above a start. The start is the default
	 * length unless minArraySize, the first index the server sent, is larger and supported.
	 * Example: for NAME with first index 1 on a list supporting 0 to 6, the start is 5, indexes 5
	 * and 6 are supported, and the result is 7.
	 */
	private int computeStringArraySize(int fieldId, int minArraySize)
	{
		int maxArraySize = 0;
		if (fieldId==Contact.NAME)
			maxArraySize = (minArraySize<=DEFAULT_NAME_ARRAY_LENGTH || !contacts.isSupportedArrayElement(fieldId, minArraySize))?DEFAULT_NAME_ARRAY_LENGTH:minArraySize;
		else if (fieldId==Contact.ADDR)
			maxArraySize = (minArraySize<=DEFAULT_ADDR_ARRAY_LENGTH || !contacts.isSupportedArrayElement(fieldId, minArraySize))?DEFAULT_ADDR_ARRAY_LENGTH:minArraySize;
		
		while(contacts.isSupportedArrayElement(fieldId, maxArraySize))
			maxArraySize++;
		
		return maxArraySize;
	}

	/**
	 * Stores the array, shrinking it from the end until the list accepts it, and an all-null array
	 * is not stored. Each smaller size goes into the cache for later contacts; if even a
	 * one-element array fails, the cache goes back to the starting size. Example: a 7-element ADDR
	 * rejected at 7 and 6 but accepted at 5 leaves arrayAddresseSize at 5.
	 */
	private void commitStringArray(int fieldId, Contact contact, int attribute, String[] stringArray) throws IllegalArgumentException
	{
		int size        = stringArray.length;
		int originalSize = size;
		boolean isNull   = true;
		String[] resizedStringArray;

		// We must have at least one string that is not null to be able to commit an array onto the store
		for (int i=0;i<size;i++)
		{
			if (stringArray[i]!=null)
			{
				isNull = false;
				break;
			}
		}

		if (!isNull)
		{
			while (size >= 1)
			{
				try
				{
					// Any throwable counts as a rejection and leads to a shorter retry.
					contact.addStringArray(fieldId, attribute, stringArray);
					return; //We found a working size
				}
				catch (FieldFullException ffe) {} //Try to reduce
				catch (UnsupportedFieldException ufe) {} //Try to reduce (maybe one of the fields is unsupported)
				catch (IllegalArgumentException ile) {}//Try to reduce
				catch (Throwable ile) {}//Try to reduce

				size--;

				if (size <= 0)
					break; 

				//Shrink the array
				resizedStringArray = new String[size];
				// Trailing elements are dropped even if they hold values.
				System.arraycopy(stringArray, 0, resizedStringArray, 0, size);
				stringArray = resizedStringArray;

				//Update memory
				if (fieldId==Contact.NAME)
					arrayNameSize = stringArray.length;
				else if (fieldId==Contact.ADDR)
					arrayAddresseSize = stringArray.length;
				//Try again
			}
			
			//We still don't find the good size: keep and use the default array size for the next time
			if (fieldId==Contact.NAME)
				arrayNameSize = originalSize;
			else if (fieldId==Contact.ADDR)
				arrayAddresseSize = originalSize;
		}
	}

	/**
	 * Writes the request as one element. Example: with id P, list L and item 100 the output is
	 * <PLRR v="2" pid="P" mpi="100" cpl="L" cpi="100"></PLRR>; on the first request the cpl and
	 * cpi pair is left out.
	 */
	private void importABRequest(String id, OutputStream os, String currentPimList, int currentPimItem) 
	throws IOException 
	{
		final byte PLREQ_BEGIN[]    = "<PLRR v=\"2\" pid=\"".getBytes(encoding);
		final byte PLREQ_END[]      = "</PLRR>".getBytes(encoding);
		final byte TAG_AND_ATTR_CLOSE[] = "\">".getBytes(encoding);

		final byte PLREQ_MPI[]    = "\" mpi=\"".getBytes(encoding);
		final byte PLREQ_CPL[]    = "\" cpl=\"".getBytes(encoding);
		final byte PLREQ_CPI[]    = "\" cpi=\"".getBytes(encoding);

		os.write(PLREQ_BEGIN);
		os.write(id.getBytes(encoding));
		os.write(PLREQ_MPI);
		os.write(Integer.toString(mpi).getBytes());
		//If the response has a "cpl" attribute, we have to send the "cpl" attribute.
		if (currentPimList!=null)
		{
			os.write(PLREQ_CPL);
			os.write(currentPimList.getBytes(encoding));
			os.write(PLREQ_CPI);
			os.write(Integer.toString(currentPimItem).getBytes());
		}

		os.write(TAG_AND_ATTR_CLOSE);
		os.write(PLREQ_END);
	}

	/*
	 * Unbinds the service explicitly before showing the result.
	 */
	@Override
	public void displaySuccessMessage()
	{
		if (mConnection!=null)
			this.getApplicationContext().unbindService(mConnection);   
		
		super.displaySuccessMessage();
	}

	/*
	 * Unbinds the service explicitly before showing the error.
	 */
	@Override
	protected void displayServerErrorMessage()
	{

		Log.d(LOG_TAG, "ImportAB.displayError");
		if (mConnection!=null)
			this.getApplicationContext().unbindService(mConnection);
		super.displayServerErrorMessage();
	}

	/**
	 * The menu is optional, and each use checks it for null.
	 */
	public void setMenu(BackUpMenu menu)
	{
		this.menu  = menu;
	}	






	/**
	 * Set only while bound; send binds when it is null.
	 */
	private WanSendService mBoundService;

	private ServiceConnection mConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			// Hands this message to the service once the binding completes.
			mBoundService = ((WanSendService.LocalBinder)service).getService();
			mBoundService.setWanMessage(ImportAddressBookWanMessage.this);
		}

		public void onServiceDisconnected(ComponentName className) 
		{
			// Cleared on disconnect so the next send binds again.
			mBoundService = null;
		}
	};	

}
