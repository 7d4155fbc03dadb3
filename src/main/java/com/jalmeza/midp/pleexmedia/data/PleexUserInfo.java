/*
 * Holds the user's account and device profile: ids, phone number, country, credentials, software
 * version, phone details, campaign and address-book reminder. Setters raise a dirty flag when they
 * change stored data, and clearDirtyFlag resets it. read accepts several older binary layouts,
 * discarding fields no longer kept, and write always produces the newest one.
 * writeContactInfoMessage renders the profile, or a short password request, as tag text. backup
 * and Rollback save and restore the phone number and country code.
 */
package com.jalmeza.midp.pleexmedia.data;

import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.io.Externalizable;
import de.belrovo.polish.io.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class PleexUserInfo implements Externalizable
{
	private final static String	EMPTY	= "";
	/**
	 * The stored version code is RMS_VERSION with the RMS_MASK bit set, which lets read tell
	 * versioned records from the oldest ones that begin directly with the pleex id.
	 */
	private static final int	RMS_VERSION					= 6;
	private static final int	RMS_MASK					= 0x800000;
	private static final int	RMS_VERSION_CODE			= RMS_MASK | RMS_VERSION;

	/**
	 * Ids start at -1; writeContactInfoMessage tests pleexId == -1 to decide whether the login
	 * marker may be sent.
	 */
	private int					pleexId						= -1;
	private int					partnerId					= -1;
	/**
	 * Neither read nor write touches this flag; only setters, Rollback and
	 * resetAddressbookReminder set it, and only clearDirtyFlag clears it.
	 */
	private boolean				dirty						= false;
	private String				phoneNumber					= EMPTY;
	private String				password					= EMPTY;
	private String				secret						= EMPTY;
	private String				countryCode					= EMPTY;
	private String				countryCodeBackup			= EMPTY;
	private String				phoneNumberBackup			= EMPTY;
	private float				softwareVersion				= 0;
	private String				phoneId						= EMPTY;
	/**
	 * Not written by write; read sets it to true once a record has loaded completely.
	 */
	private transient boolean	ready						= false;
	private String				phoneBrand					= EMPTY;
	private String				phoneModel					= EMPTY;
	private int					campaignId					= -1;
	private Calendar			addressbookReminder;
	private boolean				sendPasswordMessage			= false;
	private boolean				contactUpdateSent			= false;
	private boolean				loginMode					= false;


	public PleexUserInfo()
	{
		super();
	}


	/**
	 * These id setters mark the object dirty even when the value is unchanged, unlike the string
	 * setters below.
	 */
	public void setPartnerId(final int partnerId)
	{
		this.partnerId = partnerId;
		dirty = true;
	}


	public void setCampaignId(final int campaignId)
	{
		this.campaignId = campaignId;
		dirty = true;
	}


	public void setPleexId(final int pleexId)
	{
		this.pleexId = pleexId;
		dirty = true;
	}


	public int getPleexId()
	{
		return pleexId;
	}


	public int getPartnerId()
	{
		return partnerId;
	}


	public boolean isDirty()
	{
		return dirty;
	}


	public void clearDirtyFlag()
	{
		dirty = false;
	}


	/**
	 * Field positions depend on the decoded version, so every older field must be consumed in
	 * order even when it is discarded.
	 */
	@Override
	public void read(final DataInputStream in) throws IOException
	{
		int version = in.readInt();
		// records without the mask bit start directly with the pleex id (version 0)
		if( ( version & RMS_MASK ) != RMS_MASK )
		{
			pleexId = version;
			version = 0;
		}
		else
		{
			// A code above the current one makes read return at once, leaving every field at its
			// default and ready false.
			if( version > RMS_VERSION_CODE ) return;
			version &= ~RMS_MASK;
			pleexId = in.readInt();
		}
		// Ids are stored as shorts: -1 round-trips unchanged, but values outside the short range
		// come back truncated.
		partnerId = in.readShort();
		// fields of older versions are read and discarded
		if( version < 5 ) in.readUTF();
		if( version < 6 ) in.readUTF();
		phoneNumber = in.readUTF();
		if( version < 5 ) in.readUTF();
		// Before version 5 the country code was one byte, with -1 meaning none. Other values are
		// read unsigned, so byte 33 gives "33" and byte -2 gives "254".
		if( version < 5 )
		{
			final byte cCode = in.readByte();
			if( cCode != -1 ) countryCode = Integer.toString( cCode & 0xFF );
		}
		else countryCode = in.readUTF();
		if( version < 5 ) in.readUTF();
		if( version >= 2 )
		{
			password = in.readUTF();
			secret = in.readUTF();
			if( version < 5 ) in.readByte();
			if( version < 5 ) in.readByte();
			if( version < 5 ) in.readByte();
		}
		// Version-0 records carry no software version, so a fixed 0.82 is used instead.
		if( version >= 1 ) softwareVersion = in.readFloat();
		else softwareVersion = 0.82f;
		if( version >= 2 ) phoneId = in.readUTF();
		// Version 3 introduced phone details, campaign and reminder. For older records the
		// campaign comes from PleexMediaTools and the reminder is reset to now, which also marks
		// the object dirty.
		if( version >= 3 )
		{
			if( version < 5 ) in.readBoolean();
			if( version < 6 ) in.readBoolean();
			phoneBrand = in.readUTF();
			phoneModel = in.readUTF();
			campaignId = in.readShort();
			addressbookReminder = (Calendar) Serializer.deserialize(in);
		}
		else
		{
			campaignId = PleexMediaTools.getCampaignId();
			resetAddressbookReminder();
		}
		if( version >= 4 ) contactUpdateSent = in.readBoolean();
		ready = true;
	}


	@Override
	public void write(final DataOutputStream out) throws IOException
	{
		// Writes the version-6 layout in the same order as read's version >= 6 path; changing
		// either side alone corrupts stored records.
		out.writeInt(RMS_VERSION_CODE);
		out.writeInt(pleexId);
		out.writeShort(partnerId);
		out.writeUTF(phoneNumber);
		out.writeUTF(countryCode);
		out.writeUTF(password);
		out.writeUTF(secret);
		out.writeFloat(softwareVersion);
		out.writeUTF(phoneId);
		out.writeUTF(phoneBrand);
		out.writeUTF(phoneModel);
		out.writeShort(campaignId);
		Serializer.serialize(addressbookReminder, out);
		out.writeBoolean(contactUpdateSent);
	}


	/**
	 * Sets the user's phone number if it is not null and differs from the current one.
	 */
	public void setUserPhoneNumber(final String userPhone)
	{
		// Null is ignored, and an equal value leaves dirty unchanged, so repeated calls with the
		// same number cost no save.
		if( userPhone == null ) return;
		if( !userPhone.equals(phoneNumber) )
		{
			phoneNumber = userPhone;
			dirty = true;
		}
	}


	public String getUserPhoneNumber()
	{
		return phoneNumber;
	}


	public void setUserPassword(final String password)
	{
		if( password == null ) return;
		if( !password.equals(this.password) )
		{
			this.password = password;
			dirty = true;
		}
	}


	public String getUserPassword()
	{
		return password;
	}


	public void setUserSecret(final String secret)
	{
		if( secret == null ) return;
		if( !secret.equals(this.secret) )
		{
			this.secret = secret;
			dirty = true;
		}
	}


	public String getUserSecret()
	{
		return secret;
	}


	public void setCountryCode(final String country)
	{
		if( country == null ) return;
		if( !country.equals(countryCode) )
		{
			countryCode = country;
			dirty = true;
		}
	}


	public String getCountryCode()
	{
		return countryCode;
	}


	/**
	 * Exact float comparison; any differing value, however close, marks the object dirty.
	 */
	public void setSoftwareVersion(final float version)
	{
		if( version != softwareVersion )
		{
			softwareVersion = version;
			dirty = true;
		}
	}


	public float getSoftwareVersion()
	{
		return softwareVersion;
	}


	public void setPhoneId(final String phoneId)
	{
		if( !this.phoneId.equals(phoneId) )
		{
			this.phoneId = phoneId;
			dirty = true;
		}
	}


	public String getPhoneId()
	{
		return phoneId;
	}


	/**
	 * Produces one CI element. Normally it holds the credentials and device profile. When a
	 * password message was requested, it holds only the phone number and an MPW marker.
	 */
	public void writeContactInfoMessage(final OutputStream os) throws IOException
	{
		final String encoding = EncodingUtils.getEncoding();
		if( !sendPasswordMessage )
		{
			os.write("<CI v=\"5\">".getBytes(encoding)); // <CI v="version">
			// The login marker is added only when no pleex id has been assigned yet and login mode
			// was switched on.
			if( ( pleexId == -1 ) && loginMode == true ) os.write("<LO/>".getBytes(encoding));
			os.write("<PW>".getBytes(encoding)); // <PW>
			os.write(password.getBytes(encoding));
			os.write("</PW>".getBytes(encoding)); // </PW>
			os.write("<N>".getBytes(encoding)); // <N>
			os.write(phoneNumber.getBytes(encoding));
			os.write("</N>".getBytes(encoding)); // </N>
			os.write("<C>".getBytes(encoding)); // <C>
			os.write(countryCode.getBytes(encoding));
			os.write("</C>".getBytes(encoding)); // </C>
			os.write("<PV>".getBytes(encoding)); // <PV>
			os.write(Float.toString(softwareVersion).getBytes());
			os.write("</PV>".getBytes(encoding)); // </PV>
			os.write("<PB>".getBytes(encoding)); // <PB>
			os.write(phoneBrand.getBytes(encoding));
			os.write("</PB>".getBytes(encoding)); // </PB>
			os.write("<PM>".getBytes(encoding)); // <PM>
			os.write(phoneModel.getBytes(encoding));
			os.write("</PM>".getBytes(encoding)); // </PM>
			os.write("<PA>".getBytes(encoding)); // <PA>
			os.write(Integer.toString(partnerId).getBytes());
			os.write("</PA>".getBytes(encoding)); // </PA>
			os.write("<CA>".getBytes(encoding)); // <CA>
			os.write(Integer.toString(campaignId).getBytes());
			os.write("</CA>".getBytes(encoding)); // </CA>
			os.write("</CI>".getBytes(encoding)); // </CI>
		}
		else
		{
			os.write("<CI v=\"5\">".getBytes(encoding)); // <CI v="version">
			os.write("<N>".getBytes(encoding)); // <N>
			os.write(phoneNumber.getBytes(encoding));
			os.write("</N>".getBytes(encoding)); // </N>
			os.write("<MPW/>".getBytes(encoding)); // <MPW/>
			os.write("</CI>".getBytes(encoding)); // </CI>
			// The request is one-shot: after one short message, later calls send the full profile
			// again until setSendPasswordMessage(true) is called.
			sendPasswordMessage = false;
		}
	}


	public boolean isReady()
	{
		return ready;
	}


	public void setReady(final boolean isready)
	{
		ready = isready;
	}


	public Calendar getAddressbookReminder()
	{
		return addressbookReminder;
	}


	/**
	 * Sets the reminder to the current time and marks the object dirty so the new time gets
	 * persisted.
	 */
	public void resetAddressbookReminder()
	{
		addressbookReminder = Calendar.getInstance();
		dirty = true;
	}


	/**
	 * @return the phoneBrand
	 */
	public String getPhoneBrand()
	{
		return phoneBrand;
	}


	/**
	 * @param phoneBrand the phoneBrand to set
	 */
	public void setPhoneBrand(final String phoneBrand)
	{
		this.phoneBrand = phoneBrand;
		dirty = true;
	}


	/**
	 * @return the phoneModel
	 */
	public String getPhoneModel()
	{
		return phoneModel;
	}


	/**
	 * @param phoneModel the phoneModel to set
	 */
	public void setPhoneModel(final String phoneModel)
	{
		this.phoneModel = phoneModel;
		dirty = true;
	}


	public void setSendPasswordMessage(final boolean sendPasswordMessage)
	{
		this.sendPasswordMessage = sendPasswordMessage;
	}


	public boolean contactUpdateSent()
	{
		return contactUpdateSent;
	}


	public void setContactUpdateSent(final boolean contactUpdateSent)
	{
		// Marks dirty only on a real change.
		if( this.contactUpdateSent != contactUpdateSent )
		{
			this.contactUpdateSent = contactUpdateSent;
			dirty = true;
		}
	}


	/**
	 * Saves the phone number and the country code so that Rollback() can restore them.
	 */
	public void backup()
	{
		countryCodeBackup = countryCode;
		phoneNumberBackup = phoneNumber;
	}


	/**
	 * Restores the values saved by backup() and marks dirty. If backup() was never called, both
	 * fields revert to their initial values.
	 */
	public void Rollback()
	{
		phoneNumber = phoneNumberBackup;
		countryCode = countryCodeBackup;
		dirty = true;
	}


	/**
	 * Only read by writeContactInfoMessage, and not persisted by write.
	 */
	public void setLoginMode(final boolean loginMode)
	{
		this.loginMode = loginMode;
	}
}
