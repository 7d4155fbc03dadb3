package com.jalmeza.midp.pleexmedia;

import android.content.Intent;

import com.jalmeza.midp.pleexmedia.communication.wanmessage.PleexosWanMessage;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.VersionWanMessage;
import com.jalmeza.midp.pleexmedia.data.PleexUserInfo;
import com.jalmeza.midp.pleexmedia.data.Pleexos;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.errorhandler.ErrorManager;
import com.jalmeza.midp.toolkit.wan.PleexData;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Display;

import java.io.IOException;
import java.util.Calendar;

/**
 * The Pleex Media MIDlet: sets up the tools, the stored profile and the WAN layer once, then
 * shows the first screen (activation for a user with no Pleex id, else the home screen).
 */
public class PleexMedia extends PleexMIDlet {

	/** The running MIDlet */
	public static PleexMedia midletInstance;

	/** User data of a data SMS received on the Pleex port, waiting to be processed */
	public static byte[] sms;

	/** Whether this is the first launch of the application */
	private boolean firstTimeLaunched;

	/** PleexData.open() may run only once, while startApp() runs again after each pause */
	private boolean started = false;

	private MessageReceiver messageReceiver;

	protected void startApp() {
		midletInstance = this;
		PleexMediaTools pmt = PleexMediaTools.getPleexMediaTools();
		if (!started) {
			started = true;
			MidletBridge bridge = _getMidletBridge();
			bridge.startActivity(new Intent(bridge, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));

			pmt.setParent(this);
			pmt.setDisplay(Display.getDisplay(this));
			pmt.displayManager = new DisplayManager(pmt.getDisplay());
			pmt.allocateProfilesData();
			pmt.openRMS();
			ErrorManager.registerErrorHandler(new ErrorDisplay());

			ProfilesData profilesData = pmt.getProfilesData();
			PleexUserInfo userInfo = profilesData.getUserInfo();
			try {
				firstTimeLaunched = profilesData.firstApplicationLaunch();
			} catch (IOException e) {
				firstTimeLaunched = true;
			}
			if (firstTimeLaunched) {
				userInfo.setPartnerId(PleexMediaTools.getPartnerId());
				userInfo.setCampaignId(PleexMediaTools.getCampaignId());
				userInfo.setSoftwareVersion(PleexMediaTools.getPleexMediaVersion());
				userInfo.setPhoneBrand(PleexMediaTools.getPhoneBrand());
				userInfo.setPhoneModel(PleexMediaTools.getPhoneModel());
				profilesData.save();
			}
			// Points: a stored total that fails its checksum is reset; a new month (or year) starts a new month of
			// points; an upgrade earns its points and is recorded.
			if (!profilesData.getPleexos().checkPleexosValidity()) {
				profilesData.resetPleexos();
			}
			Pleexos pleexos = profilesData.getPleexos();
			Calendar now = Calendar.getInstance();
			if (now.get(Calendar.MONTH) + 1 != pleexos.getMonth() || now.get(Calendar.YEAR) != pleexos.getYear()) {
				pleexos.setYear(now.get(Calendar.YEAR));
				pleexos.setMonthBegin(now.get(Calendar.MONTH) + 1);
			}
			if (userInfo.getSoftwareVersion() < PleexMediaTools.getPleexMediaVersion()) {
				pleexos.softwareUpdated();
				userInfo.setSoftwareVersion(PleexMediaTools.getPleexMediaVersion());
			}

			PleexData.open(profilesData.getPleexId(), userInfo.getUserSecret(), PleexMediaTools.getPleexDataUrl(),
					PleexMediaTools.getPhoneBrand(), PleexMediaTools.getPhoneModel());
			messageReceiver = new MessageReceiver();
			// Background requests: the activation ping until the server has taken it, the points not yet sent.
			try {
				if (!profilesData.isPingToServerDone()) {
					new VersionWanMessage(true).send();
				}
				if (pleexos.mayCollectPleexos()) {
					new PleexosWanMessage(false).send();
				}
			} catch (IOException e) {
			}

			Class first = (profilesData.getPleexId() == -1) ? ActivationForm.class : MainForm.class;
			Intent intent = new Intent(bridge, first);
			// The home screen asks whether to resume the transfers kept from the last run.
			if (first == MainForm.class && PleexData.getFileTransferManager().getTransfersCount() > 0) {
				intent.putExtra("com.jalmeza.midp.pleexmedia.MainForm.resume", true);
			}
			bridge.startActivity(intent);
		}
		if (sms != null && pmt.getProfilesData().getPleexId() != -1) {
			byte[] content = sms;
			sms = null;
			MessageReceiver.processSMS(new String(content));
		}
	}

	protected void pauseApp() {
		PleexMediaTools.getPleexMediaTools().closeRMS();
	}

	protected void destroyApp(boolean unconditional) {
		if (started) {
			started = false;
			PleexMediaTools.getPleexMediaTools().closeRMS();
			PleexData.close();
			messageReceiver.closeMessageConnection();
		}
	}

	/**
	 * Ends the application
	 */
	public void quit(boolean unconditional) {
		destroyApp(unconditional);
		notifyDestroyed();
	}

	public void setFirstTimeLaunched(boolean firstTimeLaunched) {
		this.firstTimeLaunched = firstTimeLaunched;
	}
}
