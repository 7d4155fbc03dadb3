package com.jalmeza.midp.pleexmedia.communication.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalmeza.midp.pleexmedia.PleexMedia;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;

/**
 * Intent receiver for incoming SMS
 * 
 * 
 */
public class AndroidSmsIntentReceiver extends BroadcastReceiver {
	
	byte pdus[][] = null;
	
	/**
	 * Launches the application for an incoming backup SMS
	 */
	private void triggerAppLaunch(Context context) {
		Log.i("PleexMedia", "Launching automatic contacts backup");
		
		Intent i = new Intent("com.jalmeza.midp.pleexmedia.SMS_BACKUP_RECEIVED");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(new Intent(i));
	}
	
	private void getPDUs(Intent intent) {
		Bundle bundle = intent.getExtras();
		try {
			Object[] pdusObjects = (Object[]) bundle.get("pdus");
			pdus = new byte[pdusObjects.length][];
			
			for ( int i = 0; i < pdusObjects.length; i++ ) {
				pdus[i] = (byte[]) pdusObjects[i];
			}
			
		} catch ( Exception e ) {
			Log.e("PleexMedia", "AndroidSmsIntentReceiver.getPDUs fail", e);
		}
		
	}
	
	/**
	 * You should we warned that this code does not fully comply with the SMS PDU standard.
	 * 
	 * <p>
	 * It only search for the part we need. So it can break easily.
	 * </p>
	 * 
	 * @param pdu
	 * @return destination port
	 */
	private int getDestinationPort(byte pdu[]) {
		int destinationPort = 0;
		int i = 0;
		
		// Get the length of the SMSC
		i += 1 + (pdu[i] & 0xFF);
		
		// Check if message is a SMS-DELIVER (case 2) and has user data header (case 3)
		if ( (pdu[i] & 0x43) == 0x40 ) {
			
			// Origin address (MSISDN)
			i++;
			i += ((pdu[i] & 0xFF)+1)/2 + 3;
			
			// Check the data coding scheme for 8 bits data
			if ( (pdu[i] & 0x04) == 0x04 ) {
				i += 9;
				
				boolean done = false;
				// Search the user data header for the destination port element
				for ( int c = i+(pdu[i] & 0xFF); i < c && !done ; ) {
					i++;
					byte udhIei = pdu[i];
					
					i++;
					int udhIeiL = pdu[i] & 0xFF;
					
					// IEI 5 = application port addressing, 16 bits
					done = udhIei == 5;
					i++;
					
					if ( done ) {
						destinationPort = ((((short)pdu[i])<<8)&0xFF00) | (pdu[i+1]&0xFF);
					}
					
					i += udhIeiL;
				}
				
				if ( done ) {
					Log.i("PleexMedia", "AndroidSmsIntentReceiver.getDestinationPort: destination port=" + destinationPort);
				} else {
					Log.i("PleexMedia", "AndroidSmsIntentReceiver.getDestinationPort: no destination port found.");
				}
			} else {
				Log.i("PleexMedia", "AndroidSmsIntentReceiver.getDestinationPort: not a 8 bits data SMS.");
			}
		} else {
			Log.i("PleexMedia", "AndroidSmsIntentReceiver.getDestinationPort: not a SMS-DELIVER type SMS with user data header.");
		}
		return destinationPort;
	}
	
	/**
	 * You should we warned that this code does not fully comply with the SMS PDU standard.
	 * 
	 * <p>
	 * It only search for the part we need. So it can break easily.
	 * </p>
	 * 
	 * @param pdu
	 * @return the user data
	 */
	private byte[] getUserData(byte pdu[]) {
		
		byte[] userData = null;
		int i=0;
		
		if ( pdu == null || pdu.length == 0 ) {
			return null;
		}
		
		// Get the length of the SMSC
		i += 1 + (pdu[i] & 0xFF);
		
		// Check if message is a SMS-DELIVER (case 2) and has user data header (case 3)
		if ( i + 1 < pdu.length && (pdu[i] & 0x43) == 0x40 ) {
			
			// Origin address (MSISDN)
			i++;
			i += ((pdu[i] & 0xFF)+1)/2 + 3;
			
			// Check the data coding scheme for 8 bits data
			if ( i < pdu.length && (pdu[i] & 0x04) == 0x04 ) {
				i += 8;
				
				if ( i + 1 < pdu.length ) {
					int udhil = pdu[i++] & 0xFF;
					int udhl = pdu[i++] & 0xFF;
					i += udhl;
					int dataLength = udhil-udhl-1;
					if ( dataLength >= 0 ) {
						userData = new byte[dataLength];
						for ( int k = 0; k < dataLength && i < pdu.length; k++,i++ ) {
							userData[k] = pdu[i];
						}
					}
				}
			}
		}
		
		return userData;
	}
	
	/**
	 * Search for an automatic back up SMS in the list of incoming SMS
	 * 
	 * @return index automatic back-up SMS in pdus. -1 if not found
	 */
	private int SearchAnAutomaticBackupSms( ) {
		int i = 0;
		boolean found = false;
		int destinationPort = 0;
		
		try {
			destinationPort = Integer.parseInt(PleexMediaTools.PLEEXCENTER_SMS_PORT);
		} catch ( NumberFormatException ex ) {
			Log.e("PleexMedia", "PleexMediaTools.PLEEXCENTER_SMS_PORT not a integer as expected.", ex);
		}
		
		try {
			while ( i < pdus.length && !found ) {
				found = getDestinationPort(pdus[i]) == destinationPort;
				i++;
			}
		} catch ( Exception e ) {
			Log.e("PleexMedia", "AndroidSmsIntentReceiver.SearchAnAutomaticBackupSms fail", e);
		}
		
		if ( !found ) {
			Log.i("PleexMedia", "AndroidSmsIntentReceiver.SearchAnAutomaticBackupSms: no backup sms found.");
		} else {
			i--;
		}
		
		return found ? i : -1;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ( intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED") ) {
			getPDUs(intent);
			int backupIndex = SearchAnAutomaticBackupSms();
			if ( backupIndex >= 0 ) {
				PleexMedia.sms = getUserData(pdus[backupIndex]);
				triggerAppLaunch(context);
			}
		}
	}
	
}
