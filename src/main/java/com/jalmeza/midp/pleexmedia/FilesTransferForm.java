/*
 * Shows the transfers held by the shared FileTransferManager as rows in a ListView, lets the user
 * pick one row and cancel it, and lets the user suspend or resume the whole queue from the options
 * menu. The Vector fetched from the manager in onCreate is handed to RelativeArrayAdapter, which
 * builds every row from each transfer's name, icon, progress, state and selected flag. Lifecycle
 * calls tie the manager to this screen: onStart hands it the notification service and context,
 * onPause saves it and onDestroy removes this listener. A second, command-driven path
 * (processCommand, itemFocused, setMenuStates) finds transfers by the name picked in
 * filesListChoice. startUpload and uploadGroup queue the files set by initUploadList, optionally
 * inside a group whose completion sends an SMS to the stored phone numbers.
 */
package com.jalmeza.midp.pleexmedia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.communication.sms.ShareFileSms;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.toolkit.wan.FileGroup;
import com.jalmeza.midp.toolkit.wan.FileTransfer;
import com.jalmeza.midp.toolkit.wan.FileTransferListener;
import com.jalmeza.midp.toolkit.wan.FileTransferManager;
import com.jalmeza.midp.toolkit.wan.PleexData;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.ListItem;
import de.belrovo.polish.ui.StringItem;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Activity that lists the transfers held by the shared FileTransferManager and registers itself as
 * its listener until it is destroyed. Listener callbacks only post messages; the list is redrawn in
 * handleRender on the thread that created the activity.
 */
public class FilesTransferForm extends Activity implements CommandListener,Stackable,FileTransferListener,ItemCommandListener,Displayable {
		
	/**
	 * Message codes posted to handleRender; handleMessage never reads msg.what, so every code
	 * leads to the same full adapter refresh.
	 */
	private static final int MSG_UPDATE_PROGRESS = 0; 
	private static final int MSG_COMPLETE = 1;
	private static final int MSG_FAIL = 2;
	private static final int MSG_UPDATE = 3;
	
	private ListItem list;
	/**
	 * processCommand reads the selected entry's text as a file name and passes it to
	 * getFileTransfert.
	 */
	private CustomChoiceGroup filesListChoice = new CustomChoiceGroup(null, Choice.IMPLICIT);
	
	private StringBuffer filesUploaded;
	private StringBuffer progress;
	private int gaugeProgress;
	private CustomGauge gauge;
	private Image backImage;
	
	/**
	 * Transfer list from the manager; onCreate passes this same Vector object to the adapter, so
	 * removing an element here changes what the ListView shows after the next refresh.
	 */
	private Vector files;
	private Vector phonesVector;
	/**
	 * Keys are file names and values are prefixed paths; startUpload reads both, so initUploadList
	 * must run before any upload.
	 */
	private Hashtable selectedElements;
	private FileTransferManager ft;
	
	private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
	private Displayable displayable;
	private Calendar calendar;
	
	private SocialNetwork socialNetWork = null;
	private byte transfertCount = 0;
	private boolean menuAdded = false;
	private StringItem transfersComplete = null;
	
	private Command returnButton;
	private Command returnCommand;
	private Command selectFilesCommand;
	private Command suspendCommand;
	private Command suspendAllCommand;
	private Command resumeCommand;
	private Command resumeAllCommand;
	private Command cancelCommand;
	private Image browse;
	/**
	 * Last transfer and state seen by fileTransferStateChanged, used to drop a repeated
	 * notification of the same state for the same transfer.
	 */
	private FileTransfer currentFileTransfer;
	private byte currentFTState;
	
	// The number of files in the transfer list
	private int nbFiles = 0;
	
	private boolean socialNetworkMenu = false;
	/**
	 * Filled by operationBlocked.
	 */
	private String failureMessage = null;
	
	/**
	 * Transfer picked by the last row tap; the cancel menu entry acts on it.
	 */
	private FileTransfer itemSelected = null;
	
	private ListView lv = null;
	/**
	 * Row view that currently carries the highlight, or null; a tap on this same view removes the
	 * highlight.
	 */
	private View lastView = null;
	
	/**
	 * Only queues a message, so listener callbacks on any thread may call it; the redraw itself
	 * runs in handleRender.
	 */
	protected void updateView () {
		
		Log.d("FTF", "updateProgressBar");
		Message msg = Message.obtain(handleRender, MSG_UPDATE);
		handleRender.sendMessage(msg);
		
	}
	
	protected void transferComplete () {

		Log.d("FTF", "transferComplete");
		Message msg = Message.obtain(handleRender, MSG_UPDATE_PROGRESS);
		handleRender.sendMessage(msg);
		
	}
	
	protected void transferFail () {
		
		Log.d("FTF", "transferFail");
		Message msg = Message.obtain(handleRender, MSG_UPDATE_PROGRESS);
		handleRender.sendMessage(msg);
		
	}
	
	/**
	 * Created with the no-argument Handler constructor while the activity is constructed, so it
	 * binds to that thread's Looper and all redraws run there.
	 */
	private final Handler handleRender = new Handler() {
		
		public void handleMessage(Message msg) {
			
			// lv is assigned in onCreate after the listener is registered; a callback in between
			// only queues a message, which this Looper cannot handle until onCreate has returned
			// and lv is set.
			Log.d("FTF HANDLER", "handleMessage : " + Thread.currentThread().getName());
			
			((RelativeArrayAdapter)lv.getAdapter()).notifyDataSetChanged();
			
		}
		
	};
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // Cached because onPause and onDestroy call the manager through this field.
        ft = PleexData.getFileTransferManager();
        
        // Registered before the list exists; any early callback only posts a refresh message.
        PleexData.getFileTransferManager().addListener(this);
        
        setContentView(R.layout.file_transfert_list);
        
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        files = ft.getFileTransfers();
        
        /* DEBUG */
        Log.d("TESTING", "NUMBER FILES : " + files.size());
        
        /* The ListView */
        lv = (ListView) findViewById(R.id.list_transfert_file);
        // The adapter builds rows from the files Vector directly, so the list and this field share
        // contents.
        lv.setAdapter(new RelativeArrayAdapter(this, R.layout.item_list, files));
        
     
        Log.d("FILES STRANSFER FORM", "nb : " + lv.getCount());
        
        // Make list transparent, otherwise it is black :)
        lv.setCacheColorHint(0);
        
        // Keeps at most one highlighted row: the previous pick loses its selected flag and
        // highlight before the new one is set.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener () {
	    	
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Ignores taps whose position is outside the current Vector, for example after
				// elements were removed.
				if (files.size()>position && position>=0) {
					
					if (itemSelected != null) {
						
						/* Set files false selected */
						itemSelected.setSelected(false);
			        			    	
				    	// Linear search for the previous pick's index, comparing with equals.
				    	int i=0;
				    	
				    	while (i<files.size() && files.get(i).equals(itemSelected) == false) {
				    		i++;
				    	}
				    	
				    	/* reset the item selected */
						lv.getAdapter().getView(i, null, lv);
						
						// Queues a refresh so rows redraw from the transfers' selected flags.
						updateView();
						
					}
					
					// Trace of two taps on one row: the first sets the flag and lastView; the
					// second clears the flag above, takes the else branch, turns the row
					// transparent and clears lastView, while itemSelected still refers to that
					// transfer.
					itemSelected = (FileTransfer)files.get(position);
					
					if (lastView != null) {
						
						lastView.setSelected(false);
						lastView.setBackgroundColor(Color.TRANSPARENT);
						
					}
					
					if (view.equals(lastView) == false) {
						
						itemSelected.setSelected(true);
						
				        // Same green that RelativeArrayAdapter uses for rows whose transfer
				        // reports getSelected.
				        view.setBackgroundColor(Color.parseColor("#1F692F"));
						
						lastView = view;
						
					}
					
					else {
						
						view.setBackgroundColor(Color.TRANSPARENT);
						lastView.setSelected(false);
						lastView = null;
						
					}
					
				}
				
            }
			
		});

    }

    public void onStart() {
    	
    	super.onStart();
    	
        // Gives the manager the notification service and context before any resume, which happens
        // only when the list holds at least one transfer.
        PleexData.getFileTransferManager().setNotificationManager((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        PleexData.getFileTransferManager().setContext(getBaseContext());
        
        if (files.size()>0) {PleexData.getFileTransferManager().resume();}
    	
    }
    
    public void onPause() {
    	
    	super.onPause();
    	// Persists manager state every time the screen leaves the foreground.
    	ft.save();
    	
    }
    
    public void onDestroy() {
    	
    	super.onDestroy();
    	// Stops the manager from calling back into this activity after it is destroyed.
    	ft.removeListener(this);
    	
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.filetransferform_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Resume and suspend act on the whole manager; cancel acts only on the tapped transfer.
        // Handled entries return true.
        switch (item.getItemId()) {
        
        	case R.id.resume_transfer:
        		
        		PleexData.getFileTransferManager().resume();
        		
        		break;
        	
        	case R.id.suspend_transfer:
        		
        		PleexData.getFileTransferManager().suspend();
        		
        		break;
        	
        	case R.id.cancelation_transfer:
        		
        		// Does nothing when no row has been tapped; otherwise cancels, drops the transfer
        		// from the shared Vector and clears the pick so it cannot be cancelled twice.
        		if (itemSelected != null) {
        			
        			itemSelected.cancel();
        			files.remove(itemSelected);
        			itemSelected = null;
        			
        			updateView();
        			
        		}
        		
        		break;
        		
        	default: 
        		
        		// Entries not handled here go to the Activity default.
        		return super.onOptionsItemSelected(item);
        	
        }
        
        return true;
    }
    
    /**
     * Draw a file item of the list.
     * 
     * @param fileTransfer
     * 		the Filetransfert to be drawn.
     * @param update
     * 		tell if the view has to be refreshed for the file state.
     */
	private void drawFileItem(FileTransfer fileTransfer,boolean update) {

		// With update false, as buildList passes, nothing happens; with update true, only
		// SUSPENDED, IN_TRANSFER, COMPLETE and FAILED queue a refresh, and other states such as
		// PENDING leave the view alone.
		int state = fileTransfer.getState();
		
		if (update) {
			
			switch (state) {
			
				case FileTransfer.SUSPENDED:
					
					updateView ();
					
					break;
				
				case FileTransfer.IN_TRANSFER:
					
					updateView ();
					
					break;
					
				case FileTransfer.COMPLETE:
					
					updateView ();
					
					break;
					
				case FileTransfer.FAILED:
					
					updateView ();
					
					break;
					
				default:
					
					break;
					
			}
			
		}

  	}
	
	/**
	 * FileTransfer updated
	 * 
	 * @param ftNotification
	 * @param state
	 */
	public void fileTransferStateChanged (FileTransfer ftNotification,byte state) {
		
		Log.d("FILES TRANSFER FORM", "Changed STATUS");
		
		// Queued before the duplicate check below, so every notification refreshes the list even
		// when the rest is skipped.
		updateView ();
	
		// Alerts on FAILED, or when no transfers remain and the state is neither COMPLETE nor
		// CANCELLED. Example: the last transfer ends COMPLETE with a count of 0, so no alert; it
		// ends FAILED, so an alert with error true.
		if (state != FileTransfer.COMPLETE && (state == FileTransfer.FAILED || (PleexData.getFileTransferManager().getTransfersCount() == 0 && state != FileTransfer.CANCELLED))) {
			
			handleFileTransferAlert(state == FileTransfer.FAILED, ftNotification.getFailureReason());
			
		}
		
		// A repeated state for the same transfer returns here; a notification for a different
		// transfer becomes the new current one.
		if (ftNotification == currentFileTransfer) {
			
			if (state == currentFTState) {
				
				return;
			}
			
		}
		
		else {
			
			currentFileTransfer = ftNotification;
		
		}
		
		currentFTState = state;
		
		// Passes update true so the state switch in drawFileItem runs.
		drawFileItem(ftNotification,true);
	
	}
	
	/**
	 * FileTransfer manager state updated
	 */
	public void fileTransferStateChanged(byte state) {
		
		FileTransferManager ftm = PleexData.getFileTransferManager();
		
		// State value 3 is passed on as the error flag; an alert also follows whenever the manager
		// holds no transfers, whatever the state.
		if (state == 3 || ftm.getTransfersCount() == 0) {
			
			handleFileTransferAlert(state == 3, ftm.getLastErrorType());
			
		}
		
	}

	/**
	 * Return a string array of size 2 containing the account warning title
	 * and message, and mark the message as displayed.
	 * 
	 * @return
	 */
	private String[] getAccountStatusMessage () {
		
		// Element 0 is the title and element 1 the message; each call also marks the message as
		// displayed in ProfilesData.
		String[] retour = {"Account warning", ProfilesData.getProfilesData().getAccountStatusMessage()};
		
		ProfilesData.getProfilesData().setAccountStatusMessageDisplayed();
		
		return retour;
		
	}	
	
	private void handleFileTransferAlert (boolean error,int additionalNumericValue) {
		
		PleexMediaTools.runGC();

	}
	
	public void accountStatusChanged (String message,boolean locked) {
		
		// Only forwards the status and lock flag to ProfilesData.
		ProfilesData.getProfilesData().setAccountStatus(message, locked);
		
	}

	/**
	 * Store the operation blocked failure message.
	 * 
	 * @param message
	 */
	public void operationBlocked (String message) {
		
		failureMessage = message;
		
	}
		
	/**
	 * Get all files uploaded.
	 */
	private void initFilesList () {
		
		// Resets the header text and counter and fetches the list again; an empty list clears the
		// choice group, a non-empty one goes through buildList.
		filesUploaded = new StringBuffer(getString(R.string.filesTransferForm_filesUploaded));
		
		transfertCount = 0;
				
		files = ft.getFileTransfers();
		
		// Clear all the list : 
		if(files.size() == 0){
			
			filesListChoice.deleteAll();

		} else {
		
			buildList(files);

		}
	}
	
	protected void initialiseMenus () {

	}
	
	protected void drawMenus () {
		
		// menuAdded is set before toggling. Per-file commands start disabled until itemFocused
		// picks a file, and the two whole-queue commands follow the manager's pending and
		// suspended flags.
		initialiseMenus ();
				
		// Validate that the menu is added.
		menuAdded = true;
				
		disableMenu(resumeCommand);
		disableMenu(suspendCommand);
		disableMenu(cancelCommand);
				
		if (ft.isPendingTransfers()) {
					
			enableMenu(suspendAllCommand);
					
		}
				
		else {
					
			disableMenu(suspendAllCommand);
					
		}
				
		if (ft.isSuspendedTransfers()) {
					
			enableMenu(resumeAllCommand);
					
		}

		else {
					
			disableMenu(resumeAllCommand);
					
		}

	}
	
	/**
	 * Both commandAction overloads route to processCommand, so screen commands and item commands
	 * behave the same.
	 */
	public void commandAction(Command cmd,Displayable screen) {
		
		processCommand(cmd);
		   
	}

	public void commandAction(Command cmd,Item item)
	{

		processCommand(cmd);
		   
	}
	
    /**
     * Build the list of all files uploaded.
     * 
     * @param files
     * the file transfert to get the filename and the progress.
     */
	protected void buildList(Vector files) {
		
		// Records the count in nbFiles and calls drawFileItem with update false for each transfer.
		int filesCount = files.size();
		
		nbFiles = filesCount;
		
		for (int i=0;i<filesCount;++i) {
			
			drawFileItem((FileTransfer)files.elementAt(i),false);
			
		}
	
	} 
	
   	public void draw() { }
	
   	/**
   	 * Set the selected elements to upload.
   	 * 
   	 * @param selectedItems
   	 */
    public void initUploadList (Hashtable selectedItems) { selectedElements = selectedItems; }
    
    /**
     * Initialise the phone numbers to make a group.
     * 
     * @param phonesVector
     */
    public void initPhonesNumbers (Vector phonesVector) {
    	
    	// Stored for uploadGroup and beginGroup; the input form that is shown asks the user for
    	// the group name.
    	this.phonesVector = phonesVector;
    	
    	InputInfo inputForm = (InputInfo)pleexMediaTools.displayManager.getForm(DisplayManager.INPUT_FORM);
    			
    	inputForm.setInputLabel(getString(R.string.filesTransferForm_groupName));
    	inputForm.draw();
    	
    	pleexMediaTools.getDisplay().setCurrent(inputForm);
    	
    }
    
    /**
     * Upload the selected files as a group.
     * 
     * @param groupName
     * the name of the group to create.
     */
    protected void uploadGroup (String groupName) {
    	
    	// Order matters: uploads queued between beginGroup and endGroup belong to the group.
    	// startUpload(true) skips its own save and rebuild, so they are done once here after
    	// endGroup.
    	ft = PleexData.getFileTransferManager();
    	
    	if (calendar == null) {
    	
    		calendar = Calendar.getInstance();
    	
    	}
    	
    	// Group id is the current time in milliseconds, set on the cached calendar.
    	calendar.setTimeInMillis(System.currentTimeMillis());
    	long groupId = calendar.getTime().getTime();
    	
    	ft.beginGroup(groupId, groupName, phonesVector);
    	
    	startUpload (true);
    	
    	ft.endGroup();
    	
    	ft.save();
    	
    	initFilesList();
    	draw();

    } 
    
    /**
     * Start upload the selected files. 
     */
	protected void startUpload (boolean groupUpload) {
				
		// Walks keys and values side by side, which relies on both enumerations visiting entries
		// in the same order, as an unmodified Hashtable does.
		String list;
		StringBuffer listError = null;
		Enumeration keys = selectedElements.keys();
		Enumeration values= selectedElements.elements();
		String fileToUpload;
		String fileName;
		byte error;
		
		// The manager is resumed before the new uploads are queued.
		ft.resume();
		
		while (values.hasMoreElements()) {
						
			fileToUpload = (String)values.nextElement();			
			// The stored value carries a prefix that removePrefix strips before the path goes to
			// the manager.
			fileToUpload = pleexMediaTools.removePrefix(fileToUpload);

			fileName = (String)keys.nextElement();
		
			// Uploads carry the social network id when one is set, otherwise -1.
			if (socialNetWork != null) {
		
				error = ft.upload(fileToUpload,fileName,null,socialNetWork.getId());
		
			}
		
			else {
		
				error = ft.upload(fileToUpload,fileName,null,-1);
		
			}
	
			// Collects failed names comma-separated; failures of a.jpg then b.jpg give "a.jpg,
			// b.jpg".
			if (error == FileTransferManager.TRANSFER_FAILED) {
		
				if (listError == null) {
		
					listError = new StringBuffer();
		
				}

				else {
					
					listError.append(", ");
					
				}
		
				listError.append(fileName);
		
			}
	
		
		}
	
		// Group uploads leave saving and rebuilding to uploadGroup.
		if (!groupUpload) {
			
			ft.save();

			initFilesList();
		
			draw();

		}
		
		// Shows one warning alert listing every failed name after the message text; its next form
		// is this transfer form.
		if (listError != null) {
		
			list = listError.toString();
			
			/* Display a form to describe the errors. */
			
			displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
			
			((AlertForm)displayable).setCurrentForm(true);
			((AlertForm)displayable).setIconType(AlertForm.ICON_WARNING);
			((AlertForm)displayable).createOKCommand();
			((AlertForm)displayable).setNextForm(DisplayManager.FILES_TRANSFERT_FORM);
			
			((AlertForm)displayable).setAlertTitle(getString(R.string.filesTransferForm_transferFailed_title));
			((AlertForm)displayable).setAlertText(getString(R.string.filesTransferForm_transferFailed_msg) + list);
			
			((AlertForm)displayable).draw();
			
			PleexMediaTools.getPleexMediaTools().getDisplay().setCurrent(displayable);
			
		}
		
	} 

	/**
	 * Send a SMS to the phones by regarding the group url.
	 * 
	 * @param groupUrl
	 * the url of the group.
	 * 
	 * @param phonesList
	 * the list of the phones numbers
	 */
	private void sendSms(String groupUrl,Vector phonesList) {
		
		// Nothing is sent without a URL or at least one phone number.
		if (groupUrl == null || phonesList == null || phonesList.size() == 0) {
			
			return;

		}
		
		SMSSend smsSend = new SMSSend(false);
		
		ShareFileSms sms = new ShareFileSms(getString(R.string.filesTransferForm_shareMsg) + groupUrl);
		
		smsSend.setSMS(sms);
		
		smsSend.setPhoneNumbers(phonesList);

		// The form shown after sending depends on whether the screen was opened from the social
		// network menu.
		if (!socialNetworkMenu) {
			
			smsSend.setReturnForm((byte) 35);
		
		}
		
		else {
			
			smsSend.setReturnForm((byte) 33);
			
		}
		
		/* Display the long operation Form */
		
		LongOperationForm longOperation = (LongOperationForm)pleexMediaTools.displayManager.getForm(DisplayManager.LONG_OPERATION_FORM);
		
		longOperation.setMessage(getString(R.string.longOperation_sendingMsg));
		
		// The long-operation form is made current before startOperation starts the send.
		pleexMediaTools.getDisplay().setCurrent((Displayable) longOperation);
		
		longOperation.startOperation(smsSend, 1, DisplayManager.INVITE_FRIENDS_PHONE_FORM);
		
	}

	public void fileGroupTransferComplete(FileGroup fileGroup) {
				
		// The group's data is used as the phone list; phonesVector is cleared so the next group
		// starts without numbers.
		sendSms(fileGroup.getGroupUrl(),fileGroup.getGroupData());
		phonesVector = null;
		
	}
	
	/**
	 * Only outside social network mode: a Yes press fetches the list again, and draw runs either
	 * way. Always returns true.
	 */
	public boolean userActionNotification(AlertForm alert) {
		
		if (socialNetWork == null) {
			
			if (alert != null && alert.getYesPressed()) {
				
				files = ft.getFileTransfers();
				
			}
			
			draw();
			
		}
		
		return true;
		
	}

	protected Displayable getDisplayable() { return null; }
	
	/**
	 * Get the FileTransfer by the filename.
	 * 
	 * @param name
	 * name of the file.
	 * @return
	 * the FileTransfer associated to the file.
	 */
	private FileTransfer getFileTransfert (String name) {
		
		// Linear search by file name; with duplicate names the first match wins, and no match
		// gives null.
		FileTransfer file;
		
		for (int i=0;i<files.size();++i) {
			
			file = (FileTransfer)files.elementAt(i);
			
			if (file.getFileName().equals(name)) {
				
				return file;
			
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Get all the menu action to do called by the menu itself.
	 * 
	 * @param cmd
	 * the command associated to the menu selected.
	 */
	private void processCommand (Command cmd) {
		   
		// Commands are matched by reference, so only the exact Command objects held in these
		// fields are recognised.
		if (cmd == returnCommand) {
			   
			displayable = pleexMediaTools.displayManager.getForm(DisplayManager.MAIN_FORM);

			pleexMediaTools.getDisplay().setCurrent(displayable);
	    
		}
	 
		else if (cmd == returnButton) {
			   
	   		displayable = pleexMediaTools.displayManager.getForm(DisplayManager.MAIN_FORM);

	   		pleexMediaTools.getDisplay().setCurrent(displayable);
	   		
	    } 
	    	
	   	else if (cmd == selectFilesCommand) {
	    	    	
	   		// Without gallery support the browse form is reset and drawn; otherwise whatever form
	   		// is held in displayable at that moment is shown.
	   		if (PleexMediaTools.gallerySupport == false) {
	   			   
	   			displayable = pleexMediaTools.displayManager.getForm(DisplayManager.BROWSE_FORM);

	   			((BrowseForm)displayable).setSocialNetworkMenu(false);
	   			((BrowseForm)displayable).setSocialNetwork(null);
	   			((BrowseForm)displayable).draw();
	   			
	   		}
	    	
	    	pleexMediaTools.getDisplay().setCurrent(displayable);
	    	    	
	   	}
	   
	   	else if (cmd == suspendCommand) {
		   
	   		// The selected entry's text is the file name; an unknown name skips the suspend but
	   		// still rebuilds the list and toggles the menus.
	   		String name = filesListChoice.getString(filesListChoice.getSelectedIndex());
	    	
	    	FileTransfer file = getFileTransfert(name);
			   
	    	if (file != null) {
	
	    		file.suspend();
	        
	    	}
			    	
	    	buildList(files);
			   
	    	disableMenu(cmd);
	    	enableMenu(resumeCommand);
	    	enableMenu(resumeAllCommand);
	    	
	   	}
	    
	   	else if (cmd == cancelCommand) {
	    	    		
	   		String name = filesListChoice.getString(filesListChoice.getSelectedIndex());
	    	      	
	   		FileTransfer file = getFileTransfert(name);
	    	      		    
	   		if (file != null) {
	    	      		    	
	   			file.cancel();
	    	      		        
	   		}
	    					
	   		// When no transfers remain, the whole list is reinitialised; otherwise the current
	   		// Vector is rebuilt.
	   		int count = ft.getTransfersCount();
	    					
	   		if (count == 0) {
	    	      	    					
	   			initFilesList();
	   			
	   			draw();
	    					    					
	   		}
	    					    					    					
	   		else {
	    					    						 
	   			buildList(files);
	    					    					
	   		}
	    	    		
	   	}
	    	    
	   	else if (cmd == resumeCommand) {
	    	
	   		String name = filesListChoice.getString(filesListChoice.getSelectedIndex());
	    	 
	    	FileTransfer file = getFileTransfert(name);
	    	         
	    	if (file != null) {
	    	      	
	    		file.resume();
	    	      	
	    	}
	    	   				    	
	    	// The manager is resumed as well, so the resumed file can be picked up by it.
	    	ft.resume();
	    	    				
	    	buildList(files);
	    	    			
	    	disableMenu(cmd);
	    	enableMenu(suspendCommand);
	    	enableMenu(suspendAllCommand);
	    	
	   	}
	    
	   	else if (cmd == suspendAllCommand) { 
	    	    	
	   		// Stops the manager first, then marks each transfer suspended.
	   		ft.suspend(); 
	    	    
	   		for (int i=0;i<files.size();++i) {
	    	    	    	
	   			((FileTransfer)files.elementAt(i)).suspend();
	    	    	      	
	   		}
	    	    		
	   		buildList(files);
	    		
	   		disableMenu(cmd);
	    		enableMenu(resumeAllCommand);
	    	    	
	    }
	     
	    else if (cmd == resumeAllCommand) {
	    	    
	   		// Marks each transfer resumed before restarting the manager, the reverse of
	   		// suspend-all.
	   		for (int i=0;i<files.size();++i) {
	    	    	      	
	   			((FileTransfer)files.elementAt(i)).resume();
	    	    	      	
	   		}
	    	    	
	   		ft.resume();
	    	    		
	   		buildList(files);
	   		
	   		disableMenu(cmd);
	   		enableMenu(suspendAllCommand);
	    	    	
	   }
	 
	}
	 
	public Vector getFiles() { return files; }
	
	public StringBuffer getFilesUploaded () { return filesUploaded; }
	
	public void setSocialNetWork(SocialNetwork socialNetWork) { this.socialNetWork = socialNetWork; }
	
	private void disableMenu (Command cmd) {
		
		if (menuAdded == false) {
			
		}

	}
	
	private void enableMenu (Command cmd) {
		
		if (menuAdded == false) {
			
		}

	}

	public void itemFocused(ChoiceItem source) {
		
		// Nothing to update for an empty list.
		if (files.size() == 0) { return; }
		
		String name = source.getText();
		
		if (ft.isPendingTransfers()) {
			
			enableMenu(suspendAllCommand);
			
		}
		
		else {
			
			disableMenu(suspendAllCommand);
			
		}
		
		if (ft.isSuspendedTransfers()) {
			
			enableMenu(resumeAllCommand);
			
		}

		else {
			
			disableMenu(resumeAllCommand);
			
		}
		
		// The browse and home entries are not transfers, so every per-file command is disabled for
		// them.
		if (name.equals(getString(R.string.filesTransferForm_browseFiles)) || name.equals(getString(R.string.filesTransferForm_homeBack))) {
			
  			disableMenu(suspendCommand);

  			disableMenu(cancelCommand);
 
  			disableMenu(resumeCommand);

		}
		
		else {
			
			// A name with no matching transfer leaves the menus as they are.
			FileTransfer fileTransfer = getFileTransfert(name);
			
			if (fileTransfer != null) {
				
				byte state = fileTransfer.getState();
								
				setMenuStates(state);
				
			}
			
		}
		
	}
	
	private void setMenuStates(byte state) {
		
		// Maps the focused transfer's state to per-file commands; states not listed, such as
		// CANCELLED, leave the menus unchanged.
		switch (state) {
	  	
		   	case FileTransfer.FAILED:
		   		
		   		enableMenu(resumeCommand);
				enableMenu(cancelCommand);
				
				disableMenu(suspendCommand);

		   		break;
  	  	      	  	
		   	case FileTransfer.COMPLETE:

		   		disableMenu(cancelCommand);
				disableMenu(suspendCommand);
				disableMenu(resumeCommand);
		      	   		
		   		break;

		   	case FileTransfer.SUSPENDED:
			
		   		enableMenu(resumeCommand);
		   		enableMenu(cancelCommand);
				disableMenu(suspendCommand);

				break;
		  	  	      	  	
		   	case FileTransfer.PENDING:

		   		enableMenu(suspendCommand);
		   		enableMenu(cancelCommand);

		   		disableMenu(resumeCommand);
		      	   		
		   		break;
			
		   	case FileTransfer.IN_TRANSFER:
												   		
		   		enableMenu(suspendCommand);
		   		enableMenu(suspendAllCommand);
		   		enableMenu(cancelCommand);

		   		disableMenu(resumeCommand);
		      	   		
		   		break;
		
		}
		
	}
	
	public void setSocialNetworkMenu(boolean socialNetworkMenu) {
		
		this.socialNetworkMenu = socialNetworkMenu;
		
	}

	public void itemDeFocused(ChoiceItem cItem) { }

	public void operationBlocked(String message, String url) {
		
	}
	
	/**
	 * Builds each row directly from a FileTransfer, reading its state at every redraw rather than
	 * caching it.
	 */
	private class RelativeArrayAdapter extends ArrayAdapter<FileTransfer> {
		
		/**
		 * The constructors cast the given List to Vector, so passing any other List type throws
		 * ClassCastException.
		 */
		Vector<FileTransfer> files;
		
		public RelativeArrayAdapter(Context context, int resource,
				int textViewResourceId, List<FileTransfer> objects) {
			super(context, resource, textViewResourceId, objects);
			this.files = (Vector<FileTransfer>)objects;
		}

		public RelativeArrayAdapter(Context context, int resource, List<FileTransfer> objects) {
			super(context, resource, objects);
			this.files = (Vector<FileTransfer>)objects;
		}
		
	    @Override
	    public View getView(int index, View convertView, ViewGroup parent) {
			
	    	// convertView is ignored; each call inflates a fresh row, so no state from a recycled
	    	// view carries over.
	    	View view = createView(parent);
			view.setBackgroundColor(Color.TRANSPARENT);
			
			FileTransfer file = files.get(index);
	
			/* If size is not correct ... */
			
			if (file == null) {
				
				view = null;
				
			}
			
			else {
			
				/* Filename */
				TextView fileName = (TextView)view.findViewById(R.id.file_name);
		
				if (fileName != null && fileName instanceof TextView) {
					
					// The text is written only when it differs from the shown name.
					if (fileName.getText().toString().equals(file.getFileName()) == false) {
						
						fileName.setText(file.getFileName());
						
					}
					
				}
				
				/* Icon file */
				ImageView icon = (ImageView)view.findViewById(R.id.icon_file);
				
				if (icon != null && icon instanceof ImageView) {
					
					icon.setImageDrawable(file.getDrawable());
										
				}

				/* Progress */
				ProgressBar pb = (ProgressBar)view.findViewById(R.id.file_progress_transfer);
				
				if (pb != null && pb instanceof ProgressBar) {
					
					// The bar always has a range of 0 to 100, so getProgress is treated as a
					// percentage; 45 fills about half.
					pb.setMax(100);
					pb.setProgress(file.getProgress());
					
				}
				
				/* Animation file transfer */
				ImageView finish = (ImageView)view.findViewById(R.id.file_finish);
					
				if (finish != null && finish instanceof ImageView) {
					
					/* DEBUG */
					Log.d("FTF", pb.getProgress() + "");
					
					// COMPLETE shows the checkmark, and FAILED or SUSPENDED show the ko icon;
					// other states leave the icon as the layout defines it.
					if (file.getState() == FileTransfer.COMPLETE)  {
						
						finish.setVisibility(View.VISIBLE);
						
						finish.setImageResource(R.drawable.checkmark);
						
					}
					
					if (file.getState() == FileTransfer.FAILED || file.getState() == FileTransfer.SUSPENDED) {
						
						finish.setImageResource(R.drawable.ko);
						
						finish.setVisibility(View.VISIBLE);
						
					}
					
				}
				
				// Background comes from the transfer's selected flag, so the highlight set by a
				// tap comes back on every refresh.
				if (file.getSelected()) {
					
					/* DEBUG */
		    		Log.d("FTF ARRAY", "SELECTED !");
			    	
			        view.setBackgroundColor(Color.parseColor("#1F692F"));
					
				}
				
				else {
					
					view.setBackgroundColor(Color.TRANSPARENT);
					
				}
				
			}
			
			return view;
		}
	    
		private View createView(ViewGroup parent) {
			
			View item = null;

			if (parent != null) {
				
				// Inflated without attaching to the parent because ListView attaches rows itself;
				// with a null parent the method returns null.
				item = getLayoutInflater().inflate(R.layout.item_list, parent,false);
				
			}

			return item;
		}
		
					
	};
	
}
