/*
 * Lists media files in a ListActivity, lets the user check rows, and passes the checked files to
 * the file transfer manager before opening the transfer screen. The files come from a MediaStore
 * cursor chosen by a boolean-array intent extra, or from a directory listing when no cursor is
 * set. Row icons load lazily. getView queues a request map holding the item, position and view
 * onto a WorkingPool. A background thread drains that pool and forwards requests for rows inside
 * the range last reported by onScroll to a Handler, which updates the icon on the UI thread.
 * Directory navigation through rebuildList, setPath and draw is serialized by a fair one-permit
 * semaphore. A listing gives up as soon as another caller queues on it.
 */
package com.jalmeza.midp.pleexmedia;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.toolkit.filesystem.FileAction;
import com.jalmeza.midp.toolkit.wan.FileTransferManager;
import com.jalmeza.midp.toolkit.wan.PleexData;

import de.belrovo.polish.android.io.ConnectionNotFoundException;
import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class BrowseForm extends ListActivity implements View.OnClickListener, AbsListView.OnScrollListener, Stackable {
	/**
	 * One listing entry. Directory entries use the one-argument constructor and hold only a name
	 * ending in "/". File entries also hold their directory path and, for cursor rows, the
	 * MediaStore _ID.
	 */
	class FilesListElement {
		protected String fileName;
		protected String pathName;
		protected Integer _ID;
		protected FilesListElement(String aFileName){fileName=aFileName;}
		protected FilesListElement(String aFileName,String aPathName,Integer a_ID){fileName=aFileName;pathName=aPathName;_ID=a_ID;}
		/**
		 * Appends fileName only when pathName ends with "/", otherwise returns pathName unchanged.
		 * For example, "/sdcard/DCIM/" with "a.jpg" gives "/sdcard/DCIM/a.jpg", while
		 * "/sdcard/DCIM" gives "/sdcard/DCIM". A directory entry has a null pathName, so calling
		 * this on one throws NullPointerException.
		 */
		protected String getFullPath(){
			String toReturn=pathName;
			if(pathName.endsWith(BrowseForm.slash)) toReturn+=fileName;
			return toReturn;
		}
	}
	
	/**
	 * Renders the rows of browseItems. getView indexes the activity's browseItems array directly
	 * rather than the array handed to the superclass. Each constructor replaces the activity's
	 * handleFetchImage with a Handler that routes every posted request map to fetchView.
	 */
	private class MyArrayAdapter extends ArrayAdapter<BrowseItem> {
		
		public MyArrayAdapter(BrowseForm context, int resource, BrowseItem[] objects) {
			super(context, resource, objects);
			// The Handler binds to the thread running this constructor. onCreate builds the
			// adapter on the UI thread, so fetchView runs there even though the pool thread sends
			// the messages.
			handleFetchImage = new Handler(){
				@Override
				public void handleMessage(Message msg){
					fetchView((Map<String, Object>)msg.obj);
				}
			};
		}
		
		public MyArrayAdapter(Context context, int resource, int textViewResourceId, BrowseItem[] objects) {
			super(context, resource, textViewResourceId, objects);
			handleFetchImage = new Handler(){
				@Override
				public void handleMessage(Message msg){
					fetchView((Map<String, Object>)msg.obj);
				}
			};
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View browseItemView;
			
		    // A recycled row view is reused as it is, and a new one is inflated only when
		    // convertView is null.
		    if (convertView != null)
		    	browseItemView = convertView;
		    else
		    	browseItemView = createView(parent);
		    Log.d(LOG_TAG, "getView position="+position);
			BrowseItem browseItem=browseItems[position];
			// The tag records which item this view now shows. fetchView compares it by identity so
			// that a result meant for an earlier item is dropped.
			browseItemView.setTag(browseItem);
			// The request for the pool thread: the item, its position (tested against the visible
			// range before forwarding) and the view to update.
			Map<String, Object> messageParams = new HashMap<String, Object>();
			messageParams.put(KEY_ITEM, browseItem);
			messageParams.put(KEY_POSITION, position);
			messageParams.put(KEY_VIEW, browseItemView);
			
			// Uses the same green as onItemClick so that a recycled view gets the background of
			// the item it now shows.
			if (browseItem.isChecked())
				browseItemView.setBackgroundColor(Color.parseColor("#1F692F"));
			else
				browseItemView.setBackgroundColor(Color.BLACK);
			
			TextView view = (TextView)browseItemView.findViewById(R.id.file_name);
			if(view != null && view instanceof TextView) {
				String txt = browseItem.getText();
				Log.d(LOG_TAG, "nameView txt="+txt);
				if(txt!=null){
					view.setText(txt);
				}
			}
			//Fetch the image
			ImageView imageView = (ImageView)browseItemView.findViewById(R.id.icon_file);
			// Clears any icon left from the view's previous item, then shows the placeholder for
			// the media type. If media is still -1 because no media flag was given, the icon stays
			// empty.
			imageView.setImageDrawable(null);
			switch(media){
			case photoMedia:
				imageView.setImageResource(R.drawable.photos);
				break;
			case videoMedia:
				imageView.setImageResource(R.drawable.videos);
				break;
			case musicMedia:
				imageView.setImageResource(R.drawable.music);
				break;
			}
			
			// A request is queued on every getView call, so scrolling back and forth can queue
			// several requests for the same position.
			imagePool.addItemToLoad(messageParams);
			return browseItemView;
		}
		
		private View createView(ViewGroup parent){
			Log.i(LOG_TAG, "createView");
			LayoutInflater lInflater=BrowseForm.this.getLayoutInflater();
			return lInflater.inflate(R.layout.browse_item, parent, false);
		}
		
		/**
		 * Runs on the UI thread for each forwarded request. It shows the item's drawable when one
		 * is set, otherwise the media placeholder.
		 */
		private void fetchView(Map<String, Object> msg){
			BrowseItem browseItem = (BrowseItem)msg.get(KEY_ITEM);
			View browseItemView = (View)msg.get(KEY_VIEW);
			// A row view recycled since the request now shows another item and is left alone.
			if (browseItem != null && browseItemView.getTag() == browseItem){
				ImageView imageView = (ImageView)browseItemView.findViewById(R.id.icon_file);
				if (browseItem.getImage()!=null)
					imageView.setImageDrawable(browseItem.getImage());
				else
					switch(media){
					case photoMedia:
						imageView.setImageResource(R.drawable.photos);
						break;
					case videoMedia:
						imageView.setImageResource(R.drawable.videos);
						break;
					case musicMedia:
						imageView.setImageResource(R.drawable.music);
						break;
					}
			}
		}
    }
	/**
	 * A FIFO of image requests with one consumer. It sleeps one second while the pool is empty and
	 * ends once activityIsAlive turns false or a newer worker thread has replaced it.
	 */
	class WorkingPool implements Runnable{
		/**
		 * The UI thread adds to this list in addItemToLoad and the pool thread removes from it in
		 * run, both inside synchronized(pool). run tests isEmpty outside the lock, but it is the
		 * only remover, so the list can only grow before get(0).
		 */
		public List<Map<String, Object>> pool=new ArrayList<Map<String,Object>>();
		public WorkingPool(){
		}
		public void addItemToLoad(Map<String, Object> itemToLoad){
			synchronized (pool) {
				Log.d(LOG_TAG, "ADDING ITEM TO LOAD");
				pool.add(itemToLoad);
			}
		}
		@Override
		public void run() {
			// Each pass handles at most one request. The thread check makes a thread started by an
			// earlier onResume stop once a later onResume has stored a new thread in
			// imagePoolThread.
			while(activityIsAlive && imagePoolThread==Thread.currentThread()){
				if(pool.isEmpty()) {
					Log.d(LOG_TAG, "Pool is empty");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				synchronized (pool) {
					Map<String, Object> work=pool.get(0);
					BrowseItem item = (BrowseItem)work.get(KEY_ITEM);
					Integer index = (Integer)work.get(KEY_POSITION);
					synchronized (visibleLock) {
						// The test is inclusive at both ends, so one position past the last
						// visible row also passes. With firstItemVisible 10 and countItemVisible
						// 5, positions 10 through 15 are forwarded.
						if( index>=firstItemVisible && index<=firstItemVisible+countItemVisible){
							// handleMessage reads only obj, so the message code 1 does not affect
							// handling.
							Message msg=handleFetchImage.obtainMessage(1, work);
							handleFetchImage.sendMessage(msg);
						}else{
							// the item got out of the view, wait for it to be visible again
							item.setImage(null);
						}
					}//synchronized(firstItemVisible
					// The head is removed whether or not it was forwarded, so a request for an
					// off-screen row is dropped. getView queues a new one when the row is shown
					// again.
					pool.remove(0);
				}//synchronized (pool)
			}//while(activityIsAlive)
		}
		
	}//class WorkingPool
	private static final String slash = "/";
	private static final String EMPTY = "";

	/**
	 * Codes for the media field, set in onCreate from the intent extra. media stays -1 when none
	 * of the three flags is true, and then the switches on it leave the icon unset.
	 */
	private static final byte photoMedia = 1;
	private static final byte videoMedia = 2;
	private static final byte musicMedia = 3;
	
	/*Menu preference*/
	private Command saveCommand; 
	private Command returnCommand;
	
	private Command dirCommand;
	private Command selectPathCommand;
	
	private static final String LOG_TAG=BrowseForm.class.getName();
	
	private String completePath = EMPTY;
	private boolean calledFromPreferences = false;
	private boolean testAlertReturn = false;
	private String directorySelected = EMPTY;
	private String displayedFileName = EMPTY;
//  track the nb of checked Files	
	private int filesChoosenCount = 0; 
	/* The category to the sharing menu */
	private boolean socialNetworkMenu = false;
	private SocialNetwork socialNetwork = null;
	private Vector filesList = new Vector();
	private int filesListShift=0;
	private boolean buildList=false;
	/**
	 * A fair lock with one permit that serializes rebuildList and setPath. The listing loops poll
	 * hasQueuedThreads and stop early when another caller waits, so the newest request runs
	 * without waiting for a full listing to finish.
	 */
	private Semaphore browseLock = new Semaphore(1, true);
	
	private boolean containsSimpleFile=false;
	private static final String checkAllString = "Check all";
	private static final String uncheckAllString = "Uncheck all";
	private static final String backString = "Up";
	private byte media = -1;
	/**
	 * Written by onScroll on the UI thread and read by the worker thread, both under visibleLock.
	 */
	private final Object visibleLock = new Object();
	/**
	 * The visible window last reported by onScroll. Both start at 0, so until the first onScroll
	 * only position 0 passes the pool's range test (0 >= 0 and 0 <= 0 + 0).
	 */
	private Integer firstItemVisible=0;
	private Integer countItemVisible=0;
	private Integer stateScrollView=0;
	protected static final String KEY_POSITION="POSITION";
	protected static final String KEY_ITEM="ITEM";
	protected static final String KEY_VIEW="VIEW";
	//Boolean used by the block pool thread to know when the activity goes to back
	private boolean activityIsAlive=false;
	// Images
    private Image directory;
	private Image mark; 
	private Image unMark;
	private Image back;
	/* Return Form*/
	private Displayable displayable;
	
	/**
	 * Built once in onCreate from filesList, in the same order. The adapter, the click listener
	 * and startTransfer all index it by list position.
	 */
	private BrowseItem[] browseItems;
	private Handler handleFetchImage;
	private WorkingPool imagePool=null;
	private Thread imagePoolThread=null;

	private ChoiceItem noFiles;
/// Select all //	
	private ChoiceItem checkAllChoiceItem;
	/**
	 * The number of checked rows. The upload button is enabled when the count goes from 0 to 1 and
	 * disabled when it goes from 1 to 0.
	 */
	private int selectedCount=0;
	private Button uploadButton=null;
	
	private Cursor cursor=null;
	private Hashtable selectedItems = new Hashtable();
	private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
	
	private Vector parentDirectories = new Vector();
	private Vector itemIndex = new Vector();

	public BrowseForm(){
		super();
		checkAllChoiceItem = new ChoiceItem(checkAllString, null, Choice.MULTIPLE, StyleSheet.profilesmetformlisticonleftStyle);
		checkAllChoiceItem.setPlainImage(unMark);
		checkAllChoiceItem.setSelectedImage(mark);
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		returnCommand = new Command(getString(R.string.msg_home), Command.BACK, 0);
		saveCommand = new Command(getString(R.string.msg_backup), Command.BACK, 0);
		selectPathCommand = new Command(getString(R.string.msg_select), Command.OK, 7);
		dirCommand = new Command(getString(R.string.msg_validate), Command.OK, 7);

        setContentView(R.layout.browse_files);
        // The extra is read as [photo, music, video], so index 1 is music and index 2 is video.
        // With no extra, all three flags stay false.
        boolean[] mediaValue = getIntent().getBooleanArrayExtra("com.jalmeza.midp.pleexmedia.BrowsForm.media");
        Log.i(LOG_TAG, "getExtra media="+mediaValue);
        boolean photo=false, video=false, music=false;
        if(mediaValue!=null){
        	photo=mediaValue[0];
        	music=mediaValue[1];
        	video=mediaValue[2];
        	Log.i(LOG_TAG, "photo="+photo+" video="+video+" music="+music);
        }
        // When several flags are true, photo takes precedence, then video, then music. With none
        // true, cursor stays null and listDirectoryFiles lists completePath from the file system
        // instead.
        if(photo){
        	cursor=PleexMediaTools.getPhotoCursor();
        	media=photoMedia;
        } else if (video){
        	cursor=PleexMediaTools.getVideoCursor();
        	media=videoMedia;
        } else if (music){
        	cursor=PleexMediaTools.getMusicCursor();
        	media=musicMedia;
        }
        // A listing failure is only logged. The rows are then built from whatever filesList holds,
        // which may be nothing.
        try {
			listDirectoryFiles();
		} catch (Exception e){
			Log.e(LOG_TAG,"Crash while listing directories",e);
		}
		int size = filesList.size();
		Log.i(BrowseForm.class.getSimpleName(), "final size="+size);
		// Creates one BrowseItem per filesList entry at the same index, so a list position means
		// the same entry in both.
		browseItems=new BrowseItem[size];
		String[] names = new String[size];
		
		for (int i=0;i<size;i++) {
			FilesListElement elem = (FilesListElement)filesList.elementAt(i);
			BrowseItem item=new BrowseItem(elem);
			browseItems[i]=item;
		}
		MyArrayAdapter arrayAdapter = new MyArrayAdapter(this, R.layout.browse_item, browseItems);
		setListAdapter(arrayAdapter);
		ListView listView=getListView();
		// The click listener toggles the item's checked flag and the clicked view's background.
		// uploadButton is assigned below in onCreate, which finishes before any click can arrive.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(LOG_TAG, "onItemClick: id="+view.getId()+" position="+position+" id="+id+" view class="+view.getClass().getName());
				BrowseItem item=browseItems[position];
				if(!item.isChecked()) {
					view.setBackgroundColor(Color.parseColor("#1F692F"));
					item.setChecked(true);
					selectedCount++;
					if(selectedCount==1)
						uploadButton.setEnabled(true);
				}else{
					view.setBackgroundColor(Color.BLACK);
					item.setChecked(false);
					selectedCount--;
					if(selectedCount==0)
						uploadButton.setEnabled(false);
				}
			}
		});
		listView.setOnScrollListener(this);
        uploadButton=(Button)findViewById(R.id.file_upload_btn);
        uploadButton.setOnClickListener(this);
        uploadButton.setEnabled(false);
		
        // The pool is created here, but nothing drains it until onResume starts a thread.
        imagePool = new WorkingPool();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The flag is set before the thread starts so that the new thread's first loop test
    	// passes.
    	activityIsAlive=true;
    	// A fresh consumer thread is started on every onResume. onPause and onStop clear the flag
    	// that ends it.
    	imagePoolThread=new Thread(imagePool);
    	imagePoolThread.start();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Clearing the flag makes the pool thread exit after its current sleep or request. Queued
    	// requests stay in the pool for the thread started by the next onResume.
    	activityIsAlive = false;
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	activityIsAlive = false;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
    		 int visibleItemCount, int totalItemCount) {
		 Log.d(LOG_TAG, "onScroll()");
		 // Both values are written under visibleLock so that the pool thread reads the first
		 // position and the count as a consistent pair.
		 synchronized(visibleLock) {
			 firstItemVisible=firstVisibleItem;
			 countItemVisible=visibleItemCount;
		 }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d(LOG_TAG,"onScrollStateChanged()");
		synchronized(visibleLock) {
			stateScrollView=scrollState;
		}
    }

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.file_upload_btn) {
			startTransfer();
		}
	}
	
  /**
   * Appends entries to filesList from one of two sources. With no cursor, it enumerates
   * completePath through FileAction and throws when that listing is null or empty. With a cursor,
   * it walks every row, reduces DATA to its directory, then closes the cursor and sets it to null,
   * so a later call lists the file system. It returns false, leaving filesList partly filled, when
   * another thread is queued on browseLock. A cursor with no rows shows a dialog whose OK button
   * finishes the activity.
   */
  private boolean listDirectoryFiles() throws Exception {
	int nbFiles = 0;
	Log.i("BrowseForm", "Complete Path="+completePath+"*****");
	Log.d("BrowseForm:listDirectoryFiles-"+Thread.currentThread().getName(), "Listing files, cursor="+cursor+"cursor count="+(cursor!=null ? cursor.getCount() : 0));
	if(cursor==null)
	{
		Enumeration files = FileAction.getDirContent(completePath);
		if ((files != null) && (files.hasMoreElements())) {
			while (files.hasMoreElements()) {
				displayedFileName = (String)files.nextElement();
				if(browseLock.hasQueuedThreads()){
					Log.d("BrowseForm-"+Thread.currentThread().getName(), "Aborting listing, others are waiting: "+browseLock.getQueueLength());
					return false;
				}
				appendToFileList(displayedFileName, completePath);
				nbFiles++;
			}
		}
		else {
			Log.e("BrowseForm:listDirectoryFiles-"+Thread.currentThread().getName(), "Could not get DirContent for "+completePath);
			throw new java.lang.Exception("calling FileAction.getDirContent(\""+completePath+"\") in BrowseForm.listDirectoryFiles() return null.");
		}
		Log.d("BrowseForm-"+Thread.currentThread().getName(), "DONE listing files in "+completePath+" total="+nbFiles);
	}
	else if(cursor!=null)
	{
    	// DISPLAY_NAME, DATA and _ID are common MediaStore column names, so these Images.Media
    	// lookups also work on the video and music cursors.
    	int idColName=cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
    	int idColPath=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    	int idColID=cursor.getColumnIndex(MediaStore.Images.Media._ID);
		for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
			displayedFileName=cursor.getString(idColName);
			String pathname = cursor.getString(idColPath);
			int id=cursor.getInt(idColID);
			if(browseLock.hasQueuedThreads()){
				Log.d("BrowseForm", "Aborting listing, others are waiting: "+browseLock.getQueueLength());
				cursor.close();
				cursor=null;
				return false;
			}
			// keep only the directory part of the file path
			int dirDelim = pathname.lastIndexOf('/')+1;
			// For "/sdcard/DCIM/a.jpg", dirDelim is 13 and the path becomes "/sdcard/DCIM/". A
			// path with no slash gives dirDelim 0 and a path ending in a slash gives its own
			// length, and both are kept unchanged.
			if(dirDelim>0 && dirDelim<pathname.length())
				pathname=pathname.substring(0, dirDelim);
			appendToFileList(displayedFileName, pathname, id);
			nbFiles++;
		}
		cursor.close();
		cursor=null;
		Log.d("BrowseForm-"+Thread.currentThread().getName(), "DONE listing files from DB total="+nbFiles);
	}
	
	// Alert to return to the main menu if no files
	if(nbFiles==0){
		// Listing may run on a background thread, so the dialog is shown on the UI thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				new AlertDialog.Builder(BrowseForm.this)
				.setTitle(R.string.app_name)
				.setMessage(getString(R.string.browseForm_noFile))
				.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
			}
		});
	}
	return true;
}
  
	/**
	 * Moves relative to completePath while holding browseLock. Any name other than backString
	 * pushes the old path and appends the name. backString pops the last parent, or leaves the
	 * screen when no parent remains. An empty path lists the file-system roots, otherwise
	 * listDirectoryFiles runs, and then appendItems. Every exit after a successful acquire
	 * releases the permit exactly once.
	 */
	private void rebuildList(String directorySelected){
		Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "About to acquire lock ");
		try{
			browseLock.acquire();
		}catch(InterruptedException ie){
			Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "Interrupted while getting the lock, aborting", ie);
			return;
		}
		Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "Got the lock ");
		containsSimpleFile=false;
		filesList.removeAllElements();
		filesListShift = 0;
		buildList = false;

		// Example through draw: completePath is "", and rebuildList("/") pushes "" and sets
		// completePath to "/", which then goes to listDirectoryFiles.
		if(!directorySelected.equals(backString)){
			parentDirectories.addElement(completePath);
			completePath+=directorySelected;
		}else if(directorySelected.equals(backString)){
			try{
				// The last index is removed only when it parses as an integer. A parse failure
				// skips the removal and is swallowed.
				if (!itemIndex.isEmpty()){
					Integer.parseInt((String) itemIndex.lastElement());
					itemIndex.removeElement(itemIndex.lastElement());
				}
			}catch(Throwable t){}
			// At "/" the parent stack is cleared, so backString from the top listing pops the
			// screen instead of returning to the roots.
			if(completePath.equals(slash))
				parentDirectories.clear();
			if (parentDirectories.size()==0){
				pleexMediaTools.displayManager.popDisplayable();
				Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "released lock ");
				browseLock.release();
				return;
			}

			completePath=(String)parentDirectories.lastElement();
			parentDirectories.removeElementAt((parentDirectories.size() -1));
		}

		// The shift is reset to 1 here, and appendItems adds one more when a plain file was
		// listed.
		filesListShift = 1;
		if (completePath.equals(EMPTY)) {
			Enumeration roots;
			try{
				roots=FileAction.listRoots();
			}catch(java.io.IOException e){
				displaySecurityAlert();
				Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "released lock ");
				browseLock.release();
				return;
			}
			while (roots.hasMoreElements()) {
				String rootDir = (String) roots.nextElement();
				// Root listing stops too when another caller is waiting, releasing the permit
				// before returning.
				if(browseLock.hasQueuedThreads()){
					Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "Aborting listing, others are waiting: "+browseLock.getQueueLength());
					browseLock.release();
					return;
				}
				appendToFileList(rootDir, rootDir);
			}
		} else {
			try{
				if(!listDirectoryFiles()){
					Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "listDirectoryFiles returned false, released lock ");
					browseLock.release();
					return;
				}
			}catch(Throwable t) {
				displaySecurityAlert();
				Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "released lock ");
				browseLock.release();
				return;
			}
		}
		if(!appendItems()){
			Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "appendItems returned false, releasing lock");
			browseLock.release();
			return;
		}
		// Updating the select all item
		if(containsSimpleFile){
			if(isSelectAll()) {
				checkAllChoiceItem.select(true);
				checkAllChoiceItem.setText(uncheckAllString);
			} else{
				checkAllChoiceItem.select(false);
				checkAllChoiceItem.setText(checkAllString);
			}
		}
		Log.d("BrowseForm:rebuildList-"+Thread.currentThread().getName(), "Done releasing lock");
		browseLock.release();
		PleexMediaTools.runGC();
	}//End of rebuildList
	
	/**
	 * Matches a file's extension against a numeric type code. Codes 1, 2 and 4 select images,
	 * video and music alone. Codes 3, 5, 6 and 7 are their sums: 3 is images and video, 5 is
	 * images and music, 6 is music and video, and 7 is all three. Any other code returns false.
	 * The extension is the text after the last '.', or the whole name when there is no dot. For
	 * example, "clip.MP4" gives "MP4", which is compared without regard to case.
	 */
	private boolean filter(String name, int type){
	    String ext=name.substring(name.lastIndexOf('.')+1, name.length());
		boolean toDisplay=false;
		switch(type){
		case 7:
			if(extensionMatches(ext,PleexMediaTools.imageExtensions) ||
					extensionMatches(ext,PleexMediaTools.musicExtensions) ||
					extensionMatches(ext,PleexMediaTools.videoExtensions) ){
				toDisplay=true;
			}
			break;
		case 5:
			if(extensionMatches(ext,PleexMediaTools.imageExtensions) ||
					extensionMatches(ext,PleexMediaTools.musicExtensions) ){
				toDisplay=true;
			}
			break;
		case 6:
			if(extensionMatches(ext,PleexMediaTools.musicExtensions) ||
					extensionMatches(ext,PleexMediaTools.videoExtensions) ){
				toDisplay=true;
			}
			break;
		case 1:
			if(extensionMatches(ext,PleexMediaTools.imageExtensions)){
				toDisplay=true;
			}
			break;
		case 3:
			if(extensionMatches(ext,PleexMediaTools.imageExtensions) ||
				extensionMatches(ext,PleexMediaTools.videoExtensions) ){
				toDisplay=true;
			}
			break;
		case 4:
			if(extensionMatches(ext,PleexMediaTools.musicExtensions)){
				toDisplay=true;
			}
			break;
		case 2:
			if(extensionMatches(ext,PleexMediaTools.videoExtensions)){
				toDisplay=true;
			}
			break;
		}		
		return toDisplay;
	}
	
	private boolean extensionMatches(String ext,String[] list){
		for (int i=0;i<list.length;i++){
			if(ext.equalsIgnoreCase(list[i])){
				return true;
			}
		}
		return false;
	} 
	private void appendToFileList(String name, String aDir) {
		appendToFileList(name, aDir, null);
	}	
	/**
	 * Names ending in "/" are inserted at the front of filesList, so directories come before files
	 * in reverse order of arrival: A/ then B/ ends up as B/, A/. containsSimpleFile is set for
	 * every other name, whether or not the filter keeps it. The filter tests the displayedFileName
	 * field, which the listing loops set to the current entry before calling here.
	 */
	private void appendToFileList(String name, String aDir, Integer aID) {
		buildList = true;
		if (name.endsWith(slash)) {
	        filesList.insertElementAt(new FilesListElement(name), 0);
		}
	    else {	    	
			containsSimpleFile = true;
			// Filter files by cathegory if necessary
			if(socialNetwork != null){
				if(socialNetworkMenu){
					if(filter(displayedFileName, socialNetwork.getFileType())) {
						filesList.addElement(new FilesListElement(name, aDir, aID));
					}
				}else{
					filesList.addElement(new FilesListElement(name, aDir, aID));
				}
			} else {
		        filesList.addElement(new FilesListElement(name, aDir, aID));
			}
	    }
	}
	
	/**
	 * For a plain file, this fetches image bytes from pleexMediaTools by pathName plus fileName
	 * and the MediaStore id, then decodes them into a Drawable. For a directory, it returns null.
	 */
	private Drawable appendItem(FilesListElement aFilesListElement) {
		Drawable curDrawable = null;
		if (aFilesListElement.fileName.endsWith("/")) {
			new ChoiceItem(aFilesListElement.fileName, directory, Choice.IMPLICIT, StyleSheet.profilesmetformlisticonleftStyle);
		}
		else {	
	        StringBuffer sb = new StringBuffer(aFilesListElement.pathName);
	        sb.append(aFilesListElement.fileName);
	        String path = sb.toString();
			selectedItems.contains(path);
			byte[] image = pleexMediaTools.getImage(true, path, aFilesListElement._ID);
			
			ByteArrayInputStream bis=null;
			if(image!=null)
				bis = new ByteArrayInputStream(image);
			curDrawable = Drawable.createFromStream(bis, aFilesListElement.fileName);
		}
		return curDrawable;
	}
	
	/**
	 * Uploads every checked item by path and name, together with its loaded image. If at least one
	 * item was checked, it then starts FilesTransferForm through the midlet bridge's base context
	 * and finishes this activity. With nothing checked, the screen stays as it is.
	 */
	private void startTransfer(){
		Log.d(LOG_TAG, "Should transfer files nb="+browseItems.length);
		boolean oneChecked=false;
		int len=browseItems.length;
		FileTransferManager manager = PleexData.getFileTransferManager();
		for (int i=0;i<len;i++){
			BrowseItem browseItem = browseItems[i];
			if(browseItem.isChecked()){
				String fileName=browseItem.getText();
				Drawable defaultImage=browseItem.getImage();
				String path=browseItem.getPath();
				oneChecked=true;
				Log.d(LOG_TAG, "about to upload file="+fileName);
				// An item whose image has not loaded is sent with the placeholder for the current
				// media type.
				if(defaultImage == null){
					switch(media){
						case photoMedia:
							defaultImage=getResources().getDrawable(R.drawable.photos);
							break;
						case videoMedia:
							defaultImage=getResources().getDrawable(R.drawable.videos);
							break;
						case musicMedia:
							defaultImage=getResources().getDrawable(R.drawable.music);
							break;
					}
				}
				manager.upload(path, fileName, defaultImage, -1);
			}
		}
		if(oneChecked){
			Intent nextIntent = new Intent();
			nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextIntent.setClass(PleexMedia.midletInstance._getMidletBridge().getBaseContext(), FilesTransferForm.class);
			PleexMedia.midletInstance._getMidletBridge().startActivity(nextIntent);
			finish();
		}
	}
	
	protected Displayable getDisplayable() {return null;}
	
	protected void calledFromPreferences(boolean d) {calledFromPreferences = d;}

	/**
	 * Makes an alert form the current displayable, showing the security title and message.
	 */
	private void displaySecurityAlert() {
		displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
		((AlertForm)displayable).setCurrentForm(true);
		((AlertForm)displayable).setAlertTitle(getString(R.string.browseForm_security_title));
		((AlertForm)displayable).setAlertText(getString(R.string.browseForm_security_msg));
		((AlertForm)displayable).draw();
		PleexMediaTools.getPleexMediaTools().getDisplay().setCurrent(displayable);
	}

	private void displayMessageAlert(String aMessage) {
	}

	/**
	 * A null path leads only to displayMessageAlert. Otherwise, path is listed under browseLock,
	 * and each exception type releases the permit and returns. Only SecurityException shows the
	 * security alert. Unlike rebuildList, this method does not clear filesList first, so new
	 * entries are added to any already present.
	 */
	public void setPath(String path, String message) {
		if (path == null) {
			displayMessageAlert(message);
		}
		else {
			Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), "Trying to get the lock");
			try{
				browseLock.acquire();
			}catch(InterruptedException ie){
				Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), "Interrupted while getting the lock, aborting", ie);
				return;
			}
			Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), "Got the lock");
			completePath = path;
			buildList=false;
			filesListShift=1;
			try {
				if(!listDirectoryFiles()){
					browseLock.release();
					Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), " listDirectoryFiles returned false, releasing lock and aborting");
					return;
				}
			}
			catch (IllegalArgumentException aIllegalArgumentException) {
				displayMessageAlert(message);
				browseLock.release();
				Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), " Exception. releasing lock");
				return;
			}
			catch (ConnectionNotFoundException aConnectionNotFoundException) {
				displayMessageAlert(message);
				browseLock.release();
				Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), " Exception. releasing lock");
				return;
			}
			catch (IOException aIOException) {
				displayMessageAlert(message);
				browseLock.release();
				Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), " Exception. releasing lock");
				return;
			}
			catch (SecurityException aSecurityException) {
				displaySecurityAlert();
				browseLock.release();
				Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), " Exception. releasing lock");
				return;
			}
			catch(Exception aException){
				displayMessageAlert(message);
				browseLock.release();
				Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), " Exception. releasing lock");
				return;
			}
			// Both outcomes of appendItems release the permit, and only the log message differs.
			if(!appendItems()){
				browseLock.release();
				Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), " Exception. releasing lock");
			}else{
				browseLock.release();
				Log.d("BrowseForm:setPath-"+Thread.currentThread().getName(), " Done. releasing lock");
			}
		}
	}
	
	/**
	 * Resets to the empty path and runs rebuildList("/") on a new thread, so the caller is not
	 * blocked by the listing. The listing ends at completePath "/".
	 */
	@Override
	public void draw() {
		completePath = EMPTY;
		filesListShift=1;
		new Thread(){
			@Override
			public void run(){
				Log.d("BrowseForm: draw-"+Thread.currentThread().getName(), "new Thread Started, listing /");
				directorySelected = "/";
				rebuildList(directorySelected);
			}
		}.start();
	}

	@Override
	public boolean userActionNotification(AlertForm alertForm) {
		if (testAlertReturn) {
			testAlertReturn = false;
			FilesTransferForm uploadFilesForm = (FilesTransferForm)pleexMediaTools.displayManager.getForm(DisplayManager.FILES_TRANSFERT_FORM);
			uploadFilesForm.initUploadList(selectedItems);
			uploadFilesForm.setSocialNetWork(null);
			uploadFilesForm.setSocialNetworkMenu(false);
			if((alertForm!=null) && (!alertForm.getYesPressed())){
				uploadFilesForm.startUpload(false);
			}else {
				displayAddressbook(uploadFilesForm);
			}
		}else if (alertForm!=null){
			if (alertForm.getYesPressed()) {
				draw();
			}
			else {
				pleexMediaTools.displayManager.popDisplayable();
			}
		}
		return false;
	}
	/**
	 * Puts the address-book form in share mode with an empty filter and sets the long-operation
	 * message. It does not make either form current.
	 */
	private void displayAddressbook(final FilesTransferForm aUploadFilesForm){
		final FilteredAddressbook filteredAddressbookForm =(FilteredAddressbook)pleexMediaTools.displayManager.getForm(DisplayManager.FILTERED_AB_FORM);
		filteredAddressbookForm.setShareFilesMode(true);
		filteredAddressbookForm.setFilter(EMPTY);
		LongOperationForm longOperation = (LongOperationForm)pleexMediaTools.displayManager.getForm(DisplayManager.LONG_OPERATION_FORM);
		longOperation.setMessage("Opening address book...");
	}
	/**
	 * Calls appendItem for each filesList entry and returns false as soon as another thread is
	 * queued on browseLock. Any throwable from an entry ends the loop, but the method still
	 * returns true. buildList is set true just before it is tested, so the loop always runs.
	 */
	private boolean appendItems(){
		Log.i("BrowseForm", "In appendItems****************************************");
		buildList = true;
		
		if (buildList) {
			int size = filesList.size();
			Log.i("BrowseForm", "In appendItems size="+size);
			if (containsSimpleFile)
				filesListShift++;
			for (int i=0; i<size; i++) {
				try {
					FilesListElement elem = (FilesListElement)filesList.elementAt(i);
					appendItem(elem);
					if(browseLock.hasQueuedThreads()){
						Log.d("BrowseForm:appendItems", "Aborting listing, others are waiting: "+browseLock.getQueueLength());
						return false;
					}					
				}
				catch (Throwable t) {
					break;
				}
			}
		}
		return true;
	}
	
	/* The category to the sharing menu */
	public void setSocialNetworkMenu(boolean menuCategory) {
		this.socialNetworkMenu = menuCategory;
	}
	
	public void setSocialNetwork(SocialNetwork socialNetwork){
		this.socialNetwork=socialNetwork;
	}
	
	/**
	 * Stores the cursor and redraws. rebuildList reaches listDirectoryFiles with the non-empty
	 * path "/", so the new cursor is read there.
	 */
	public void setCursor(Cursor aCursor){
		this.cursor=aCursor;
		draw();
	}
	
	/**
	 * Adds or removes entries depending on isSelectAll. Each per-entry test reads isSelected on
	 * the ChoiceItem built here, not on a list row. Added plain files are keyed by fileName with
	 * pathName as the value and are counted in filesChoosenCount.
	 */
	private void selectAllFiles() {
		ChoiceItem choiceItem = new ChoiceItem("", null, 0);
		int sizeFilesList = filesList.size()-1;
		if(!isSelectAll()){
			for(int i=sizeFilesList;i>=0;i--){
				FilesListElement filesListElement = (FilesListElement)filesList.elementAt(i);
				if(!filesListElement.fileName.endsWith("/") && !choiceItem.isSelected){
					selectedItems.put(filesListElement.fileName, filesListElement.pathName);
					filesChoosenCount++;
				}
			}
			checkAllChoiceItem.setText(uncheckAllString);
		}else{
			for(int i=sizeFilesList;i>=0;i--){
				FilesListElement filesListElement = (FilesListElement)filesList.elementAt(i);
				if(!filesListElement.fileName.endsWith("/") && choiceItem.isSelected){
					selectedItems.remove(filesListElement.fileName);
					filesChoosenCount--;
				}
			}
			checkAllChoiceItem.setText(checkAllString);
		}
	}

	/**
	 * Returns false at the first plain file for which the ChoiceItem built here reports not
	 * selected. An empty list, a list of only directories, or any throwable gives true.
	 */
	private boolean isSelectAll() {
		ChoiceItem choiceItem = new ChoiceItem("", null, 1);
		int sizeFilesList = filesList.size();
		try{
			for(int i=(sizeFilesList-1);i>=0;i--){
				FilesListElement filesListElement = (FilesListElement)filesList.elementAt(i);
				if ((!choiceItem.isSelected) && !filesListElement.fileName.endsWith("/")) {
					return false; 
				}
			}
		}catch(Throwable t){
			return true;
		}
		return true;
	}

}
