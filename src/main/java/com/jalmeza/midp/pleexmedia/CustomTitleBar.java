/*
 * A title bar item that plays a rolling sprite animation while a file transfer runs. All of its
 * state is static: the first bar built is the one registered as the transfer listener, and each
 * state change repaints every bar on a shown screen. Paint draws and advances the sprite, then
 * requests another repaint, which loops until the transfer stops. Each bar is 23 pixels high and
 * as wide as the last reported screen width.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.toolkit.wan.FileGroup;
import com.jalmeza.midp.toolkit.wan.FileTransfer;
import com.jalmeza.midp.toolkit.wan.FileTransferListener;
import com.jalmeza.midp.toolkit.wan.PleexData;

import de.belrovo.polish.android.lcdui.Graphics;
import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.CustomItem;
import de.belrovo.polish.ui.SpriteItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.game.Sprite;

import java.io.IOException;
import java.util.Vector;

public class CustomTitleBar extends CustomItem implements FileTransferListener {
	/**
	 * Set by the first constructor; addListenerToCustomTitlebar passes null if no bar exists yet.
	 */
	private static CustomTitleBar customTitleBar;

	private static Sprite sprite;

	private static SpriteItem spriteItem;

	/**
	 * Width of one frame: the strip image holds four frames side by side.
	 */
	private static int spriteWidth;
	
	private static boolean fileTransferRunning = false;

	/**
	 * Last state handled; repeated notifications of the same state are dropped against it.
	 */
	private static byte fileTransferState = 0;

	/**
	 * Shared monitor for the bar list and the transfer state, used by both constructors and
	 * listener callbacks.
	 */
	private static final Boolean lock = new Boolean(true);
	
	private static boolean firstTitleBar = true;
	
	/**
	 * Every bar created is kept here for repaintShownTitleBars to repaint; none is ever removed.
	 */
	private static final Vector titleBars = new Vector();
	
	/**
	 * Defaults until onScreenSizeChanged reports real values; only the width feeds the size
	 * methods.
	 */
	private static int screenWidth = 320;
	
	private static int screenHeight = 480;

	public CustomTitleBar(Style style) {
		super(null, style);
		synchronized (lock) {
			if (firstTitleBar) {
				customTitleBar = this;
				firstTitleBar = false;
			}
			titleBars.addElement(this);
		}
	}

	public void paint( Graphics g, int w, int h ) {
		// While no transfer runs, the bar paints nothing.
		if(fileTransferRunning) {
			if(spriteItem == null) {
				createSprite();
			}
			
			// Any failure here, including a spriteItem still null after createSprite failed, is
			// ignored, and that frame is skipped.
			try {
				spriteItem.paint(g, w, h);
				spriteItem.animate();
				// Scheduling the next paint keeps the animation moving for as long as
				// fileTransferRunning stays true.
				super.repaint();
			} catch (Throwable th) {
			}
		}
	}
	
	public static void addListenerToCustomTitlebar(){
		PleexData.getFileTransferManager().addListener(customTitleBar);
	}

	public void fileTransferStateChanged(FileTransfer ft, byte state) {	
		synchronized (lock) {
			// E.g. a stream of PROGRESS events repaints only once.
			if(state == fileTransferState) {
				return;
			}
			// SESSION_OPENED starts the rolling animation, PROGRESS keeps the current one
			switch (state) {
				case FileTransfer.SESSION_OPENED:
					fileTransferRunning = true;
					createSprite();
					break;
				case FileTransfer.PROGRESS:
					break;
				// Any state other than SESSION_OPENED or PROGRESS stops the animation; the sprite
				// is kept for the next session.
				default:
					fileTransferRunning = false;
					break;
			}	
			fileTransferState = state;
			repaintShownTitleBars();
		}
	}

	public void accountStatusChanged(String status, boolean beep) {
	}
	
	public void operationBlocked(String reason) {
		
	}

	public void fileTransferStateChanged(byte state) {
	}
	
	private synchronized void createSprite() {
		// Builds the sprite only once; on failure spriteItem stays null and the next paint tries
		// again.
		if(spriteItem == null) {
			try {
				Image rolling = Image.createImage("/backup_rolling.png");
				// E.g. a 160-pixel-wide strip gives four frames of 40 pixels each.
				spriteWidth = rolling.getWidth() / 4;
				int spriteHeight = rolling.getHeight();
				sprite = new Sprite(rolling, spriteWidth, spriteHeight);
				spriteItem = new SpriteItem(null, sprite, 100, 1, true);
			} catch (IOException ioe) {
			} catch (IllegalArgumentException iae) {
			} catch (Throwable th) {
			}
		}
	}
	
	public static void repaintShownTitleBars() {
		synchronized (lock) {
			for(int i = 0; i < titleBars.size(); i++) {
				CustomTitleBar theBar = (CustomTitleBar)titleBars.elementAt(i);
				// Bars on hidden screens are skipped.
				if(theBar.getScreen().isShown()) {
					theBar.repaint();
				}
			}
		}
	}
	
	public void onScreenSizeChanged(int aScreenWidth, int aScreenHeight) {
		// Static, so the new size applies to every bar.
		screenWidth = aScreenWidth;
		screenHeight = aScreenHeight;
		super.onScreenSizeChanged(aScreenWidth, aScreenHeight);
	}
	
	public static CustomTitleBar getCustomTitleBar() {
		return customTitleBar;
	}

	protected int getMinContentHeight() {
		return 23;
	}

	protected int getMinContentWidth() {
		return screenWidth;
	}

	protected int getPrefContentHeight(int availableWidth) {
		return 23;
	}

	protected int getPrefContentWidth(int availableWidth) {
		return screenWidth;
	}
	
	public void fileGroupTransferComplete(FileGroup fileGroup) {}

	public void operationBlocked(String message, String url) {}
}
