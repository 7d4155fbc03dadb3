package com.jalmeza.midp.pleexmedia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.imageutil.CustomImage;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * <p>
 * <b>Description </b> : PleexMediaTools is a
 * Singleton Class which contains methods used by many Pleex Media classes.
 * 
 * </p>
 */
public class PleexMediaTools {
	/**
	 * Object PleexMediaTools in order to const a Singleton
	 */
	protected static PleexMediaTools _pleexMediaTools = null;

	/* PLEEXMEDIA DATA RETRIEVAL FROM PLEEXCENTER */
	/**
	 * It's the main URL containing all PleexMediaData in the PleexCenter Web
	 * Site
	 */
	protected final static String PLEEXCENTER_DATA_URL = "http://mmc.mediaportal.example/mediadata/mediadata.php";

	/**
	 * It is the URL to reach Pleex Web Site
	 */
	protected static String pleexDataUrl = PLEEXCENTER_DATA_URL;

	/* SUPPORTED FILES EXTENSIONS */
	/**
	 * Take all image format that PleexMedia accept
	 */
	protected final static String[] imageExtensions = { "png", "gif", "jpg", "jpeg", "bmp", "tiff", "tif" };
	
	/**
	 * Take all music format that PleexMedia accept
	 */
	protected final static String[] musicExtensions = { "mp3", "aac", "mpg", "mpeg", "wav","dcf" };
	/**
	 * Take all video format that PleexMedia accept
	 */
	protected final static String[] videoExtensions = { "mp4", "3GP", "wma", "wmv", "mpg", "mpeg", "wav", "mid", "midi", "mov", "movie", "avi" };

	// ************************************************************
	// * Media store references / resources directories
	// ************************************************************

	/** Reference to the Android content resolver used to query the media store **/
	private static ContentResolver contentResolver = null;
	
	/** Reference to the cursor over the photos of the media store */
	protected static Cursor photosCursor = getPhotoCursor();
	/** Reference to the cursor over the videos of the media store */
	protected static Cursor videosCursor = getVideoCursor();
	/** Reference to the cursor over the music of the media store */
	protected static Cursor musicCursor = getMusicCursor();

	/** Reference to the memorycard **/
	protected static String memoryCardPath = getMemoryCardPath();

	
	// ************************************************************
	// * Common Pleex divers constants / variables
	// ************************************************************

	/** Contains the period/dot/point symbol **/
	public final static char dot = '.';
	
	/** Whether the media gallery is available **/
	public static boolean gallerySupport = false;
	
	/** Last selected menu entry **/
	protected static int mainFormStoredMenuSelection = 0;

	/** Current display */
	private static Display storedDisplay = null;
	
	/** reference to the midlet */
	public static PleexMedia parent;

	/** Manager of the application screens */
	public DisplayManager displayManager;

	private static String directoryForAttachment = "";
	
	/**
	 * ****************************
	 * FORMATTING CONSTANTS
	 * ****************************
	 */
	
	
	/**
	 * Used in the method formatDate. Language code for French
	 */
	private static final String FR = "fr";
	/**
	 * Used in the method formatDate. Suffix for the morning hours
	 */
	private static final String AM = "AM";
	/**
	 * Used in the method formatDate. Suffix for the afternoon hours
	 */
	private static final String PM = "PM";

	
	/** ESCAPE CHARACTERS FOR XML */
	
	public final static String ESC_QUOTE_DST = "&quot;";
	public final static String ESC_QUOTE_SRC = "\"";

	public final static String ESC_APOS_DST = "&#39;";
	public final static String ESC_APOS_SRC = "'";

	public final static String ESC_AMP_DST = "&amp;";
	public final static String ESC_AMP_SRC = "&";

	public final static String ESC_LT_DST = "&lt;";
	public final static String ESC_LT_SRC = "<";

	public final static String PLEEXCENTER_SMS_PORT = "7634";

	/**
	 * Private so that instances come only from getPleexMediaTools(). memoryCardPath is
	 * always "/sdcard/", so gallerySupport always ends up true here.
	 */
	private PleexMediaTools() {
		/** Check whether embedded IHMs are supported or not **/
		if ((memoryCardPath != null) || (musicCursor != null) || (photosCursor != null) || (videosCursor != null)) {
			gallerySupport = true;
		}
	}

	/**
	 * A PleexMediaTools is returned, created, or the existing one if one
	 * already exists
	 * 
	 */
	public synchronized static PleexMediaTools getPleexMediaTools() {
		if (_pleexMediaTools == null) {
			_pleexMediaTools = new PleexMediaTools();
		}
		return _pleexMediaTools;
	}

	/**
	 * Matching ignores case, so "3GP" in the list accepts "3gp". A null currentExtension throws
	 * NullPointerException.
	 */
	public boolean contains(String currentExtension, String[] supportedExtensions) {
		boolean contain = false;
		int len = supportedExtensions.length;
		for (int i = 0; i < len; i++) {
			if (currentExtension.equalsIgnoreCase(supportedExtensions[i])) {
				contain = true;
				break;
			}
		}

		return contain;
	}

	/** Prefix of the file URLs */
	private final String fileUrl = "file:///";

	protected String removePrefix(String filepath) {
		String filename = filepath;
		if (filename != null) {
			if (filename.startsWith(fileUrl)) {
				filename = filename.substring(fileUrl.length());
			}
		} else {
			filename = null;
		}

		return filename;
	}
	
	/** Store the default photo image **/
	private Image photo;
	/** Store the default music image **/
	private Image music;
	/** Store the default video image **/
	private Image video;
	/** Store the default text image **/
	private Image text;
	/** Store the default image image **/
	private Image defaultImg;

	public byte[] getImage(boolean thumbnail,  String path) {
		return getImage(thumbnail,path,null);
	}
	/**
	 * Only an image with thumbnail set yields bytes, from CustomImage.getThumbnail(id). Every
	 * other case returns null.
	 */
	public byte[] getImage(boolean thumbnail,  String path, Integer id) {
		byte[] retour = null;
		// Extension is whatever follows the last dot: "dir/pic.JPG" gives "JPG". With no dot,
		// lastIndexOf is -1 and the whole path is used.
		String extension = path.substring(path.lastIndexOf(PleexMediaTools.dot) + 1, path.length());
		/** If the file is an image */
		if (contains(extension, imageExtensions)) {
			/** If thumbnail requested **/
			if (thumbnail) {
				CustomImage thumbnailResizedPhoto = new CustomImage(path);
				retour = thumbnailResizedPhoto.getThumbnail(id);
				
				/** Load the default image */
				if (defaultImg == null) {
					try {
						defaultImg = Image.createImage("/photo1.png");
					} catch (IOException e) {
					}
				}
			} else {
				if (photo == null)
					try {
						photo = Image.createImage("/photo.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

		} else if (contains(extension, musicExtensions)) {
			/** If thumbnail requested **/
			if (thumbnail) {
				try {
					Image.createImage("/music1.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (music == null)
					try {
						music = Image.createImage("/music.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} else if (contains(extension, videoExtensions)) {
			/** If thumbnail requested **/
			if (thumbnail) {
				try {

					Image.createImage("/video1.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (video == null)
					try {
						video = Image.createImage("/video.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} else {
			/** If thumbnail requested **/
			if (thumbnail) {
				try {

					Image.createImage("/text1.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (text == null)
					try {
						text = Image.createImage("/text.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}

		/** Return the thumbnail, if any **/
		return retour;
	}

	/**
	 * <p>
	 * <b>Description : </b>Format the calendar in a simple and readable form
	 * corresponding to January 7 - 7 PM
	 * 
	 * @param c -
	 *            Calendar to format
	 * 
	 * @return String - Formatted string
	 */
	public static String formatDate(Calendar c) {
		// A null calendar gives an empty string rather than an exception.
		if (c == null)
			return "";

		String defaultLanguage = "en";

		// We just get the 4 needed fields from the calendar as we only want this
		// format
		int month_of_year = c.get(Calendar.MONTH);
		String monthName = null;

		int day_of_month = c.get(Calendar.DAY_OF_MONTH);
		int hour;
		// Calendar.HOUR is the 12-hour field, 0 to 11, so midnight and noon print as 12.
		if (defaultLanguage.equals(FR))
			hour = c.get(Calendar.HOUR_OF_DAY);
		else {
			hour = c.get(Calendar.HOUR);
			if (hour == 0)
				hour = 12;
		}
		int minute = c.get(Calendar.MINUTE);

		StringBuffer minutes = new StringBuffer();
		// Pads to two digits: 5 becomes "05".
		if (minute < 10) {
			minutes.append('0');
		}
		minutes.append(minute);

		switch (month_of_year) {
		case Calendar.JANUARY:
			monthName = "January";
			break;
		case Calendar.FEBRUARY:
			monthName = "February";
			break;
		case Calendar.MARCH:
			monthName = "March";
			break;
		case Calendar.APRIL:
			monthName = "April";
			break;
		case Calendar.MAY:
			monthName = "May";
			break;
		case Calendar.JUNE:
			monthName = "June";
			break;
		case Calendar.JULY:
			monthName = "July";
			break;
		case Calendar.AUGUST:
			monthName = "August";
			break;
		case Calendar.SEPTEMBER:
			monthName = "September";
			break;
		case Calendar.OCTOBER:
			monthName = "October";
			break;
		case Calendar.NOVEMBER:
			monthName = "November";
			break;
		case Calendar.DECEMBER:
			monthName = "December";
			break;

		default:
			break;
		}

		String dayString = Integer.toString(day_of_month);
		String hourString = Integer.toString(hour);

		String[] messageArgs;
		if (defaultLanguage.equals(FR)) {
			messageArgs = new String[] { dayString, monthName, hourString, minutes.toString() };
		} else {
			String string_pm_am = null;
			if (c.get(Calendar.AM_PM) == Calendar.AM) {
				string_pm_am = AM;
			} else {
				string_pm_am = PM;
			}

			// For 7:05 PM on January 7 the arguments are {"January", "7", "7", "05", "PM"}, filled
			// into Locale entry 4.
			messageArgs = new String[] { monthName, dayString, hourString, minutes.toString(), string_pm_am };
		}

		return Locale.get(4, messageArgs);

	}

	public boolean isBluetoothEnabled() {
		return false;
	}

	/**
	 * Keeps digits, and '+' only as the first character: "+33 (6) 12-34" gives "+3361234". A null
	 * argument throws NullPointerException.
	 */
	public static String phoneCleaner(String str) {
		StringBuffer sb = new StringBuffer();
		char c;
		int strlen = str.length();

		for (int i = 0; i < strlen; ++i) {
			c = str.charAt(i);
			if (Character.isDigit(c) || (c == '+' && i == 0)) {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * Set the current screen being displayed
	 * 
	 * @param d
	 *            - Store the current display
	 */
	protected void setDisplay(Display d) {
		storedDisplay = d;
	}

	/**
	 * Get the current screen being displayed
	 * 
	 * @return Display - Current display
	 */
	public Display getDisplay() {
		return storedDisplay;
	}

	
	public DisplayManager getDisplayManager() {
		return displayManager;
	}

	/**
	 * Get the URL used to store pleex web site server
	 * 
	 * @return String - URL used to store pleex web site
	 */
	public static String getPleexDataUrl() {
		return pleexDataUrl;
	}

	/**
	 * Set the URL used to store pleex web site server
	 * 
	 * @param url
	 *            - URL used to store pleex web site
	 */
	public static void setPleexDataUrl(String url) {
		pleexDataUrl = url;
	}

	/**
	 * Set the current pleex media instance
	 * 
	 * @param midlet
	 *            - Pleex media instance
	 */
	protected void setParent(PleexMedia midlet) {
		parent = midlet;
	}

	/**
	 * Get the current pleex media instance
	 * 
	 * @return PleexMedia - Pleex media instance
	 */
	protected PleexMedia getPleexMedia() {
		return parent;
	}

	/**
	 * Destroy the Application
	 */
	protected void destroyApplication() {
		// Requires setParent() to have run first.
		parent.quit(true);
	}

	
	/**
	 * Request a garbage collection
	 */
	public static void runGC() {
		System.gc();
	}

	/**
	 * Tries to get the phone id from the device, or generates one if not found
	 * 
	 * @return the phone id
	 */
	public String generatePhoneId(int pleexId) {
		String phoneId = null;

		// Get the Android Device ID --> IMEI
		try {
			// "phone" is the telephony service name. Any Throwable, such as a missing permission
			// or no telephony, falls through to the generated id.
			TelephonyManager tManager = (TelephonyManager) parent._getMidletBridge().getSystemService("phone");
			phoneId = tManager.getDeviceId();

			if (phoneId != null) {
				phoneId = phoneId.trim();
				return phoneId;
			}
		} catch (Throwable t1) {
		}
	
		// Fallback id is pleexId, then epoch milliseconds, then a random number, with no
		// separators. Id 12, time 1000 and random 42 give "12100042". Math.abs(Integer.MIN_VALUE)
		// stays negative, so a '-' can appear.
		StringBuffer id = new StringBuffer();
		id.append(pleexId);
		id.append(new Date().getTime());
		id.append(Math.abs(new Random().nextInt()));
		return id.toString();
	}

	/*
	 * Returns PleexMedia version number
	 */
	protected static String getPleexMediaVersionString() {
		return "1.11 Test";
	}
	
	/*
	 * Returns the phone brand
	 */
	protected static String getPhoneBrand() {
		return "Google";
	}
	
	
	/*
	 * Returns the phone model
	 */
	protected static String getPhoneModel() {
		return "Android";
	}

	/*
	 * Returns the partner id
	 */
	protected static int getPartnerId() {
		String strPartnerID = "0";

		int intPartnerID = 0;
		try {
			intPartnerID = Integer.parseInt(strPartnerID);
		} catch (NumberFormatException e) {
		}

		return intPartnerID;
	}

	public static int getCampaignId() {
		String strCampaignID = "0";

		int intCampaignID = 0;
		try {
			intCampaignID = Integer.parseInt(strCampaignID);
		} catch (NumberFormatException e) {
		}

		return intCampaignID;
	}

	/*
	 * Returns PleexMedia version number
	 */
	protected static float getPleexMediaVersion() {
		String strMidletVersion = "1.11";

		float midletVersion = 0;

		try {
			midletVersion = Float.parseFloat(strMidletVersion);
		} catch (NumberFormatException e) {
		}

		return midletVersion;
	}

	/*
	 * Returns PleexMedia build number
	 */
	protected static String getPleexMediaBuildNumber() {
		return "1";
	}


	/**
	 * It is a "Return" command used in many applications
	 */
	protected static Command createReturnCommand() {
		return new Command("Return", Command.BACK, 0);
	}

	/**
	 * Contains pleex data
	 */
	protected ProfilesData profilesData;

	/**
	 *  Create Pleexo
	 */
	protected void allocateProfilesData() {
		// Must run before openRMS(), closeRMS() or getProfilesData() is used.
		profilesData = ProfilesData.getProfilesData();
	}

	/**
	 * Get all data allocated in the RecordStore if available, used to store all
	 * pleex media data on the phone if there have already been stored
	 */
	protected void openRMS() {
		// An IOException is ignored, leaving profilesData with whatever it held before.
		try {
			profilesData.restore();
		} catch (IOException e) {
		}
	}

	/**
	 * Save all the data to the RecordStore
	 */
	protected void closeRMS() {
		profilesData.save();
	}

	/**
	 * Get the profiles data
	 * 
	 * @return Profiles data - Pleexos of the user
	 */
	protected ProfilesData getProfilesData() {
		return profilesData;
	}

	private static Cursor getCursor(Uri uri) {
		Cursor cursor = null;
		// Uses the Images column names for all three URIs. These are the shared MediaColumns
		// names, so video and audio queries get the same four columns.
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE };

		// The resolver is fetched once and cached for later queries.
		if ((contentResolver == null) && (MidletBridge.instance != null)) {
			contentResolver = MidletBridge.instance.getContentResolver();
		}

		// Returns null when no resolver could be obtained.
		if (contentResolver != null) {
			cursor = contentResolver.query(uri, projection, null, null, null);
		}

		return cursor;
	}

	protected static Cursor getPhotoCursor() {
		return getCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	protected static Cursor getVideoCursor() {
		return getCursor(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}
	
	protected static Cursor getMusicCursor() {
		return getCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

	private static String getMemoryCardPath() {
		return "/sdcard/";
	}

}
