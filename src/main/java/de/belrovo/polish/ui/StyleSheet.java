/*
 * Builds the application's fixed set of Style objects once, during class initialization, and
 * serves them by name. The static block creates the name table first. It then calls initStyles0,
 * which builds the styles that other styles point to, and initStyles1, which builds the styles
 * holding those references and registers everything in the table. These steps must run in that
 * order. The getStyle overloads resolve a name, a Screen or an Item to a Style, and the Item
 * overload writes each resolved combined selector back into the same table as a cache. getImage
 * keeps an optional image cache, which releaseResources empties while also releasing each
 * registered style.
 */
package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.ui.backgrounds.BorderedRoundRectBackground;
import de.belrovo.polish.ui.backgrounds.BorderedSimpleBackground;
import de.belrovo.polish.ui.backgrounds.RoundRectBackground;
import de.belrovo.polish.ui.backgrounds.SimpleBackground;
import de.belrovo.polish.ui.backgrounds.VerticalSplitBackground;
import de.belrovo.polish.ui.borders.BottomBorder;
import de.belrovo.polish.ui.borders.RoundRectBorder;
import de.belrovo.polish.ui.borders.SimpleBorder;
import de.belrovo.polish.ui.borders.TopBorder;
import de.belrovo.polish.ui.containerviews.HorizontalContainerView;
import de.belrovo.polish.ui.containerviews.Midp2ContainerView;
import de.belrovo.polish.ui.containerviews.SlideContainerView;
import de.belrovo.polish.ui.itemviews.FadeInItemView;
import de.belrovo.polish.ui.itemviews.FadeOutItemView;
import de.belrovo.polish.ui.texteffects.ShadowTextEffect;
import de.belrovo.polish.ui.texteffects.VerticalSplitTextEffect;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Includes all styles for this application.</p>
 */
public final class StyleSheet {

	/**
	 * The Style fields are filled in by initStyles0 and initStyles1 while the class initializes,
	 * so they are null before that. The registration block at the end of initStyles1 keys them by
	 * the same string that was passed as each constructor's first argument.
	 */
	public static Style aboutformtextStyle;

	public static Style aboutheaderStyle;

	public static Style aboutheaderfocusedStyle;

	public static Style aboutlinkStyle;

	public static Style activationformStyle;

	public static Style activationformitemtextStyle;

	public static Style alerttitleStyle;

	/**
	 * Nothing in this class assigns or reads this field, so it holds null unless it is set
	 * elsewhere.
	 */
	public static AnimationThread animationThread;

	public static Style avatarstyleStyle;

	public static Style backupexplainStyle;

	public static Style backupmenuStyle;

	public static Style backuppreviouspageStyle;

	public static Style browserStyle;

	public static Style browsercheckboxStyle;

	public static Style browserchoicegroupexclusiveStyle;

	public static Style browserchoicegroupmultipleStyle;

	public static Style browserchoicegrouppopupStyle;

	public static Style browserchoicegrouppopupfocusedStyle;

	public static Style browserinputStyle;

	public static Style browserinputfocStyle;

	public static Style browserlinkStyle;

	public static Style browserlinkfocStyle;

	public static Style browseroptionStyle;

	public static Style browseroptionitemStyle;

	public static Style browserradioStyle;

	public static Style browsertextStyle;

	public static Style browsertextboldStyle;

	public static Style browsertextbolditalicStyle;

	public static Style browsertextcodeStyle;

	public static Style browsertextitalicStyle;

	public static Style browsescreenStyle;

	public static Style choicebrowseformStyle;

	public static Style choicebrowseformfocusedStyle;

	public static Style commandactiveStyle;

	public static Style commandactivefocusedStyle;

	public static Style commandinactiveStyle;

	public static Style createtextStyle;

	/**
	 * Nothing in this class assigns or reads this field, so it holds null unless it is set
	 * elsewhere.
	 */
	public static Screen currentScreen;

	public static Style customchoiceitemStyle;

	public static Style dateStyle;

	public static Style defaultStyle;

	/**
	 * Nothing in this class assigns or reads this field, so it holds null unless it is set
	 * elsewhere.
	 */
	public static Display display;

	public static Style emptyStyle;

	public static Style fadeoutStyle;

	public static Style filterpopupstyleStyle;

	public static Style filtertextfieldStyle;

	public static Style filtertextfieldfocusedStyle;

	public static Style focusedStyle;

	public static Style focusedinputtext2Style;

	public static Style focusedinputtext4Style;

	public static Style focusedinputtextStyle;

	public static Style focusedmaincommand2Style;

	public static Style focusedmaincommand3Style;

	public static Style focusedmaincommandStyle;

	public static Style formlistitemStyle;

	public static Style gaugeanimationbackupStyle;

	public static Style gaugeanimationrestoreStyle;

	public static Style gaugeanimationsmsbackupStyle;

	public static Style gaugeanimationsmsrestoreStyle;

	public static Style gaugestyle2Style;

	public static Style gaugestyleStyle;

	public static Style helpstyletextStyle;

	public static Style homepage3Style;

	public static Style homepageStyle;

	/**
	 * Image cache used by getImage, keyed by the url string. It starts as null and is created on
	 * the first load that asks for caching. releaseResources empties it but keeps the table
	 * object.
	 */
	protected static Hashtable imagesByName;

	public static Style inputformStyle;

	public static Style inputtextStyle;

	public static Style inputtextfieldStyle;

	public static Style inputtextfieldloginStyle;

	public static Style key123Style;

	public static Style keyStyle;

	public static Style keyabcStyle;

	public static Style keyblankStyle;

	public static Style keyboardStyle;

	public static Style keyboardviewStyle;

	public static Style keyboardviewdisplayStyle;

	public static Style keyboardviewdisplayfocusedStyle;

	public static Style keyboardviewheaderStyle;

	public static Style keyboardviewsubmitStyle;

	public static Style keyboardviewsubmitfocusedStyle;

	public static Style keyboardviewsubmitpressedStyle;

	public static Style keyclearStyle;

	public static Style keydeleteStyle;

	public static Style keydimensionStyle;

	public static Style keyfocusedStyle;

	public static Style keypressedStyle;

	public static Style keyrowStyle;

	public static Style keyrowfocusedStyle;

	public static Style keyshiftStyle;

	public static Style keyspaceStyle;

	public static Style keyspacedimensionStyle;

	public static Style keyspacefocusedStyle;

	public static Style keyspacepressedStyle;

	public static Style leftcommandStyle;

	public static Style linkStyle;

	public static Style linkfocusedStyle;

	public static Style longfocusedStyle;

	public static Style longoperationformStyle;

	public static Style longoperationtextStyle;

	public static Style mailalertStyle;

	public static Style mailalerterrorStyle;

	public static Style mainscreen2Style;

	public static Style mainscreen3Style;

	public static Style mainscreenStyle;

	public static Style mainscreensnStyle;

	public static Style menuStyle;

	public static Style menufocusedavatarStyle;

	public static Style menuitemStyle;

	public static Style menuitemfocusedStyle;

	public static Style menuitempressedStyle;

	public static Style messageboxstyleStyle;

	/**
	 * Nothing in this class assigns or reads this field, so it holds null unless it is set
	 * elsewhere.
	 */
	public static MIDlet midlet;

	public static Style myiconitemStyle;

	public static Style myprofilesformlistStyle;

	public static Style myprofilesformlistfocusedStyle;

	public static Style myprofilesformlistitemStyle;

	public static Style otherscreenStyle;

	public static Style otherscreenlayoutStyle;

	public static Style otherscreentopStyle;

	public static Style preferencesformlistitemStyle;

	public static Style profilesmetformlistfocused3Style;

	public static Style profilesmetformlistfocused4Style;

	public static Style profilesmetformlistfocused5Style;

	public static Style profilesmetformlistfocused6Style;

	public static Style profilesmetformlistfocusedStyle;

	public static Style profilesmetformlisticonleft3Style;

	public static Style profilesmetformlisticonleft4Style;

	public static Style profilesmetformlisticonleft5Style;

	public static Style profilesmetformlisticonleft6Style;

	public static Style profilesmetformlisticonleftStyle;

	public static Style profilesmetformlistmodelStyle;

	public static Style registrationchoiceitemStyle;

	public static Style registrationchoiceitemfocusedStyle;

	public static Style rightcommandStyle;

	public static Style rssdescriptionalertStyle;

	public static Style screenalert1Style;

	public static Style screenalert2Style;

	public static Style screens2Style;

	public static Style screens3Style;

	public static Style screens4Style;

	public static Style screens5Style;

	public static Style screensStyle;

	public static Style scrollbarStyle;

	public static Style smallleftStyle;

	public static Style subtitleStyle;

	public static Style textloginmenuStyle;

	public static Style titleStyle;

	public static Style transferscompleteStyle;

	public static Style versionStyle;

	public static Style versionfocusedStyle;

	public static Style wallfieldStyle;

	public static Style wallfieldfocusedStyle;

	public static Style wallrepertorytextfieldStyle;

	public static Style wallrepertorytextfieldfocusedStyle;

	public static Style wallrepertoryupdateStyle;

	public static Style wallrepertoryupdatefocusedStyle;

	public static Style wallscreenStyle;

	public static Style walltextStyle;

	/**
	 * Fixed at null, so defaultStyle, which takes its background from this field, is built without
	 * a background.
	 */
	public static final Background defaultBackground = null;

	/**
	 * Fixed at null, so defaultStyle, which takes its border from this field, is built without a
	 * border.
	 */
	public static final Border defaultBorder = null;

	/**
	 * Name-to-Style table. getStyle(Item) adds combined selector keys to it at run time, so it
	 * grows beyond the entries registered in initStyles1.
	 */
	static final Hashtable stylesByName;

	/**
	 * Alias for defaultStyle, assigned in the static block only after initStyles0 has created that
	 * style.
	 */
	public static Style labelStyle;

	/**
	 * These commands are final fields, so they can be assigned only once, in the static block,
	 * after the styles are built.
	 */
	public static final Command OK_CMD;

	public static final Command CANCEL_CMD;

	static {
		// The table must exist before initStyles1 runs, because that method ends by putting the
		// styles into it. 153 is only the initial capacity; Hashtable grows when more entries
		// arrive.
		stylesByName = new Hashtable(153);
		// initStyles0 has to run first. initStyles1 reads fields such as focusedStyle,
		// alerttitleStyle and keypressedStyle, which would still be null if the two calls were
		// swapped, and those nulls would be stored as property values.
		initStyles0();
		initStyles1();
		// Copies the reference only after initStyles0 has assigned defaultStyle; an earlier
		// assignment would copy null.
		labelStyle = defaultStyle;
		// The commands are created last because nothing above depends on them.
		OK_CMD = new Command("OK", Command.OK, 2);
		CANCEL_CMD = new Command("Cancel", Command.CANCEL, 3);
	}

	/**
	 * The private constructor prevents instances; all members of this class are static.
	 */
	private StyleSheet() {
	}

	/**
	 * Creates the styles that hold no reference to another style field. Each block sets the shared
	 * locals, then passes a name, a number, a background, a border, a short[] of keys and an
	 * Object[] of values to the Style constructor. The two arrays are written with equal length
	 * and in matching order, so a key and its value share an index. Inserting or removing an
	 * element in one array without the other shifts every later pairing.
	 */
	private static final void initStyles0() {
		// These locals are reused from block to block. A block that wants a background or border
		// assigns the local just before its Style call, and blocks that want none pass literal
		// null, so a value left over from an earlier block does not reach the new style.
		Background bgBackground;
		Border bgBorder;
		short[] intProperties;
		Object[] objectProperties;
		Color bgColor;
		Color bgColor2;

		bgBackground = StyleSheet.defaultBackground;
		bgBorder = StyleSheet.defaultBorder;
		intProperties = new short[] {};
		objectProperties = new Object[] {};
		// defaultStyle gets the fixed null background and border and empty arrays, unlike
		// emptyStyle and a few others below, which pass null for both arrays.
		defaultStyle = new Style("default", 0, bgBackground, bgBorder,
				intProperties, objectProperties);

		// Each block allocates fresh arrays instead of writing into the previous ones. Those
		// arrays have already been passed to a constructor, and reusing them would share one array
		// between two styles unless the constructor copies it.
		intProperties = new short[] { -17 };
		objectProperties = new Object[] { new Color(0x384b6b, false) };
		walltextStyle = new Style("walltext", 0, null, null, intProperties,
				objectProperties);

		// bgColor and bgBackground are reused locals, but the Color and SimpleBackground are new
		// objects, so this style does not share a background instance with the similar blocks
		// below.
		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 85 };
		objectProperties = new Object[] { new Integer(0) };
		otherscreentopStyle = new Style("otherscreentop", 19, bgBackground,
				null, intProperties, objectProperties);

		bgColor = new Color(0xdddddd, false);
		bgBackground = new SimpleBackground(bgColor);
		// The string "equal" is stored as a value under key 5, not as a number. The same pairing
		// appears again in the mainscreen variants.
		intProperties = new short[] { 85, 5, 4 };
		objectProperties = new Object[] { new Integer(0),
				"equal", new Integer(1) };
		activationformStyle = new Style("activationform", 51, bgBackground,
				null, intProperties, objectProperties);

		// RoundRectBackground takes its color as a plain int and two further numbers, whereas
		// SimpleBackground is given a Color object; both kinds of construction appear side by side
		// here.
		bgBackground = new RoundRectBackground(0xdbdbdb, 8, 8);
		intProperties = new short[] { 116, -5, -2, -3, -4 };
		objectProperties = new Object[] { Style.TRUE, new Dimension(20, true),
				new Dimension(5, true), new Dimension(5, true),
				new Dimension(20, true) };
		inputformStyle = new Style("inputform", 51, bgBackground, null,
				intProperties, objectProperties);

		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 39, 85 };
		// The container view is an object value, so this style owns its own Midp2ContainerView
		// instance, created while the class initializes.
		objectProperties = new Object[] { new Midp2ContainerView(),
				new Integer(0) };
		wallscreenStyle = new Style("wallscreen", 48, bgBackground, null,
				intProperties, objectProperties);

		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 5, 4, -6, 37 };
		objectProperties = new Object[] { "equal", new Integer(4),
				new Dimension(5, false), Style.TRUE };
		mainscreensnStyle = new Style("mainscreensn", 2048, bgBackground,
				null, intProperties, objectProperties);

		// browsertextitalic and browsertextbolditalic differ only in the value under key -14,
		// which is 2 and 3. browsertextbold uses 1 and also adds a -17 entry.
		intProperties = new short[] { 209, -14 };
		objectProperties = new Object[] { Style.FALSE, new Integer(2) };
		browsertextitalicStyle = new Style("browsertextitalic", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { -14, -17, -15 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8) };
		screens4Style = new Style("screens4", 0, null, null, intProperties,
				objectProperties);

		// leftcommand and rightcommand are built from identical arrays. Only the second
		// constructor argument differs: 0 here and 2 for rightcommand.
		intProperties = new short[] { 32712, -10, -9, -14, -17 };
		objectProperties = new Object[] { new Dimension(0, false),
				new Dimension(0, false), new Dimension(3, false),
				new Integer(1), new Color(0x384b6b, false) };
		leftcommandStyle = new Style("leftcommand", 0, null, null,
				intProperties, objectProperties);

		// The sms backup and restore gauge animations, and the contact ones further down, carry
		// the same kinds of pairs in shuffled order. The backup variants put "/mobilephone.png"
		// under key 190 and "/computer.png" under 191, and the restore variants swap those two
		// files. Each of the four gets its own FadeInItemView.
		intProperties = new short[] { 151, 130, 17, 129, 152, 39, 190, 191,
				-2, -3 };
		objectProperties = new Object[] { "/transfert_sms.png",
				new Integer(0), "/transfert_sms.png", new Integer(3),
				"/transfert_sms.png", new FadeInItemView(),
				"/mobilephone.png", "/computer.png",
				new Dimension(10, true), new Dimension(5, true) };
		gaugeanimationsmsbackupStyle = new Style("gaugeanimationsmsbackup", 0,
				null, null, intProperties, objectProperties);

		// browseroptionitem joins browsertext, browserchoicegroupexclusive, browserradio,
		// browserchoicegroupmultiple, browsercheckbox, browser and rssdescriptionalert. These are
		// separate Style objects built from the same {209} / {Style.FALSE} arrays with 0 as the
		// second argument. browseroption uses the same arrays with 2049.
		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browseroptionitemStyle = new Style("browseroptionitem", 0, null, null,
				intProperties, objectProperties);

		// emptyStyle passes null for the background, the border and both property arrays, whereas
		// defaultStyle was given empty arrays.
		emptyStyle = new Style("empty", 512, null, null, null, null);

		// The ShadowTextEffect is stored as an object under key 88. choicebrowseformfocused later
		// puts a VerticalSplitTextEffect under the same key.
		intProperties = new short[] { -17, -15, 89, 88, -2, -3 };
		objectProperties = new Object[] { new Color(0x384b6b, false),
				new Integer(8), new Color(0xc0c0c0, false),
				new ShadowTextEffect(), new Dimension(10, true),
				new Dimension(10, true) };
		transferscompleteStyle = new Style("transferscomplete", 4099, null,
				null, intProperties, objectProperties);

		intProperties = new short[] { 190, 191, 151, 17, 130, 129, 152, 39,
				-2, -3 };
		objectProperties = new Object[] { "/computer.png",
				"/mobilephone.png", "/transfert_sms.png",
				"/transfert_sms.png", new Integer(0),
				new Integer(3), "/transfert_sms.png",
				new FadeInItemView(), new Dimension(10, true),
				new Dimension(5, true) };
		gaugeanimationsmsrestoreStyle = new Style(
				"gaugeanimationsmsrestore", 0, null, null, intProperties,
				objectProperties);

		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		// mainscreen lists the same keys as mainscreensn in a different order. It differs in the
		// value under key 4 (2 here, 4 there) and in the second constructor argument (2099 versus
		// 2048).
		intProperties = new short[] { -6, 5, 4, 37 };
		objectProperties = new Object[] { new Dimension(5, false),
				"equal", new Integer(2), Style.TRUE };
		mainscreenStyle = new Style("mainscreen", 2099, bgBackground, null,
				intProperties, objectProperties);

		intProperties = new short[] { -17, -15, 32712 };
		objectProperties = new Object[] { new Color(0x384b6b, false),
				new Integer(8), new Dimension(3, false) };
		aboutformtextStyle = new Style("aboutformtext", 51, null, null,
				intProperties, objectProperties);

		// The menu style combines a SimpleBackground and a TopBorder given the same 0x808080
		// value. Under key 39 it holds its own SlideContainerView; key 39 carries a view object in
		// each style here that uses it.
		bgColor = new Color(0x808080, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new TopBorder(0x808080, 1);
		intProperties = new short[] { 32712, -6, 39, 309, 4 };
		objectProperties = new Object[] { new Dimension(0, false),
				new Dimension(0, false), new SlideContainerView(), Style.TRUE,
				new Integer(2) };
		menuStyle = new Style("menu", 2048, bgBackground, bgBorder,
				intProperties, objectProperties);

		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browsertextStyle = new Style("browsertext", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browserchoicegroupexclusiveStyle = new Style(
				"browserchoicegroupexclusive", 0, null, null, intProperties,
				objectProperties);

		intProperties = new short[] { 190, 191, 39, 151, 17, 130, 129, 152,
				-2, -3 };
		objectProperties = new Object[] { "/computer.png",
				"/mobilephone.png", new FadeInItemView(),
				"/contact.png", "/contact.png", new Integer(0),
				new Integer(3), "/contact.png",
				new Dimension(10, true), new Dimension(5, true) };
		gaugeanimationrestoreStyle = new Style("gaugeanimationrestore", 0,
				null, null, intProperties, objectProperties);

		intProperties = new short[] { -17, 388 };
		objectProperties = new Object[] { new Color(0x808080, false),
				new Integer(3) };
		helpstyletextStyle = new Style("helpstyletext", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browserradioStyle = new Style("browserradio", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 209, -16 };
		objectProperties = new Object[] { Style.FALSE, new Integer(32) };
		browsertextcodeStyle = new Style("browsertextcode", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browserchoicegroupmultipleStyle = new Style(
				"browserchoicegroupmultiple", 0, null, null, intProperties,
				objectProperties);

		// screens and backupexplain are built from identical arrays and the same second argument,
		// 2051. They are still two separate Style objects, so a change made to one does not touch
		// the other.
		intProperties = new short[] { 32712, -16, -14, -17, -15, 85 };
		objectProperties = new Object[] { new Dimension(1, false),
				new Integer(64), new Integer(1),
				new Color(0x7fb5e3, false), new Integer(8),
				new Integer(0) };
		screensStyle = new Style("screens", 2051, null, null, intProperties,
				objectProperties);

		// bgBorder keeps this RoundRectBorder after the block. The blocks that follow pass literal
		// null for the border until bgBorder is reassigned for gaugestyle2.
		bgBorder = new RoundRectBorder(0x808080, 1, 8, 8);
		// gaugestyle and gaugestyle2 hold the same pairs in different orders, except key 252,
		// which is Style.TRUE here and Style.FALSE there. Each has its own FadeInItemView and
		// RoundRectBorder.
		intProperties = new short[] { 39, 26, 20, 18, 252, 21, -15, -2, -3 };
		objectProperties = new Object[] { new FadeInItemView(),
				new Integer(2), new Integer(0), new Color(0x6fb200, false),
				Style.TRUE, new Integer(1), new Integer(8),
				new Dimension(10, true), new Dimension(10, true) };
		gaugestyleStyle = new Style("gaugestyle", 4099, null, bgBorder,
				intProperties, objectProperties);

		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		// otherscreenlayout and backupmenu are built identically: the same 0xf0f0f0 background,
		// the same {37, 85} pairs and 10291 as second argument. Each has its own background
		// instance.
		intProperties = new short[] { 37, 85 };
		objectProperties = new Object[] { Style.TRUE, new Integer(0) };
		otherscreenlayoutStyle = new Style("otherscreenlayout", 10291,
				bgBackground, null, intProperties, objectProperties);

		intProperties = new short[] { 111, 83, -14, -17, -15 };
		objectProperties = new Object[] { Style.TRUE, new Integer(2), new Integer(1), new Color(0x7fb5e3, false), new Integer(0) };
		myiconitemStyle = new Style("myiconitem", 1027, null, null, intProperties, objectProperties);

		intProperties = new short[] { 209, -14 };
		objectProperties = new Object[] {
				Style.FALSE,
				new Integer(3)
		};
		browsertextbolditalicStyle = new Style("browsertextbolditalic", 0,
				null, null, intProperties, objectProperties);

		// Same pairs as gaugeanimationrestore in another order, except that keys 190 and 191 hold
		// the two device images the other way round.
		intProperties = new short[] { 39, 151, 130, 17, 129, 152, 190, 191,
				-2, -3 };
		objectProperties = new Object[] { new FadeInItemView(), "/contact.png",
				new Integer(0), "/contact.png",
				new Integer(3), "/contact.png",
				"/mobilephone.png", "/computer.png", new Dimension(10, true),
				new Dimension(5, true) };
		gaugeanimationbackupStyle = new Style("gaugeanimationbackup", 0, null,
				null, intProperties, objectProperties);

		intProperties = new short[] { 209, -14, -17 };
		objectProperties = new Object[] { Style.FALSE,
				new Integer(1), new Color(0, false) };
		browsertextboldStyle = new Style("browsertextbold", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { -17 };
		objectProperties = new Object[] { new Color(0x808080, false) };
		dateStyle = new Style("date", 544, null, null, intProperties,
				objectProperties);

		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browseroptionStyle = new Style("browseroption", 2049, null, null,
				intProperties, objectProperties);

		// Like menufocusedavatar and several profile list styles, the title style carries an image
		// path under key 191. Only the path string is stored here; this code does not call
		// getImage for it.
		bgColor = new Color(0x7fb5e3, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { -7, -9, -17, 191 };
		objectProperties = new Object[] { new Dimension(10, true),
				new Dimension(2, false), new Color(0, false), "/logoTitle.png" };
		titleStyle = new Style("title", 2051, bgBackground, null,
				intProperties, objectProperties);

		// Identical to screensStyle above, including the 2051 second argument.
		intProperties = new short[] { 32712, -16, -14, -17, -15, 85 };
		objectProperties = new Object[] { new Dimension(1, false),
				new Integer(64), new Integer(1),
				new Color(0x7fb5e3, false), new Integer(8),
				new Integer(0) };
		backupexplainStyle = new Style("backupexplain", 2051, null, null,
				intProperties, objectProperties);

		bgColor = new Color(0xffffff, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 209, 119, 120 };
		objectProperties = new Object[] { Style.FALSE, new Dimension(3, false), new Color(0xc0c0c0, false) };
		scrollbarStyle = new Style("scrollbar", 0, bgBackground, null, intProperties, objectProperties);

		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browserStyle = new Style("browser", 0, null, null, intProperties,
				objectProperties);

		intProperties = new short[] { 261, -17, -15 };
		objectProperties = new Object[] { Style.TRUE, new Color(0xff, false),
				new Integer(8) };
		aboutlinkStyle = new Style("aboutlink", 0, null, null, intProperties,
				objectProperties);

		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 37, 85 };
		objectProperties = new Object[] {
				Style.TRUE,
				new Integer(0)
		};
		backupmenuStyle = new Style("backupmenu", 10291, bgBackground, null,
				intProperties, objectProperties);

		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		rssdescriptionalertStyle = new Style("rssdescriptionalert", 0, null,
				null, intProperties, objectProperties);

		// messageboxstyle passes null arrays, so it has a background but no property pairs.
		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		messageboxstyleStyle = new Style("messageboxstyle", 51, bgBackground,
				null, null, null);

		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		// browsescreen and otherscreentop are built identically: 19 as second argument, a 0xf0f0f0
		// background and key 85 with the value 0.
		intProperties = new short[] { 85 };
		objectProperties = new Object[] { new Integer(0) };
		browsescreenStyle = new Style("browsescreen", 19, bgBackground, null,
				intProperties, objectProperties);

		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { -6, 5, 4 };
		objectProperties = new Object[] { new Dimension(5, false),
				"equal", new Integer(2) };
		mainscreen3Style = new Style("mainscreen3", 2099, bgBackground, null,
				intProperties, objectProperties);

		intProperties = new short[] { 32712, 5, 4, 1, 37 };
		objectProperties = new Object[] { new Dimension(2, false),
				"equal", new Integer(2), null, Style.TRUE };
		mainscreen2Style = new Style("mainscreen2", 2048, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { -17 };
		objectProperties = new Object[] { new Color(0x384b6b, false) };
		textloginmenuStyle = new Style("textloginmenu", 3,
				null, null, intProperties, objectProperties);

		// bgBorder is replaced here, so gaugestyle2 gets a new RoundRectBorder instead of reusing
		// the one built for gaugestyle.
		bgBorder = new RoundRectBorder(0x808080, 1, 8, 8);
		intProperties = new short[] { 26, 20, 18, 252, 21, 39, -15, -2, -3 };
		objectProperties = new Object[] { new Integer(2), new Integer(0),
				new Color(0x6fb200, false), Style.FALSE, new Integer(1),
				new FadeInItemView(), new Integer(8), new Dimension(10, true),
				new Dimension(10, true) };
		gaugestyle2Style = new Style("gaugestyle2", 4099, null, bgBorder,
				intProperties, objectProperties);

		intProperties = new short[] { 32712, -10, -9, -14, -17 };
		objectProperties = new Object[] { new Dimension(0, false),
				new Dimension(0, false), new Dimension(3, false),
				new Integer(1), new Color(0x384b6b, false) };
		rightcommandStyle = new Style("rightcommand", 2, null, null,
				intProperties, objectProperties);

		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 85 };
		objectProperties = new Object[] { new Integer(0) };
		otherscreenStyle = new Style("otherscreen", 0,
				bgBackground, null, intProperties, objectProperties);

		bgColor = new Color(0x808080, false);

		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new SimpleBorder(0xf0f0f0, 1);
		intProperties = new short[] { -14, -17, -15, -10, -9, 150 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0xffffff, false), new Integer(0),
				new Dimension(3, false), new Dimension(3, false), Style.FALSE };
		subtitleStyle = new Style("subtitle", 2051,
				bgBackground, bgBorder, intProperties, objectProperties);

		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browsercheckboxStyle = new Style("browsercheckbox", 0, null, null,
				intProperties, objectProperties);

		// keydimension and keyblank are built identically. keyspacedimension differs only in its
		// second Dimension, 45 instead of 15.
		intProperties = new short[] { 144, 58 };
		objectProperties = new Object[] { new Dimension(15, true),
				new Dimension(15, true) };
		keydimensionStyle = new Style("keydimension", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 144, 58 };
		objectProperties = new Object[] { new Dimension(15, true),
				new Dimension(45, true) };
		keyspacedimensionStyle = new Style("keyspacedimension", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 144, 58 };
		objectProperties = new Object[] { new Dimension(15, true),
				new Dimension(15, true) };
		keyblankStyle = new Style("keyblank", 0, null, null, intProperties,
				objectProperties);

		intProperties = new short[] { -5, -4, -6 };
		objectProperties = new Object[] { new Dimension(3, true),
				new Dimension(3, true), new Dimension(0, false) };
		keyboardStyle = new Style("keyboard", 0, null, null, intProperties,
				objectProperties);

		bgColor = new Color(0xffffff, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { -6 };
		objectProperties = new Object[] { new Dimension(0, false) };
		keyboardviewStyle = new Style("keyboardview", 51, bgBackground, null,
				intProperties, objectProperties);

		intProperties = new short[] { 4, -6, 381 };
		objectProperties = new Object[] { new Integer(2),
				new Dimension(0, false), Style.TRUE };
		keyboardviewheaderStyle = new Style("keyboardviewheader", 0, null,
				null, intProperties, objectProperties);

		intProperties = new short[] { -15 };
		objectProperties = new Object[] { new Integer(8) };
		smallleftStyle = new Style("smallleft", 2049,
				null, null, intProperties, objectProperties);

		// formlistitem, myprofilesformlistitem and preferencesformlistitem are three separate
		// styles built from identical arrays and the same 2049 argument.
		intProperties = new short[] { -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0, false), new Integer(8),
				new Dimension(1, false), new Dimension(2, false) };
		formlistitemStyle = new Style("formlistitem", 2049, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0, false), new Integer(8),
				new Dimension(1, false), new Dimension(2, false) };
		myprofilesformlistitemStyle = new Style("myprofilesformlistitem", 2049,
				null, null, intProperties, objectProperties);

		intProperties = new short[] { -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0, false), new Integer(8),
				new Dimension(1, false), new Dimension(2, false) };
		preferencesformlistitemStyle = new Style("preferencesformlistitem",
				2049, null, null, intProperties, objectProperties);

		// longfocused is created in this method because longoperationform in initStyles1 stores
		// this object under key 1.
		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { -14, -17, -15, -6, 7 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0, false), new Integer(8),
				new Dimension(2, false), new Integer(4) };
		longfocusedStyle = new Style("longfocused", 51, bgBackground, null,
				intProperties, objectProperties);

		// alerttitle has to exist before initStyles1, where mailalert and mailalerterror store
		// this object under key 2.
		bgBackground = new RoundRectBackground(0x808080, 8, 8);
		intProperties = new short[] { -16, -14, -17, -15, -6 };
		objectProperties = new Object[] {
				new Integer(64),
				new Integer(1), new Color(0, false),
				new Integer(16),
				new Dimension(2, false) };
		alerttitleStyle = new Style("alerttitle", 2051, bgBackground, null,
				intProperties, objectProperties);

		// focusedStyle has to be built in this method. screens2, screens3, screens5,
		// longoperationtext, inputtext, createtext and both screenalert styles store it under key
		// 1, and getDynamicStyles returns it too.
		bgBackground = new RoundRectBackground(0x7fb5e3, 8, 8);
		intProperties = new short[] { -14, -17, -15, 32712, -11, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				new Dimension(0, false), new Dimension(2, false),
				new Dimension(0, false) };
		focusedStyle = new Style("focused", 6144,
				bgBackground, null, intProperties, objectProperties);

		// aboutheader in initStyles1 stores this style under key 1. The two styles differ in the
		// color under -17 and in the value under -14.
		intProperties = new short[] { -14, -17, 261 };
		objectProperties = new Object[] { new Integer(5),
				new Color(0xff8040, false), Style.TRUE };
		aboutheaderfocusedStyle = new Style("aboutheaderfocused", 256, null,
				null, intProperties, objectProperties);

		// key, keyshift, keydelete, keyclear, keyabc and key123 later store keypressed under key
		// 292 and keyfocused under key 1. The space-key pair that follows uses 45 as its second
		// Dimension and has no 388 entry.
		bgColor = new Color(0x000000, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { -17, -15, 32712, 388, 144, 58 };
		objectProperties = new Object[] { new Color(0xffffff, false),
				new Integer(16), new Dimension(1, true),
				new Integer(51), new Dimension(15, true),
				new Dimension(15, true) };
		keypressedStyle = new Style("keypressed", 51, bgBackground, bgBorder,
				intProperties, objectProperties);

		// Same pairs as keypressed in another order, but with no background. The -17 value is
		// 0x000000 here and 0xffffff in keypressed.
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 388, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0x000000, false), new Integer(16),
				new Integer(51), new Dimension(15, true),
				new Dimension(15, true) };
		keyfocusedStyle = new Style("keyfocused", 51, null, bgBorder,
				intProperties, objectProperties);

		bgColor = new Color(0x000000, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { -17, -15, 32712, 144, 58 };
		objectProperties = new Object[] { new Color(0xffffff, false),
				new Integer(16), new Dimension(1, true),
				new Dimension(15, true), new Dimension(45, true) };
		keyspacepressedStyle = new Style("keyspacepressed", 51, bgBackground,
				bgBorder, intProperties, objectProperties);

		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0x000000, false), new Integer(16),
				new Dimension(15, true), new Dimension(45, true) };
		keyspacefocusedStyle = new Style("keyspacefocused", 51, null, bgBorder,
				intProperties, objectProperties);

		// keyrowfocused and keyrow each hold their own HorizontalContainerView under key 39.
		// keyrow also points to this style under key 1.
		intProperties = new short[] { 39, -6 };
		objectProperties = new Object[] { new HorizontalContainerView(),
				new Dimension(0, false) };
		keyrowfocusedStyle = new Style("keyrowfocused", 3,
				null, null, intProperties, objectProperties);

		// keyboardviewsubmitfocused and keyboardviewsubmitpressed are built identically, each with
		// its own SimpleBorder. keyboardviewsubmit stores them under keys 1 and 292.
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, 144, 58, 388 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Dimension(15, true), new Dimension(15, true),
				new Integer(51) };
		keyboardviewsubmitfocusedStyle = new Style(
				"keyboardviewsubmitfocused", 48, null, bgBorder,
				intProperties, objectProperties);

		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, 144, 58, 388 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Dimension(15, true), new Dimension(15, true),
				new Integer(51) };
		keyboardviewsubmitpressedStyle = new Style(
				"keyboardviewsubmitpressed", 48, null, bgBorder,
				intProperties, objectProperties);

		// keyboardviewdisplay in initStyles1 repeats these pairs and adds this style under key 1.
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, 388, 369, 412 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Integer(49), new Integer(1), new Integer(1) };
		keyboardviewdisplayfocusedStyle = new Style(
				"keyboardviewdisplayfocused", 2096, null, bgBorder,
				intProperties, objectProperties);

		// menuitemfocused and menuitempressed differ only in background color and in the color
		// under -17. menuitem and commandinactive both store this pair under keys 1 and 292.
		bgColor = new Color(0xff8040, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new SimpleBorder(0x808080, 1);
		intProperties = new short[] { -14, -17, -15, -6, 4 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x808080, false), new Integer(0),
				new Dimension(10, false), new Integer(2) };
		menuitemfocusedStyle = new Style("menuitemfocused", 2051, bgBackground,
				bgBorder, intProperties, objectProperties);

		bgColor = new Color(0x222222, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new SimpleBorder(0x808080, 1);
		intProperties = new short[] { -14, -17, -15, -6, 4 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0xffffff, false), new Integer(0),
				new Dimension(10, false), new Integer(2) };
		menuitempressedStyle = new Style("menuitempressed", 2051, bgBackground,
				bgBorder, intProperties, objectProperties);

		// BorderedRoundRectBackground takes two int colors and three numbers; this style is stored
		// under key 1 by avatarstyle.
		bgBackground = new BorderedRoundRectBackground(0xffffff, 8, 8, 0xf1f3f5, 1);
		intProperties = new short[] { 191 };
		objectProperties = new Object[] { "/afterList.png" };
		menufocusedavatarStyle = new Style("menufocusedavatar", 3, bgBackground,
				null, intProperties, objectProperties);

		// inputtextfield in initStyles1 stores this style under key 1.
		bgBackground = new RoundRectBackground(0x7fb5e3, 8, 8);
		intProperties = new short[] { 32712, -2, -3, -14, -17, -15, -11, -6 };
		objectProperties = new Object[] { new Dimension(0, false),
				new Dimension(15, true), new Dimension(15, true),
				new Integer(1), new Color(0x384b6b, false),
				new Integer(8), new Dimension(2, false),
				new Dimension(0, false) };
		focusedinputtextStyle = new Style("focusedinputtext", 2048, bgBackground,
				null, intProperties, objectProperties);

		bgBackground = new RoundRectBackground(0x7fb5e3, 8, 8);
		intProperties = new short[] { -14, -17, -15, -3 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				new Dimension(20, true) };
		focusedinputtext2Style = new Style("focusedinputtext2", 6144, bgBackground,
				null, intProperties, objectProperties);

		// The numbered profilesmetformlistfocused styles differ only in the image path under key
		// 191; the unnumbered one has no 191 entry. Each numbered one is paired with a
		// profilesmetformlisticonleft style in initStyles1 that stores the same image path.
		intProperties = new short[] { 191, -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { "/bulle_non.jpg",
				new Integer(1), new Color(0xff8040, false),
				new Integer(16),
				new Dimension(1, false), new Dimension(2, false) };
		profilesmetformlistfocused5Style = new Style(
				"profilesmetformlistfocused5", 2049, null, null,
				intProperties, objectProperties);

		// activationformitemtext in initStyles1 stores this style under key 1 and repeats its
		// pairs. It differs in background color and border color.
		bgBackground = new RoundRectBackground(0xff9933, 10, 10);
		bgBorder = new RoundRectBorder(0x808080, 1, 10, 10);
		intProperties = new short[] { -14, -17, -15, 132, 383 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(16),
				Style.TRUE, Style.TRUE };
		focusedinputtext4Style = new Style("focusedinputtext4", 6144,
				bgBackground, bgBorder, intProperties, objectProperties);

		intProperties = new short[] { 191, -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { "/bulle_orange.jpg",
				new Integer(1), new Color(0xff8040, false),
				new Integer(16),
				new Dimension(1, false), new Dimension(2, false) };
		profilesmetformlistfocused6Style = new Style(
				"profilesmetformlistfocused6", 2049, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0xff8040, false), new Integer(16),
				new Dimension(1, false), new Dimension(2, false) };
		profilesmetformlistfocusedStyle = new Style(
				"profilesmetformlistfocused", 2049, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 191, -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { "/bulle_neutre.jpg",
				new Integer(1), new Color(0xff8040, false),
				new Integer(16),
				new Dimension(1, false), new Dimension(2, false) };
		profilesmetformlistfocused3Style = new Style(
				"profilesmetformlistfocused3", 2049, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 191, -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { "/checkOk.png",
				new Integer(1), new Color(0xff8040, false),
				new Integer(16),
				new Dimension(1, false), new Dimension(2, false) };
		profilesmetformlistfocused4Style = new Style(
				"profilesmetformlistfocused4", 2049, null, null,
				intProperties, objectProperties);

		// myprofilesformlist in initStyles1 stores this style under key 1.
		intProperties = new short[] { -2, -14, -17, -15, 191, -6 };
		objectProperties = new Object[] { new Dimension(1, false),
				new Integer(1), new Color(0xff8040, false),
				new Integer(8), "/greenCheck.png",
				new Dimension(2, false) };
		myprofilesformlistfocusedStyle = new Style(
				"myprofilesformlistfocused", 2049, null, null, intProperties,
				objectProperties);

		// wallfield in initStyles1 uses the same kind of BottomBorder and stores this style under
		// key 1.
		bgBorder = new BottomBorder(0x808080, 1);
		intProperties = new short[] { -2, -6, -14, -17, -15 };
		objectProperties = new Object[] { new Dimension(1, false),
				new Dimension(2, false), new Integer(1),
				new Color(0xff8040, false), new Integer(8) };
		wallfieldfocusedStyle = new Style("wallfieldfocused", 2049, null,
				bgBorder, intProperties, objectProperties);

		// BorderedSimpleBackground takes two Color objects and a number. wallrepertoryupdate
		// repeats these pairs with 0xffffff under -17 and adds this style under key 1.
		bgColor = new Color(0x7fb5e3, false);
		bgColor2 = new Color(0, false);
		bgBackground = new BorderedSimpleBackground(bgColor, bgColor2, 1);
		intProperties = new short[] { -2, -3, -17, -15 };
		objectProperties = new Object[] { new Dimension(2, false),
				new Dimension(15, false), new Color(0xff8040, false),
				new Integer(8) };
		wallrepertoryupdatefocusedStyle = new Style(
				"wallrepertoryupdatefocused", 512, bgBackground, null,
				intProperties, objectProperties);

		intProperties = new short[] { -14, -17 };
		objectProperties = new Object[] { new Integer(4),
				new Color(0xff8040, false) };
		linkfocusedStyle = new Style("linkfocused", 0, null, null,
				intProperties, objectProperties);

		// browserinput in initStyles1 stores this style under key 1 and uses a RoundRectBorder
		// with 1 instead of 2 as second argument.
		bgBorder = new RoundRectBorder(0x142850, 2, 10, 10);
		intProperties = new short[] { -6, 209 };
		objectProperties = new Object[] { new Dimension(1, false), Style.FALSE };
		browserinputfocStyle = new Style("browserinputfoc", 2049, null,
				bgBorder, intProperties, objectProperties);

		bgColor = new Color(0xffffff, false);
		bgColor2 = new Color(0, false);
		bgBackground = new BorderedSimpleBackground(bgColor, bgColor2, 1);
		intProperties = new short[] { -2, -3 };
		objectProperties = new Object[] { new Dimension(2, false),
				new Dimension(10, true) };
		wallrepertorytextfieldfocusedStyle = new Style(
				"wallrepertorytextfieldfocused", 2049, bgBackground, null,
				intProperties, objectProperties);

		// registrationchoiceitem repeats these pairs with a white background and points back to
		// this style under key 1.
		bgBackground = new RoundRectBackground(0x6baf2a, 10, 10);
		bgBorder = new RoundRectBorder(0, 1, 10, 10);
		intProperties = new short[] { 32712, -6 };
		objectProperties = new Object[] { new Dimension(2, false),
				new Dimension(5, false) };
		registrationchoiceitemfocusedStyle = new Style(
				"registrationchoiceitemfocused", 2051, bgBackground, bgBorder,
				intProperties, objectProperties);

		intProperties = new short[] { -14, -17, -15, -2, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0xff8040, false),
				new Integer(16),
				new Dimension(1, false), new Dimension(2, false) };
		commandactivefocusedStyle = new Style("commandactivefocused", 2049,
				null, null, intProperties, objectProperties);

		// focusedmaincommand, focusedmaincommand2 and focusedmaincommand3 share a white background
		// and the same RoundRectBorder settings, but each gets its own instances.
		// focusedmaincommand2 has no property arrays at all.
		bgColor = new Color(0xffffff, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new RoundRectBorder(0xff8040, 2, 10, 10);
		intProperties = new short[] { 32712, -6, -16, -14, -15, 37 };
		objectProperties = new Object[] { new Dimension(13, false),
				new Dimension(5, false), new Integer(64),
				new Integer(1),
				new Integer(0), Style.TRUE };
		focusedmaincommand3Style = new Style("focusedmaincommand3",
				3, bgBackground, bgBorder, intProperties,
				objectProperties);

		// filtertextfield in initStyles1 is built the same way and adds this style under key 1.
		bgColor = new Color(0xffffff, false);
		bgColor2 = new Color(0, false);
		bgBackground = new BorderedSimpleBackground(bgColor, bgColor2, 1);
		intProperties = new short[] { -2, -3, 190 };
		objectProperties = new Object[] { new Dimension(5, true),
				new Dimension(5, true), "/search.png" };
		filtertextfieldfocusedStyle = new Style("filtertextfieldfocused", 2049,
				bgBackground, null, intProperties, objectProperties);

		// browserlink repeats these pairs with 0xff instead of 0xff0000 under -17 and adds this
		// style under key 1.
		intProperties = new short[] { 209, -10, -8, -14, -17 };
		objectProperties = new Object[] { Style.FALSE, new Dimension(1, false),
				new Dimension(1, false), new Integer(1),
				new Color(0xff0000, false) };
		browserlinkfocStyle = new Style("browserlinkfoc", 0, null, null,
				intProperties, objectProperties);

		// choicebrowseform in initStyles1 stores this style under key 1.
		bgBackground = new VerticalSplitBackground(0x7fb5e3, 0x74afe0, -50);
		intProperties = new short[] { -2, -6, -8, -16, -14, -17, -15, 88, 318 };
		objectProperties = new Object[] { new Dimension(1, false),
				new Dimension(2, false), new Dimension(8, false),
				new Integer(64), new Integer(1),
				new Color(0xffffff, false), new Integer(8),
				new VerticalSplitTextEffect(), new Color(0xdddddd, false) };
		choicebrowseformfocusedStyle = new Style("choicebrowseformfocused",
				2051, bgBackground, null, intProperties, objectProperties);

		bgColor = new Color(0xffffff, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new RoundRectBorder(0xff8040, 2, 10, 10);
		focusedmaincommand2Style = new Style("focusedmaincommand2",
				3, bgBackground, bgBorder, null, null);

		bgColor = new Color(0xffffff, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new RoundRectBorder(0xff8040, 2, 10, 10);
		intProperties = new short[] { -16, -6 };
		objectProperties = new Object[] { new Integer(64),
				new Dimension(5, false) };
		focusedmaincommandStyle = new Style("focusedmaincommand",
				3, bgBackground, bgBorder, intProperties,
				objectProperties);

		// browserchoicegrouppopup stores this style under key 1 and uses a white background
		// instead of 0xc0c0c0.
		bgColor = new Color(0xc0c0c0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 209 };
		objectProperties = new Object[] { Style.FALSE };
		browserchoicegrouppopupfocusedStyle = new Style(
				"browserchoicegrouppopupfocused", 0, bgBackground, null,
				intProperties, objectProperties);

		// versionfocused has only a border, with no background and null arrays. versionStyle
		// stores it under key 1.
		bgBorder = new RoundRectBorder(0xff8040, 2, 10, 10);
		versionfocusedStyle = new Style("versionfocused", 1027, null, bgBorder,
				null, null);

	}

	/**
	 * Creates the styles that store another style as a property value, then registers the styles
	 * in stylesByName. It relies on initStyles0 having filled the referenced fields. It also
	 * relies on its own order: filtertextfield before filterpopupstyle, and homepage before
	 * customchoiceitem. A field read before its block has run yields null.
	 */
	private static final void initStyles1() {
		Background bgBackground;
		Border bgBorder;
		Color bgColor;
		Color bgColor2;
		short[] intProperties;
		Object[] objectProperties;

		bgColor = new Color(0xffffff, false);
		bgColor2 = new Color(0, false);
		bgBackground = new BorderedSimpleBackground(bgColor, bgColor2, 1);
		// Same background and pairs as filtertextfieldfocused, plus key 1 pointing to it. It is
		// built first because filterpopupstyle stores it under key 244.
		intProperties = new short[] { -2, -3, 190, 1 };
		objectProperties = new Object[] { new Dimension(5, true),
				new Dimension(5, true), "/search.png", filtertextfieldfocusedStyle };
		filtertextfieldStyle = new Style("filtertextfield", 2049, bgBackground,
				null, intProperties, objectProperties);

		// homepage stores focusedmaincommand under key 1. fadeout and customchoiceitem repeat
		// these pairs and add their own extras.
		intProperties = new short[] { 32712, -16, -14, -15, 1, -6 };
		objectProperties = new Object[] { new Dimension(2, false),
				new Integer(64), new Integer(1),
				new Integer(0), focusedmaincommandStyle,
				new Dimension(5, false)
		};
		homepageStyle = new Style("homepage", 3, null, null,
				intProperties, objectProperties);

		// profilesmetformlisticonleft stores profilesmetformlistfocused under key 1. The same
		// 0x384b6b Color value is given under both -17 and 8.
		intProperties = new short[] { -14, -17, -15, 1, 7, 85, 8, -2, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(16),
				profilesmetformlistfocusedStyle, new Integer(0),
				new Integer(0),
				new Color(0x384b6b, false), new Dimension(1, false),
				new Dimension(2, false) };
		profilesmetformlisticonleftStyle = new Style("profilesmetformlisticonleft", 2048,
				null, null, intProperties, objectProperties);

		// aboutheader stores aboutheaderfocused under key 1; the two differ in the color under
		// -17.
		intProperties = new short[] { 261, -14, -17, 1 };
		objectProperties = new Object[] { Style.TRUE,
				new Integer(5),
				new Color(0xff, false),
				aboutheaderfocusedStyle };
		aboutheaderStyle = new Style("aboutheader", 256, null, null,
				intProperties, objectProperties);

		// Same pairs as homepage plus a FadeOutItemView under 39 and 40 under 235.
		intProperties = new short[] { 39, 235, 32712, -16, -14, -15, 1, -6 };
		objectProperties = new Object[] { new FadeOutItemView(),
				new Integer(40), new Dimension(2, false), new Integer(64),
				new Integer(1),
				new Integer(0),
				focusedmaincommandStyle, new Dimension(5, false)
		};
		fadeoutStyle = new Style("fadeout", 3, null, null, intProperties,
				objectProperties);

		// mailalerterror and mailalert differ only in the color of the round background, 0xff8040
		// versus 0xdde0e5. Both store alerttitleStyle under key 2.
		bgBackground = new RoundRectBackground(0xff8040, 8, 8);
		intProperties = new short[] { 116, 2, -17, -2, -3 };
		objectProperties = new Object[] { Style.TRUE, alerttitleStyle,
				new Color(0x6fb200, false), new Dimension(10, true),
				new Dimension(10, true) };
		mailalerterrorStyle = new Style("mailalerterror", 4147, bgBackground,
				null, intProperties, objectProperties);

		// Same background settings and pairs as focusedinputtext2, plus key 1 pointing to that
		// style.
		bgBackground = new RoundRectBackground(0x7fb5e3, 8, 8);
		intProperties = new short[] { -14, -17, -15, 1, -3 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				focusedinputtext2Style, new Dimension(20, true) };
		inputtextfieldloginStyle = new Style("inputtextfieldlogin", 6144,
				bgBackground, null, intProperties, objectProperties);

		bgColor = new Color(0xffffff, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 209, 1 };
		objectProperties = new Object[] { Style.FALSE,
				browserchoicegrouppopupfocusedStyle };
		browserchoicegrouppopupStyle = new Style("browserchoicegrouppopup", 0,
				bgBackground, null, intProperties, objectProperties);

		// screens3, screens5 and longoperationtext are built from identical arrays that store
		// focusedStyle under key 1. Only their second argument differs: 0, 51 and 3. screens2
		// lists the same keys in another order with 0x7fb5e3 under -17.
		intProperties = new short[] { -14, -17, -15, 1 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				focusedStyle };
		screens3Style = new Style("screens3", 0, null, null, intProperties,
				objectProperties);

		intProperties = new short[] { -14, -17, -15, 1 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				focusedStyle };
		screens5Style = new Style("screens5", 51, null, null, intProperties,
				objectProperties);

		// myprofilesformlist stores myprofilesformlistfocused under key 1 and a Color under 16.
		bgBackground = new RoundRectBackground(0xf0f0f0, 8, 8);
		intProperties = new short[] { -14, -17, -15, -2, -6, 1, 16, 7, 85 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				new Dimension(1, false), new Dimension(2, false),
				myprofilesformlistfocusedStyle, new Color(0x7fb5e3, false),
				new Integer(0), new Integer(0) };
		myprofilesformlistStyle = new Style("myprofilesformlist", 0,
				bgBackground, null, intProperties, objectProperties);

		bgBorder = new RoundRectBorder(0, 1, 10, 10);
		intProperties = new short[] { -17, -15, 1 };
		objectProperties = new Object[] { new Color(0x384b6b, false),
				new Integer(8), focusedinputtextStyle };
		inputtextfieldStyle = new Style("inputtextfield", 0, null, bgBorder,
				intProperties, objectProperties);

		intProperties = new short[] { 1, -14, -17, -15 };
		objectProperties = new Object[] { focusedStyle,
				new Integer(1), new Color(0x7fb5e3, false),
				new Integer(8) };
		screens2Style = new Style("screens2", 0, null, null, intProperties,
				objectProperties);

		// choicebrowseform stores choicebrowseformfocused under key 1.
		intProperties = new short[] { -14, -17, -15, -2, -6, 1, 7 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				new Dimension(1, false), new Dimension(2, false),
				choicebrowseformfocusedStyle, new Integer(0) };
		choicebrowseformStyle = new Style("choicebrowseform", 2051, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { -14, -17, -15, 1 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				focusedStyle };
		longoperationtextStyle = new Style("longoperationtext", 3, null, null,
				intProperties, objectProperties);

		bgColor = new Color(0x7fb5e3, false);
		bgColor2 = new Color(0, false);
		bgBackground = new BorderedSimpleBackground(bgColor, bgColor2, 1);
		intProperties = new short[] { -2, -3, -17, -15, 1 };
		objectProperties = new Object[] { new Dimension(2, false),
				new Dimension(15, false), new Color(0xffffff, false),
				new Integer(8),
				wallrepertoryupdatefocusedStyle };
		wallrepertoryupdateStyle = new Style("wallrepertoryupdate", 512,
				bgBackground, null, intProperties, objectProperties);

		// Key 244 holds filtertextfieldStyle, which was built at the start of this method.
		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { 85, 244, -2, -6 };
		objectProperties = new Object[] { new Integer(0),
				filtertextfieldStyle, new Dimension(1, false),
				new Dimension(2, false) };
		filterpopupstyleStyle = new Style("filterpopupstyle", 2049, bgBackground,
				null, intProperties, objectProperties);

		// commandactive repeats commandactivefocused's pairs with 0x384b6b instead of 0xff8040
		// under -17, and adds that style under key 1.
		intProperties = new short[] { -14, -17, -15, 1, -2, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false),
				new Integer(16),
				commandactivefocusedStyle, new Dimension(1, false),
				new Dimension(2, false) };
		commandactiveStyle = new Style("commandactive", 0, null, null,
				intProperties, objectProperties);

		bgColor = new Color(0xe8e8e8, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new SimpleBorder(0x808080, 1);
		intProperties = new short[] { -14, -17, -15, -6, 4, 1, 292 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x808080, false), new Integer(0),
				new Dimension(10, false), new Integer(2),
				menuitemfocusedStyle, menuitempressedStyle };
		menuitemStyle = new Style("menuitem", 2051, bgBackground, bgBorder,
				intProperties, objectProperties);

		bgColor = new Color(0xffffff, false);
		bgColor2 = new Color(0, false);
		bgBackground = new BorderedSimpleBackground(bgColor, bgColor2, 1);
		intProperties = new short[] { 1, -2, -3 };
		objectProperties = new Object[] { wallrepertorytextfieldfocusedStyle,
				new Dimension(2, false), new Dimension(10, true) };
		wallrepertorytextfieldStyle = new Style("wallrepertorytextfield", 2049,
				bgBackground, null, intProperties, objectProperties);

		// commandinactive uses the same background, border and key 1 / 292 references as menuitem.
		// It adds -2, uses 16 instead of 0 under -15, and a smaller Dimension under -6.
		bgColor = new Color(0xe8e8e8, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new SimpleBorder(0x808080, 1);
		intProperties = new short[] { -14, -17, -15, -2, -6, 4, 1, 292 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x808080, false),
				new Integer(16),
				new Dimension(1, false), new Dimension(2, false),
				new Integer(2), menuitemfocusedStyle, menuitempressedStyle };
		commandinactiveStyle = new Style("commandinactive", 2051, bgBackground,
				bgBorder, intProperties, objectProperties);

		bgBackground = new RoundRectBackground(0xdde0e5, 8, 8);
		intProperties = new short[] { 116, 2, -17, -2, -3 };
		objectProperties = new Object[] { Style.TRUE, alerttitleStyle,
				new Color(0x6fb200, false), new Dimension(10, true),
				new Dimension(10, true) };
		mailalertStyle = new Style("mailalert", 4147, bgBackground, null,
				intProperties, objectProperties);

		// registrationchoiceitem gets its own RoundRectBorder with the same settings as
		// registrationchoiceitemfocused.
		bgBackground = new RoundRectBackground(0xffffff, 10, 10);
		bgBorder = new RoundRectBorder(0, 1, 10, 10);
		intProperties = new short[] { 1, 32712, -6 };
		objectProperties = new Object[] {
				registrationchoiceitemfocusedStyle,
				new Dimension(2, false), new Dimension(5, false) };
		registrationchoiceitemStyle = new Style("registrationchoiceitem", 2051,
				bgBackground, bgBorder, intProperties, objectProperties);

		// link stores linkfocused under key 1; the two differ in the color under -17.
		intProperties = new short[] { -14, -17, 1 };
		objectProperties = new Object[] { new Integer(4),
				new Color(0xff, false), linkfocusedStyle };
		linkStyle = new Style("link", 0, null, null,
				intProperties, objectProperties);

		// profilesmetformlisticonleft3 to 6 are built from the same keys. Each puts under 191 the
		// same image path as the focused style it stores under key 1: bulle_neutre for 3, checkOk
		// for 4, bulle_non for 5 and bulle_orange for 6.
		intProperties = new short[] { 191, 1, -14, -17, -15, 7, 85, 8, -2, -6 };
		objectProperties = new Object[] {
				"/bulle_neutre.jpg",
				profilesmetformlistfocused3Style, new Integer(1),
				new Color(0x384b6b, false), new Integer(16),
				new Integer(0), new Integer(0),
				new Color(0x384b6b, false), new Dimension(1, false),
				new Dimension(2, false) };
		profilesmetformlisticonleft3Style = new Style(
				"profilesmetformlisticonleft3", 2048, null, null,
				intProperties, objectProperties);

		// wallfield stores wallfieldfocused under key 1 and adds a 0xf0f0f0 background.
		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		bgBorder = new BottomBorder(0x808080, 1);
		intProperties = new short[] { -14, -17, -15, -2, -6, 1, 7, 85 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				new Dimension(1, false), new Dimension(2, false),
				wallfieldfocusedStyle, new Integer(0), new Integer(0) };
		wallfieldStyle = new Style("wallfield", 2049, bgBackground, bgBorder,
				intProperties, objectProperties);

		// inputtext and screenalert1 are built from identical arrays and differ only in the second
		// argument, 16 versus 0. screenalert2 uses "/attention.png" under 190.
		intProperties = new short[] { 190, -14, -17, -15, 1 };
		objectProperties = new Object[] { "/interrogation.png",
				new Integer(1), new Color(0x384b6b, false),
				new Integer(8), focusedStyle };
		inputtextStyle = new Style("inputtext", 16, null, null, intProperties,
				objectProperties);

		// version stores versionfocused under key 1.
		intProperties = new short[] { -6, 1, 32712 };
		objectProperties = new Object[] { new Dimension(2, false),
				versionfocusedStyle, new Dimension(1, false) };
		versionStyle = new Style("version", 3, null, null,
				intProperties, objectProperties);

		// createtext stores focusedStyle under key 1.
		bgBackground = new RoundRectBackground(0xf0f0f0, 8, 8);
		bgBorder = new SimpleBorder(0x808080, 1);
		intProperties = new short[] { 32712, -11, -6, 1, -17, -15 };
		objectProperties = new Object[] { new Dimension(0, false),
				new Dimension(2, false), new Dimension(0, false),
				focusedStyle, new Color(0x384b6b, false), new Integer(8) };
		createtextStyle = new Style("createtext", 6144, bgBackground, bgBorder,
				intProperties, objectProperties);

		// profilesmetformlistmodel stores profilesmetformlistfocused under key 1.
		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { -14, -17, -15, 1, 7, 85, -2, -6 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				profilesmetformlistfocusedStyle, new Integer(0), new Integer(0),
				new Dimension(1, false),
				new Dimension(2, false) };
		profilesmetformlistmodelStyle = new Style("profilesmetformlistmodel", 0,
				bgBackground, null, intProperties, objectProperties);

		intProperties = new short[] { 190, -14, -17, -15, 1 };
		objectProperties = new Object[] { "/interrogation.png",
				new Integer(1), new Color(0x384b6b, false),
				new Integer(8), focusedStyle };
		screenalert1Style = new Style("screenalert1", 0, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 190, -14, -17, -15, 1 };
		objectProperties = new Object[] { "/attention.png",
				new Integer(1), new Color(0x384b6b, false),
				new Integer(8), focusedStyle };
		screenalert2Style = new Style("screenalert2", 0, null, null,
				intProperties, objectProperties);

		// Same pairs as homepage plus homepageStyle under key 389, so homepage has to be built
		// earlier in this method.
		intProperties = new short[] { 389, 1, 32712, -16, -14, -15, -6 };
		objectProperties = new Object[] {
				homepageStyle, focusedmaincommandStyle,
				new Dimension(2, false), new Integer(64),
				new Integer(1),
				new Integer(0), new Dimension(5, false)
		};
		customchoiceitemStyle = new Style("customchoiceitem", 3,
				null, null, intProperties, objectProperties);

		// browserinput stores browserinputfoc under key 1.
		bgBorder = new RoundRectBorder(0x1e5556, 1, 10, 10);
		intProperties = new short[] { 209, -6, 1 };
		objectProperties = new Object[] { Style.FALSE, new Dimension(2, false),
				browserinputfocStyle };
		browserinputStyle = new Style("browserinput", 2049, null, bgBorder,
				intProperties, objectProperties);

		intProperties = new short[] { 209, -10, -8, -14, -17, 1 };
		objectProperties = new Object[] { Style.FALSE, new Dimension(1, false),
				new Dimension(1, false), new Integer(1),
				new Color(0xff, false), browserlinkfocStyle };
		browserlinkStyle = new Style("browserlink", 0, null, null, intProperties,
				objectProperties);

		// longoperationform stores longfocused under key 1.
		bgColor = new Color(0xf0f0f0, false);
		bgBackground = new SimpleBackground(bgColor);
		intProperties = new short[] { -14, -17, -15, -6, 1, 7 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(8),
				new Dimension(2, false), longfocusedStyle, new Integer(4) };
		longoperationformStyle = new Style("longoperationform", 51, bgBackground,
				null, intProperties, objectProperties);

		// activationformitemtext stores focusedinputtext4 under key 1.
		bgBackground = new RoundRectBackground(0xffffff, 10, 10);
		bgBorder = new RoundRectBorder(0x808080, 1, 10, 10);
		intProperties = new short[] { -14, -17, -15, 132, 1, 383 };
		objectProperties = new Object[] { new Integer(1),
				new Color(0x384b6b, false), new Integer(16),
				Style.TRUE, focusedinputtext4Style, Style.TRUE };
		activationformitemtextStyle = new Style("activationformitemtext", 6144,
				bgBackground, bgBorder, intProperties, objectProperties);

		// homepage3 stores focusedmaincommand3 under key 1.
		intProperties = new short[] { 32712, -6, -16, -14, -15, 1, 37 };
		objectProperties = new Object[] { new Dimension(15, false),
				new Dimension(5, false), new Integer(64),
				new Integer(1),
				new Integer(0), focusedmaincommand3Style,
				Style.TRUE };
		homepage3Style = new Style("homepage3", 3,
				null, null, intProperties, objectProperties);

		intProperties = new short[] { 191, 1, -14, -17, -15, 7, 85, 8, -2, -6 };
		objectProperties = new Object[] {"/checkOk.png",
				profilesmetformlistfocused4Style, new Integer(1),
				new Color(0x384b6b, false), new Integer(16),
				new Integer(0), new Integer(0),
				new Color(0x384b6b, false), new Dimension(1, false),
				new Dimension(2, false) };
		profilesmetformlisticonleft4Style = new Style(
				"profilesmetformlisticonleft4", 2048, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 191, 1, -14, -17, -15, 7, 85, 8, -2, -6 };
		objectProperties = new Object[] {"/bulle_non.jpg",
				profilesmetformlistfocused5Style, new Integer(1),
				new Color(0x384b6b, false), new Integer(16),
				new Integer(0), new Integer(0),
				new Color(0x384b6b, false), new Dimension(1, false),
				new Dimension(2, false) };
		profilesmetformlisticonleft5Style = new Style(
				"profilesmetformlisticonleft5", 2048, null, null,
				intProperties, objectProperties);

		intProperties = new short[] { 191, 1, -14, -17, -15, 7, 85, 8, -2, -6 };
		objectProperties = new Object[] {"/bulle_orange.jpg", 
				profilesmetformlistfocused6Style, new Integer(1),
				new Color(0x384b6b, false), new Integer(16),
				new Integer(0), new Integer(0),
				new Color(0x384b6b, false), new Dimension(1, false),
				new Dimension(2, false) };
		profilesmetformlisticonleft6Style = new Style(
				"profilesmetformlisticonleft6", 2048, null, null,
				intProperties, objectProperties);

		// backuppreviouspage stores focusedmaincommand2 under key 1.
		intProperties = new short[] { 32712, 1, 37 };
		objectProperties = new Object[] { new Dimension(2, false),
				focusedmaincommand2Style, Style.TRUE };
		backuppreviouspageStyle = new Style("backuppreviouspage", 3, null, null,
				intProperties, objectProperties);

		// key, keyshift, keydelete, keyclear, keyabc and key123 are six distinct Style objects
		// built from identical arrays, each with its own SimpleBorder. Key 292 holds
		// keypressedStyle and key 1 holds keyfocusedStyle, both from initStyles0.
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 388, 292, 1, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0, false), new Integer(16), new Integer(51),
				keypressedStyle, keyfocusedStyle, new Dimension(15, true),
				new Dimension(15, true) };
		keyStyle = new Style("key", 51, null,
				bgBorder, intProperties, objectProperties);

		// keyspace has no 388 entry, uses 45 as its second Dimension, and points to the keyspace
		// pressed and focused styles under 292 and 1.
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 292, 1, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0, false), new Integer(16), keyspacepressedStyle,
				keyspacefocusedStyle, new Dimension(15, true),
				new Dimension(45, true) };
		keyspaceStyle = new Style("keyspace", 51, null,
				bgBorder, intProperties, objectProperties);

		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 388, 292, 1, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0, false), new Integer(16), new Integer(51),
				keypressedStyle, keyfocusedStyle, new Dimension(15, true),
				new Dimension(15, true) };
		keyshiftStyle = new Style("keyshift", 51, null,
				bgBorder, intProperties, objectProperties);

		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 388, 292, 1, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0, false), new Integer(16), new Integer(51),
				keypressedStyle, keyfocusedStyle, new Dimension(15, true),
				new Dimension(15, true) };
		keydeleteStyle = new Style("keydelete", 51, null,
				bgBorder, intProperties, objectProperties);

		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 388, 292, 1, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0, false), new Integer(16), new Integer(51),
				keypressedStyle, keyfocusedStyle, new Dimension(15, true),
				new Dimension(15, true) };
		keyclearStyle = new Style("keyclear", 51, null,
				bgBorder, intProperties, objectProperties);

		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 388, 292, 1, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0, false), new Integer(16), new Integer(51),
				keypressedStyle, keyfocusedStyle, new Dimension(15, true),
				new Dimension(15, true) };
		keyabcStyle = new Style("keyabc", 51, null,
				bgBorder, intProperties, objectProperties);

		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, -17, -15, 388, 292, 1, 144, 58 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Color(0, false), new Integer(16), new Integer(51),
				keypressedStyle, keyfocusedStyle, new Dimension(15, true),
				new Dimension(15, true) };
		key123Style = new Style("key123", 51, null,
				bgBorder, intProperties, objectProperties);

		// keyrow stores keyrowfocused under key 1 and holds its own HorizontalContainerView.
		intProperties = new short[] { 39, -6, 1 };
		objectProperties = new Object[] { new HorizontalContainerView(),
				new Dimension(0, false), keyrowfocusedStyle };
		keyrowStyle = new Style("keyrow", 3, null, null,
				intProperties, objectProperties);

		// keyboardviewsubmit stores keyboardviewsubmitfocused under key 1 and
		// keyboardviewsubmitpressed under 292.
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, 144, 58, 388, 1, 292 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Dimension(15, true), new Dimension(15, true),
				new Integer(51), keyboardviewsubmitfocusedStyle,
				keyboardviewsubmitpressedStyle };
		keyboardviewsubmitStyle = new Style("keyboardviewsubmit", 48, null,
				bgBorder, intProperties, objectProperties);

		// keyboardviewdisplay stores keyboardviewdisplayfocused under key 1.
		bgBorder = new SimpleBorder(0x000000, 1);
		intProperties = new short[] { 32712, 388, 369, 412, 1 };
		objectProperties = new Object[] { new Dimension(1, true),
				new Integer(49), new Integer(1), new Integer(1),
				keyboardviewdisplayfocusedStyle };
		keyboardviewdisplayStyle = new Style("keyboardviewdisplay", 2096, null,
				bgBorder, intProperties, objectProperties);

		// avatarstyle stores menufocusedavatar under key 1.
		intProperties = new short[] { 85, 1 };
		objectProperties = new Object[] { new Integer(0),menufocusedavatarStyle };
		avatarstyleStyle = new Style("avatarstyle", 3, null, null, intProperties, objectProperties);

		// Registers the styles by name. defaultStyle goes in under "default", so
		// getStyle("default") finds it; labelStyle gets no entry of its own. These keys are the
		// bare names that getStyle(Screen) and the last fallback of getStyle(Item) look up.
		stylesByName.put("walltext", walltextStyle);
		stylesByName.put("otherscreentop", otherscreentopStyle);
		stylesByName.put("activationform", activationformStyle);
		stylesByName.put("inputform", inputformStyle);
		stylesByName.put("wallscreen", wallscreenStyle);
		stylesByName.put("mainscreensn", mainscreensnStyle);
		stylesByName.put("browsertextitalic", browsertextitalicStyle);
		stylesByName.put("screens4", screens4Style);
		stylesByName.put("leftcommand", leftcommandStyle);
		stylesByName.put("gaugeanimationsmsbackup", gaugeanimationsmsbackupStyle);
		stylesByName.put("browseroptionitem", browseroptionitemStyle);
		stylesByName.put("empty", emptyStyle);
		stylesByName.put("transferscomplete", transferscompleteStyle);
		stylesByName.put("gaugeanimationsmsrestore", gaugeanimationsmsrestoreStyle);
		stylesByName.put("mainscreen", mainscreenStyle);
		stylesByName.put("aboutformtext", aboutformtextStyle);
		stylesByName.put("menu", menuStyle);
		stylesByName.put("browsertext", browsertextStyle);
		stylesByName.put("browserchoicegroupexclusive", browserchoicegroupexclusiveStyle);
		stylesByName.put("gaugeanimationrestore", gaugeanimationrestoreStyle);
		stylesByName.put("helpstyletext", helpstyletextStyle);
		stylesByName.put("browserradio", browserradioStyle);
		stylesByName.put("default", defaultStyle);
		stylesByName.put("browsertextcode", browsertextcodeStyle);
		stylesByName.put("browserchoicegroupmultiple", browserchoicegroupmultipleStyle);
		stylesByName.put("screens", screensStyle);
		stylesByName.put("gaugestyle", gaugestyleStyle);
		stylesByName.put("otherscreenlayout", otherscreenlayoutStyle);
		stylesByName.put("myiconitem", myiconitemStyle);
		stylesByName.put("browsertextbolditalic", browsertextbolditalicStyle);
		stylesByName.put("gaugeanimationbackup", gaugeanimationbackupStyle);
		stylesByName.put("browsertextbold", browsertextboldStyle);
		stylesByName.put("date", dateStyle);
		stylesByName.put("browseroption", browseroptionStyle);
		stylesByName.put("title", titleStyle);
		stylesByName.put("backupexplain", backupexplainStyle);
		stylesByName.put("scrollbar", scrollbarStyle);
		stylesByName.put("browser", browserStyle);
		stylesByName.put("aboutlink", aboutlinkStyle);
		stylesByName.put("backupmenu", backupmenuStyle);
		stylesByName.put("rssdescriptionalert", rssdescriptionalertStyle);
		stylesByName.put("messageboxstyle", messageboxstyleStyle);
		stylesByName.put("browsescreen", browsescreenStyle);
		stylesByName.put("mainscreen3", mainscreen3Style);
		stylesByName.put("mainscreen2", mainscreen2Style);
		stylesByName.put("textloginmenu", textloginmenuStyle);
		stylesByName.put("gaugestyle2", gaugestyle2Style);
		stylesByName.put("rightcommand", rightcommandStyle);
		stylesByName.put("otherscreen", otherscreenStyle);
		stylesByName.put("subtitle", subtitleStyle);
		stylesByName.put("browsercheckbox", browsercheckboxStyle);
		stylesByName.put("keydimension", keydimensionStyle);
		stylesByName.put("keyspacedimension", keyspacedimensionStyle);
		stylesByName.put("keyblank", keyblankStyle);
		stylesByName.put("keyboard", keyboardStyle);
		stylesByName.put("keyboardview", keyboardviewStyle);
		stylesByName.put("keyboardviewheader", keyboardviewheaderStyle);
		stylesByName.put("smallleft", smallleftStyle);
		stylesByName.put("formlistitem", formlistitemStyle);
		stylesByName.put("myprofilesformlistitem", myprofilesformlistitemStyle);
		stylesByName.put("preferencesformlistitem", preferencesformlistitemStyle);
		stylesByName.put("longfocused", longfocusedStyle);
		stylesByName.put("alerttitle", alerttitleStyle);
		stylesByName.put("focused", focusedStyle);
		stylesByName.put("aboutheaderfocused", aboutheaderfocusedStyle);
		stylesByName.put("keypressed", keypressedStyle);
		stylesByName.put("keyfocused", keyfocusedStyle);
		stylesByName.put("keyspacepressed", keyspacepressedStyle);
		stylesByName.put("keyspacefocused", keyspacefocusedStyle);
		stylesByName.put("keyrowfocused", keyrowfocusedStyle);
		stylesByName.put("keyboardviewsubmitfocused", keyboardviewsubmitfocusedStyle);
		stylesByName.put("keyboardviewsubmitpressed", keyboardviewsubmitpressedStyle);
		stylesByName.put("keyboardviewdisplayfocused", keyboardviewdisplayfocusedStyle);
		stylesByName.put("menuitemfocused", menuitemfocusedStyle);
		stylesByName.put("menuitempressed", menuitempressedStyle);
		stylesByName.put("menufocusedavatar", menufocusedavatarStyle);
		stylesByName.put("focusedinputtext", focusedinputtextStyle);
		stylesByName.put("focusedinputtext2", focusedinputtext2Style);
		stylesByName.put("profilesmetformlistfocused5", profilesmetformlistfocused5Style);
		stylesByName.put("focusedinputtext4", focusedinputtext4Style);
		stylesByName.put("profilesmetformlistfocused6", profilesmetformlistfocused6Style);
		stylesByName.put("profilesmetformlistfocused", profilesmetformlistfocusedStyle);
		stylesByName.put("profilesmetformlistfocused3", profilesmetformlistfocused3Style);
		stylesByName.put("profilesmetformlistfocused4", profilesmetformlistfocused4Style);
		stylesByName.put("myprofilesformlistfocused", myprofilesformlistfocusedStyle);
		stylesByName.put("wallfieldfocused", wallfieldfocusedStyle);
		stylesByName.put("wallrepertoryupdatefocused", wallrepertoryupdatefocusedStyle);
		stylesByName.put("linkfocused", linkfocusedStyle);
		stylesByName.put("browserinputfoc", browserinputfocStyle);
		stylesByName.put("wallrepertorytextfieldfocused", wallrepertorytextfieldfocusedStyle);
		stylesByName.put("registrationchoiceitemfocused", registrationchoiceitemfocusedStyle);
		stylesByName.put("commandactivefocused", commandactivefocusedStyle);
		stylesByName.put("focusedmaincommand3", focusedmaincommand3Style);
		stylesByName.put("filtertextfieldfocused", filtertextfieldfocusedStyle);
		stylesByName.put("browserlinkfoc", browserlinkfocStyle);
		stylesByName.put("choicebrowseformfocused", choicebrowseformfocusedStyle);
		stylesByName.put("focusedmaincommand2", focusedmaincommand2Style);
		stylesByName.put("focusedmaincommand", focusedmaincommandStyle);
		stylesByName.put("browserchoicegrouppopupfocused", browserchoicegrouppopupfocusedStyle);
		stylesByName.put("versionfocused", versionfocusedStyle);
		stylesByName.put("filtertextfield", filtertextfieldStyle);
		stylesByName.put("homepage", homepageStyle);
		stylesByName.put("profilesmetformlisticonleft", profilesmetformlisticonleftStyle);
		stylesByName.put("aboutheader", aboutheaderStyle);
		stylesByName.put("fadeout", fadeoutStyle);
		stylesByName.put("mailalerterror", mailalerterrorStyle);
		stylesByName.put("inputtextfieldlogin", inputtextfieldloginStyle);
		stylesByName.put("browserchoicegrouppopup", browserchoicegrouppopupStyle);
		stylesByName.put("screens3", screens3Style);
		stylesByName.put("screens5", screens5Style);
		stylesByName.put("myprofilesformlist", myprofilesformlistStyle);
		stylesByName.put("inputtextfield", inputtextfieldStyle);
		stylesByName.put("screens2", screens2Style);
		stylesByName.put("choicebrowseform", choicebrowseformStyle);
		stylesByName.put("longoperationtext", longoperationtextStyle);
		stylesByName.put("wallrepertoryupdate", wallrepertoryupdateStyle);
		stylesByName.put("filterpopupstyle", filterpopupstyleStyle);
		stylesByName.put("commandactive", commandactiveStyle);
		stylesByName.put("menuitem", menuitemStyle);
		stylesByName.put("wallrepertorytextfield", wallrepertorytextfieldStyle);
		stylesByName.put("commandinactive", commandinactiveStyle);
		stylesByName.put("mailalert", mailalertStyle);
		stylesByName.put("registrationchoiceitem", registrationchoiceitemStyle);
		stylesByName.put("link", linkStyle);
		stylesByName.put("profilesmetformlisticonleft3", profilesmetformlisticonleft3Style);
		stylesByName.put("wallfield", wallfieldStyle);
		stylesByName.put("inputtext", inputtextStyle);
		stylesByName.put("version", versionStyle);
		stylesByName.put("createtext", createtextStyle);
		stylesByName.put("profilesmetformlistmodel", profilesmetformlistmodelStyle);
		stylesByName.put("screenalert1", screenalert1Style);
		stylesByName.put("screenalert2", screenalert2Style);
		stylesByName.put("customchoiceitem", customchoiceitemStyle);
		stylesByName.put("browserinput", browserinputStyle);
		stylesByName.put("browserlink", browserlinkStyle);
		stylesByName.put("longoperationform", longoperationformStyle);
		stylesByName.put("activationformitemtext", activationformitemtextStyle);
		stylesByName.put("homepage3", homepage3Style);
		stylesByName.put("profilesmetformlisticonleft4", profilesmetformlisticonleft4Style);
		stylesByName.put("profilesmetformlisticonleft5", profilesmetformlisticonleft5Style);
		stylesByName.put("profilesmetformlisticonleft6", profilesmetformlisticonleft6Style);
		stylesByName.put("backuppreviouspage", backuppreviouspageStyle);
		stylesByName.put("key", keyStyle);
		stylesByName.put("keyspace", keyspaceStyle);
		stylesByName.put("keyshift", keyshiftStyle);
		stylesByName.put("keydelete", keydeleteStyle);
		stylesByName.put("keyclear", keyclearStyle);
		stylesByName.put("keyabc", keyabcStyle);
		stylesByName.put("key123", key123Style);
		stylesByName.put("keyrow", keyrowStyle);
		stylesByName.put("keyboardviewsubmit", keyboardviewsubmitStyle);
		stylesByName.put("keyboardviewdisplay", keyboardviewdisplayStyle);
		stylesByName.put("avatarstyle", avatarstyleStyle);
		// These keys were already put above with the same style fields. Hashtable.put replaces
		// each entry's value with the same object, so this block leaves the table's contents
		// unchanged.
		stylesByName.put("keydimension", keydimensionStyle);
		stylesByName.put("keyspacedimension", keyspacedimensionStyle);
		stylesByName.put("key", keyStyle);
		stylesByName.put("keyspace", keyspaceStyle);
		stylesByName.put("keyshift", keyshiftStyle);
		stylesByName.put("keydelete", keydeleteStyle);
		stylesByName.put("keyclear", keyclearStyle);
		stylesByName.put("keyabc", keyabcStyle);
		stylesByName.put("key123", key123Style);
		stylesByName.put("keyblank", keyblankStyle);
		stylesByName.put("keyrow", keyrowStyle);
		stylesByName.put("keyboard", keyboardStyle);
		stylesByName.put("keyboardview", keyboardviewStyle);
		stylesByName.put("keyboardviewheader", keyboardviewheaderStyle);
		stylesByName.put("keyboardviewsubmit", keyboardviewsubmitStyle);
		stylesByName.put("keyboardviewdisplay", keyboardviewdisplayStyle);
		stylesByName.put("smallleft", smallleftStyle);
		stylesByName.put("avatarstyle", avatarstyleStyle);
		stylesByName.put("formlistitem", formlistitemStyle);
		stylesByName.put("myprofilesformlistitem", myprofilesformlistitemStyle);
		stylesByName.put("preferencesformlistitem", preferencesformlistitemStyle);
	}

	/**
	 * Loads the specified image.
	 * 
	 * @param url
	 *            The url to the image, starts with a "/", e.g.
	 *            "/phoneicon.png".
	 * @param parent
	 *            not used
	 * @param cache
	 *            Whether the image should be stored in a cache. When the image
	 *            is stored in a cache, it can be retrieved directly for each
	 *            use. The cache can be cleared with releaseResources().
	 * @return the corresponding image
	 * @throws IOException
	 *             when the image was not found.
	 */
	public static Image getImage(String url, Object parent, boolean cache)
			throws IOException {
		// A cached image is returned first, even when cache is false; only a miss goes on to load.
		Image image;
		// The cache table may still be null, because it is created only on the first load that
		// asks for caching.
		if (imagesByName != null) {
			image = (Image) imagesByName.get(url);
			if (image != null) {
				return image;
			}
		}
		// Any IOException from this load propagates to the caller before the cache is touched, so
		// a failed url is not stored.
		image = Image.createImage(url);
		// With cache false, the loaded image is returned without being stored, so the next call
		// for the same url loads it again.
		if (cache) {
			if (imagesByName == null) {
				imagesByName = new Hashtable();
			}
			// Keyed by the exact url string, so "/a.png" and "a.png" would become separate
			// entries.
			imagesByName.put(url, image);
		}
		return image;
	}

	/**
	 * Retrieves the specified style, trying the lower-case name when the
	 * name itself is not found.
	 * 
	 * @param name
	 *            the name of the style, e.g. focused
	 * @return the corresponding style or null if none was found
	 */
	public static Style getStyle(String name) {
		// Exact lookup first. A null name makes Hashtable.get throw NullPointerException.
		Style style = (Style) stylesByName.get(name);
		if (style == null) {
			// Falls back to the lower-case form. For example, "Focused" misses the first lookup
			// and then finds the "focused" entry. Combined keys cached by getStyle(Item) can be
			// found here as well, since they live in the same table.
			style = (Style) stylesByName.get(name.toLowerCase());
		}
		return style;
	}

	/**
	 * Retrieves a map with all styles.
	 * 
	 * @return a map containing all styles, with their name as the key
	 */
	public static Hashtable getStyles() {
		// Returns the live table, not a copy. Entries a caller adds or removes change what each
		// getStyle overload sees, and the table also holds the combined keys cached by
		// getStyle(Item).
		return stylesByName;
	}

	/**
	 * Retrieves the style for the specified item.
	 * 
	 * @param item
	 *            the item.
	 * @return the style that is appropriate for this item. Never returns
	 *         null.
	 */
	public static Style getStyle(Item item) {
		String fullStyleName;
		Style result;
		Screen screen;

		// An item not attached to a screen gets defaultStyle at once, with no lookup and no
		// caching.
		screen = item.screen;
		if (screen == null) {
			return defaultStyle;
		}
		// If either selector is null, StringBuffer.append and string concatenation insert the text
		// "null", so a combined key becomes, for example, "null>link".
		String itemCssSelector = item.cssSelector;
		String screenCssSelector = screen.cssSelector;
		result = null;
		// try to find the accurate style for this item:
		StringBuffer buffer = new StringBuffer();
		// Each combined key begins with the screen selector.
		buffer.append(screenCssSelector);

		// For a top-level item this tries "screen>item", then "screen item". Example: screen
		// "mainscreen" and item "link" give "mainscreen>link", then "mainscreen link". If both
		// miss, the shared fallback below finds the registered "link" style.
		if (item.parent == null) {
			buffer.append('>').append(itemCssSelector);
			fullStyleName = buffer.toString();
			// A hit on the full key returns at once; that key is already in the table, so there is
			// nothing to cache.
			result = (Style) stylesByName.get(fullStyleName);
			if (result != null) {
				return result;
			}
			String name = screenCssSelector + ' ' + itemCssSelector;
			result = (Style) stylesByName.get(name);
		} else if (item.parent.parent == null) {
			// Item nested one level (its parent has no parent): up to five keys are tried, from
			// most to least specific.
			Item parent = item.parent;
			String parentCssSelector = parent.cssSelector;
			// A parent without a selector gets one from createCssSelector. The value is used only
			// for the lookups here, because this method does not store it on the parent.
			if (parentCssSelector == null) {
				parentCssSelector = parent.createCssSelector();
			}
			// Full key "screen>parent>item", for example "wallscreen>container>link".
			buffer.append('>').append(parentCssSelector).append('>')
					.append(itemCssSelector);
			fullStyleName = buffer.toString();
			result = (Style) stylesByName.get(fullStyleName);
			if (result != null) {
				return result;
			}
			// Then, in order: "screen item", "screen*item" with no spaces around the star,
			// "parent>item" and "parent item". The first non-null result wins.
			String name = screenCssSelector + ' ' + itemCssSelector;
			result = (Style) stylesByName.get(name);
			if (result == null) {
				name = screenCssSelector + "*" + itemCssSelector;
				result = (Style) stylesByName.get(name);
				if (result == null) {
					name = parentCssSelector + '>' + itemCssSelector;
					result = (Style) stylesByName.get(name);
					if (result == null) {
						name = parentCssSelector + ' ' + itemCssSelector;
						result = (Style) stylesByName.get(name);
					}
				}
			}
		} else {
			// Deeper nesting skips the combined keys. With fullStyleName null, nothing is cached
			// and only the item's own selector or defaultStyle can be the result.
			fullStyleName = null;
		}
		// Shared fallback for the first two branches too: the item's bare selector, then
		// defaultStyle. The result is therefore not null as long as defaultStyle is set.
		if (result == null) {
			// A null item selector skips the bare lookup, because Hashtable.get(null) would throw
			// NullPointerException.
			if (itemCssSelector != null) {
				result = (Style) stylesByName.get(itemCssSelector);
			}
			if (result == null) {
				result = defaultStyle;
			}
		}
		// cache the resolved style under the full selector
		if ((fullStyleName != null) && (result != null)) {
			// Stores the outcome under the full combined key, even when it came from the bare
			// selector or from defaultStyle. The next call for the same screen, parent and item
			// chain is then answered by the first lookup. These added keys stay in the table, are
			// visited by releaseResources and appear in getStyles.
			stylesByName.put(fullStyleName, result);
		}

		return result;
	}

	/**
	 * Retrieves the style for the specified Screen
	 * 
	 * @param screen
	 *            the screen
	 * @return style the style
	 */
	public static Style getStyle(Screen screen) {
		// Looks up only the screen's own selector; combined keys play no part. A null cssSelector
		// makes Hashtable.get throw NullPointerException, and a null screen fails on the field
		// read.
		Style result = (Style) stylesByName.get(screen.cssSelector);
		// An unknown selector falls back to defaultStyle, so the result is not null while
		// defaultStyle is set.
		if (result == null) {
			result = defaultStyle;
		}
		return result;
	}

	public static void showNotify() {
	}

	/**
	 * Clears the image cache and releases the resources of all styles.
	 */
	public static void releaseResources() {
		// Empties the image cache but keeps the table, so later cached loads reuse it and images
		// are loaded again on their next getImage call.
		if (imagesByName != null) {
			imagesByName.clear();
		}
		// Walks the table's values, not its keys. A style reachable under several keys, such as
		// one cached by getStyle(Item) under a combined selector, has releaseResources called once
		// per key.
		Enumeration styles = stylesByName.elements();
		while (styles.hasMoreElements()) {
			Style style = (Style) styles.nextElement();
			// The styles remain registered in the table after this call.
			style.releaseResources();
		}
	}

	/**
	 * @return the default and the focused style
	 */
	public static Style[] getDynamicStyles() {
		// Builds a new two-element array on each call, defaultStyle first and focusedStyle second.
		// Changing the array does not affect later calls, but the Style objects in it are the
		// shared ones.
		return new Style[] { defaultStyle, focusedStyle };
	}
}
