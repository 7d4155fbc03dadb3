/*
 * Tracks one month's reward activity: counters for each kind of event plus a running point total,
 * and whether any backup, restore or file-upload statistics exist. Each recording method bumps its
 * counter and adds the points it is given to totalPleexos. The state has two outputs: write/read
 * store it as versioned binary for Externalizable persistence, and collectPleexosDetails renders
 * it as a tag-based text fragment. shouldSendToServer decides whether that fragment is worth
 * producing.
 */
package com.jalmeza.midp.pleexmedia.data;

import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MonthlyPleexos implements Externalizable
{
	/**
	 * write always stamps MY_VERSION, and read branches on these thresholds, so adding a field
	 * means raising MY_VERSION and adding a matching guarded read step.
	 */
	private static final int	VERSION_WITH_ABRESTORE_FILEUPLOAD	= 21;
	private static final int	VERSION_WITH_STATS_DIRTY			= 22;
	private static final int	MY_VERSION							= VERSION_WITH_STATS_DIRTY;

	/**
	 * These are text fragments joined by collectPleexosDetails: each counter tag opens with v="
	 * and is closed by endTag right after the number.
	 */
	private static final String	tagFinal						= "</P>";
	private static final String	tagFileUploaded					= "<FU v=\"";
	private static final String	tagContactRestored				= "<CR v=\"";
	private static final String	tagAddressBookRestoredCount		= "<ARC v=\"";
	private static final String	tagAddressBookRestored			= "<AR v=\"";
	private static final String	tagRegistrationPoints			= "<CC v=\"";
	private static final String	tagAddressbookBackedUPCount		= "<ABC v=\"";
	private static final String	tagAddressbookBackedUP			= "<AB v=\"";
	private static final String	tagContactUploaded				= "<CU v=\"";
	private static final String	tagSoftwareUpdate				= "<SU v=\"";
	private static final String	tagSmsPub						= "<SP v=\"";
	private static final String	tagInviteFriends				= "<IV v=\"";
	private static final String	tagProfileMatch					= "<MA v=\"";
	private static final String	tagProfilesSent					= "<PS v=\"";
	private static final String	tagProfilesReceived				= "<PR v=\"";
	private static final String	tagPleexMediaMet				= "<PM v=\"";
	private static final String	simpleEndTag					= "\">";
	private static final String	endTag							= "\"/>";
	private static final String	tagTotalPleexos					= "\" t=\"";
	private static final String	tagYear							= "\" y=\"";
	private static final String	tagMonth						= "<P m=\"";

	private int					year;
	private int					month;
	private int					numberPleexMediaMet;
	private int					numberProfilesReceived;
	private int					numberProfilesSent;
	private int					numberProfilesMatch;
	private int					numberInviteFriends;
	private int					numberSmsPubSent;
	private int					numberSoftwareUpdate;
	private int					addressbookBackupActionCount;
	private int					addressBookBackedUpCount;
	private int					contactUploaded;
	private int					registrationPoints;
	/**
	 * Sum of the points passed to every recording method; it is kept apart from the counters, so
	 * it can grow without any counter changing (see runningTime).
	 */
	private int					totalPleexos;
	/**
	 * Set only by the backup, restore and file-upload methods and by read; it lets
	 * shouldSendToServer report a month whose point total is still zero.
	 */
	private boolean				statsAvailable	= false;
	private int					numberFileUpload;
	private int					addressbookRestoreActionCount;
	private int					addressBookRestoredCount;
	private int					contactRestored;

	/**
	 * To call only for EXTERNALIZABLE use
	 */
	public MonthlyPleexos()
	{
	}


	/**
	 * Counters and total start at zero; the month and year are stored as given, with no range
	 * check.
	 */
	public MonthlyPleexos(final int month, final int year)
	{
		this.month = month;
		this.year = year;
	}


	/**
	 * Writes one P element with month, year and total as attributes, then a child element per
	 * non-zero counter, then the closing tag. Example: month 3, total 40, one PleexMedia met gives
	 * <P m="3" y="..." t="40"><PM v="1"/></P>. Tag text is encoded with
	 * EncodingUtils.getEncoding(); the digits are written with the no-argument getBytes.
	 */
	public void collectPleexosDetails(final OutputStream dout) throws IOException
	{
		final String encoding = EncodingUtils.getEncoding();
		dout.write(MonthlyPleexos.tagMonth.getBytes(encoding));
		dout.write(Integer.toString(month).getBytes());
		dout.write(MonthlyPleexos.tagYear.getBytes(encoding));
		dout.write(Integer.toString(year).getBytes());
		dout.write(MonthlyPleexos.tagTotalPleexos.getBytes(encoding));
		dout.write(Integer.toString(totalPleexos).getBytes());
		dout.write(MonthlyPleexos.simpleEndTag.getBytes(encoding));

		// Counters at zero or below are left out of the output entirely, so the order of checks
		// below only fixes the order of the children that do appear.
		if( numberPleexMediaMet > 0 )
		{
			dout.write(MonthlyPleexos.tagPleexMediaMet.getBytes(encoding));
			dout.write(Integer.toString(numberPleexMediaMet).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( numberProfilesReceived > 0 )
		{
			dout.write(MonthlyPleexos.tagProfilesReceived.getBytes(encoding));
			dout.write(Integer.toString(numberProfilesReceived).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( numberProfilesSent > 0 )
		{
			dout.write(MonthlyPleexos.tagProfilesSent.getBytes(encoding));
			dout.write(Integer.toString(numberProfilesSent).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( numberProfilesMatch > 0 )
		{
			dout.write(MonthlyPleexos.tagProfileMatch.getBytes(encoding));
			dout.write(Integer.toString(numberProfilesMatch).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( numberInviteFriends > 0 )
		{
			dout.write(MonthlyPleexos.tagInviteFriends.getBytes(encoding));
			dout.write(Integer.toString(numberInviteFriends).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( numberSmsPubSent > 0 )
		{
			dout.write(MonthlyPleexos.tagSmsPub.getBytes(encoding));
			dout.write(Integer.toString(numberSmsPubSent).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( numberSoftwareUpdate > 0 )
		{
			dout.write(MonthlyPleexos.tagSoftwareUpdate.getBytes(encoding));
			dout.write(Integer.toString(numberSoftwareUpdate).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( contactUploaded > 0 )
		{
			dout.write(MonthlyPleexos.tagContactUploaded.getBytes(encoding));
			dout.write(Integer.toString(contactUploaded).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( addressbookBackupActionCount > 0 )
		{
			dout.write(MonthlyPleexos.tagAddressbookBackedUP.getBytes(encoding));
			dout.write(Integer.toString(addressbookBackupActionCount).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( addressBookBackedUpCount > 0 )
		{
			dout.write(MonthlyPleexos.tagAddressbookBackedUPCount.getBytes(encoding));
			dout.write(Integer.toString(addressBookBackedUpCount).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( registrationPoints > 0 )
		{
			dout.write(MonthlyPleexos.tagRegistrationPoints.getBytes(encoding));
			dout.write(Integer.toString(registrationPoints).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		// The AR tag carries the number of restore actions and ARC the number of address books
		// restored; AB and ABC split the backup figures the same way.
		if( addressbookRestoreActionCount > 0 )
		{
			dout.write(MonthlyPleexos.tagAddressBookRestored.getBytes(encoding));
			dout.write(Integer.toString(addressbookRestoreActionCount).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( addressBookRestoredCount > 0 )
		{
			dout.write(MonthlyPleexos.tagAddressBookRestoredCount.getBytes(encoding));
			dout.write(Integer.toString(addressBookRestoredCount).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( contactRestored > 0 )
		{
			dout.write(MonthlyPleexos.tagContactRestored.getBytes(encoding));
			dout.write(Integer.toString(contactRestored).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		if( numberFileUpload > 0 )
		{
			dout.write(MonthlyPleexos.tagFileUploaded.getBytes(encoding));
			dout.write(Integer.toString(numberFileUpload).getBytes());
			dout.write(MonthlyPleexos.endTag.getBytes(encoding));
		}

		dout.write(MonthlyPleexos.tagFinal.getBytes(encoding));
	}


	@Override
	public void read(final DataInputStream in) throws IOException
	{
		// The first int is either a version number or, in the oldest layout, the month itself; the
		// threshold 15 separates the two cases.
		final int version = in.readInt();
		if( version > 15 )
		{
			year = in.readInt();
			month = in.readInt();
			numberPleexMediaMet = in.readInt();
			numberProfilesReceived = in.readInt();
			numberProfilesSent = in.readInt();
			numberProfilesMatch = in.readInt();
			numberInviteFriends = in.readInt();
			// Records older than version 21 hold one more int at this position, which is read and
			// dropped so the following fields line up.
			if( version < VERSION_WITH_ABRESTORE_FILEUPLOAD ) in.readInt();
			numberSmsPubSent = in.readInt();
			numberSoftwareUpdate = in.readInt();
			addressbookBackupActionCount = in.readInt();
			contactUploaded = in.readInt();
			registrationPoints = in.readInt();
			totalPleexos = in.readInt();
			// Version 21 adds the three file-upload and restore fields; version 22 adds the stats
			// flag and the two address-book counts. Older records leave these at their defaults.
			if( version >= VERSION_WITH_ABRESTORE_FILEUPLOAD )
			{
				numberFileUpload = in.readInt();
				addressbookRestoreActionCount = in.readInt();
				contactRestored = in.readInt();
				if( version >= VERSION_WITH_STATS_DIRTY )
				{
					statsAvailable = in.readBoolean();
					addressBookBackedUpCount = in.readInt();
					addressBookRestoredCount = in.readInt();
				}
			}
		}
		else
		{
			// Legacy layout: the int already read is the month, and two unused ints are skipped at
			// fixed positions; the fields it lacks keep their defaults.
			month = version;
			numberInviteFriends = in.readInt();
			in.readInt();
			numberPleexMediaMet = in.readInt();
			numberProfilesMatch = in.readInt();
			numberProfilesReceived = in.readInt();
			numberProfilesSent = in.readInt();
			numberSmsPubSent = in.readInt();
			in.readInt();
			totalPleexos = in.readInt();
			year = in.readInt();
		}
	}


	@Override
	public void write(final DataOutputStream out) throws IOException
	{
		// Always writes the version-22 layout in the same order as the version >= 22 path of read,
		// so changing the order here breaks loading of stored records.
		out.writeInt(MY_VERSION);
		out.writeInt(year);
		out.writeInt(month);
		out.writeInt(numberPleexMediaMet);
		out.writeInt(numberProfilesReceived);
		out.writeInt(numberProfilesSent);
		out.writeInt(numberProfilesMatch);
		out.writeInt(numberInviteFriends);
		out.writeInt(numberSmsPubSent);
		out.writeInt(numberSoftwareUpdate);
		out.writeInt(addressbookBackupActionCount);
		out.writeInt(contactUploaded);
		out.writeInt(registrationPoints);
		out.writeInt(totalPleexos);
		out.writeInt(numberFileUpload);
		out.writeInt(addressbookRestoreActionCount);
		out.writeInt(contactRestored);
		out.writeBoolean(statsAvailable);
		out.writeInt(addressBookBackedUpCount);
		out.writeInt(addressBookRestoredCount);
	}


	/**
	 * Unlike the other recorders, this replaces the stored value instead of adding to it, yet
	 * still adds to the total. Calling it with 10 then 5 leaves registrationPoints at 5 and raises
	 * totalPleexos by 15.
	 */
	public void addRegistrationPoints(final int registrationPoints)
	{
		this.registrationPoints = registrationPoints;
		totalPleexos += registrationPoints;
	}


	/**
	 * Same pattern as the methods below: one event increments its counter by one, and the points
	 * argument, whatever its sign, goes into the total.
	 */
	public void pleexMediaMet(final int pleexMediaMetPoints)
	{
		numberPleexMediaMet++;
		totalPleexos += pleexMediaMetPoints;
	}


	public void profilesReceived(final int profilesReceivedPoints)
	{
		numberProfilesReceived++;
		totalPleexos += profilesReceivedPoints;
	}


	public void profilesSent(final int profilesSentPoints)
	{
		numberProfilesSent++;
		totalPleexos += profilesSentPoints;
	}


	public void profilesMatch(final int profilesMatchPoints)
	{
		numberProfilesMatch++;
		totalPleexos += profilesMatchPoints;
	}


	public void inviteFriends(final int inviteFriendsPoints)
	{
		numberInviteFriends++;
		totalPleexos += inviteFriendsPoints;
	}


	public void smsPubSent(final int smsPubPoints)
	{
		numberSmsPubSent++;
		totalPleexos += smsPubPoints;
	}


	/**
	 * Adds points only; no counter records running time, so it shows up solely in the t attribute.
	 */
	public void runningTime(final int pleexos)
	{
		totalPleexos += pleexos;
	}


	public void softwareUpdated(final int updatePoints)
	{
		numberSoftwareUpdate++;
		totalPleexos += updatePoints;
	}


	/**
	 * Contact and address-book counts grow by the given amounts, while the action counter grows by
	 * one per call. Two calls uploading 3 and 5 contacts from one book each give contactUploaded
	 * 8, action count 2 and book count 2.
	 */
	public void addressbookUploaded(final int numberContactUploaded, final int numberAddressBooksUploaded, final int credit)
	{
		contactUploaded += numberContactUploaded;
		addressbookBackupActionCount++;
		addressBookBackedUpCount += numberAddressBooksUploaded;
		totalPleexos += credit;
		statsAvailable = true;
	}


	public void addressbookRestored(final int numberContactRestored, final int numberAddressBooksRestored, final int credit)
	{
		contactRestored += numberContactRestored;
		addressbookRestoreActionCount++;
		addressBookRestoredCount += numberAddressBooksRestored;
		totalPleexos += credit;
		statsAvailable = true;
	}


	public void fileUploaded(final int fileUploadPoints)
	{
		numberFileUpload++;
		totalPleexos += fileUploadPoints;
		statsAvailable = true;
	}


	public int getTotalPleexos()
	{
		return totalPleexos;
	}


	/**
	 * True when points were earned or when statistics were recorded. A month whose only activity
	 * carried zero or negative credit is therefore still reported once statsAvailable is set.
	 */
	public boolean shouldSendToServer()
	{
		return ( totalPleexos > 0 ) || statsAvailable;
	}


	public int getMonth()
	{
		return month;
	}


	public void setMonth(final int month)
	{
		this.month = month;
	}


	public int getYear()
	{
		return year;
	}


	public void setYear(final int year)
	{
		this.year = year;
	}
}
