/*
 * Streams the device's contact lists to an output stream as an XML-like request document, in
 * batches of at most mpi contacts per call, so that a large address book is sent over several
 * calls. exportAddressBooks writes one batch and records where it stopped in pimIndex,
 * nextItemIndex and exportMore. It keeps the open ContactList and its item enumeration between
 * calls. After a batch is accepted, exportMore() is called to grow the batch size; after a
 * failure, retry() shrinks it, rewinds to the snapshot taken at the start of the last call via
 * rollback(), and resends through abWan. The batch size, growth factor and success count are
 * static: they are loaded from record stores when the class loads and written back by save() when
 * flagged dirty. setAbWan must be called before any contact is exported, because each exported
 * contact updates abWan's count.
 */
package com.jalmeza.midp.pleexmedia.pim;

import android.util.Log;

import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.AddressBookWanMessage;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.android.pim.Contact;
import de.belrovo.polish.android.pim.ContactList;
import de.belrovo.polish.android.pim.PIM;
import de.belrovo.polish.android.pim.PIMException;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.android.rms.RecordStoreNotFoundException;
import de.belrovo.polish.io.RmsStorage;
import de.belrovo.polish.util.TextUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class AddressbookExporter {
	/**
	 * Starting value of both correction and damping; a correction below 1 shrinks mpi on the next
	 * adjustment and a value above 1 grows it.
	 */
	private static final float maxCorrection = 0.5f;

	/**
	 * Default batch size when nothing is stored, and the first value of lastMax.
	 */
	private static final int maxMpi = 100;

	/**
	 * First value of lastMin; retry() also lowers lastMin only while lastMin is at least this
	 * value.
	 */
	private static final int minMpi = 10;

	/**
	 * Record store names under which mpi, correction and the success count persist across runs.
	 */
	private static final String mpiRmsName = "mpi";
	private static final String correctionRmsName = "correction";
	private static final String nbCSSRmsName = "nbCSS";

	/**
	 * Number of leading bytes of each binary value that are checked for base64 characters.
	 */
	private static final int FILE_MAGIC_LENGTH = 20;
	private static final String LOG_TAG = "com.maegli.midp.pleexmedia.pim.AddressbookExporter";

	private static final String encoding = EncodingUtils.getEncoding();
	private static final RmsStorage storage = new RmsStorage();

	/**
	 * Maximum number of contacts written by one exportAddressBooks call, shared by all instances.
	 */
	private static int mpi;
	/**
	 * Set once at class load to maxCorrection and not changed afterwards in this class.
	 */
	private static float damping;
	private static float correction;

	/**
	 * Batches accepted since the last retry; more than 30 makes the next retry reset correction to
	 * 0.5.
	 */
	private static int nbConsecutiveSuccessfullSending;

	/**
	 * Flags that tell save() which of the static values changed and must be written back.
	 */
	private boolean dirtyMPI;
	private boolean dirtyCorrection;
	private boolean dirtynbCSS;

	/**
	 * The batch size last known to fail (lastMax) and to succeed (lastMin); growth stays below
	 * lastMax and shrinking stays at or above lastMin.
	 */
	private int lastMax;
	private int lastMin;

	static {
		// Runs once per class load, so every exporter instance starts from the stored, previously
		// adapted values.
		mpi = getMPI();

		damping = maxCorrection;
		correction = getCorrection();

		nbConsecutiveSuccessfullSending = getnbCSS();
	}

	/**
	 * True when the last call stopped at the mpi limit with contacts still left in the open list.
	 */
	private boolean exportMore = false;

	/**
	 * False means the next call continues the already open list and enumeration instead of opening
	 * pimNames[pimIndex] again.
	 */
	private boolean openPimList = true;
	/**
	 * Position in the current list where the next batch starts; it is sent as the cpi attribute.
	 */
	private int nextItemIndex = 0;
	private int pimIndex = 0;

	private Enumeration currentAddressbookItems;

	private int exportedAddressBookCount = 0;
	private int exportedContactTotalCount = 0;
	private ContactList addressbook = null;
	private String pimNames[] = null;

	private AddressBookWanMessage abWan = null;

	/**
	 * Maps a category name to its position in the list's getCategories() result, used to write the
	 * C tags of each contact.
	 */
	private final Hashtable categoryMap = new Hashtable();
	/**
	 * Maps an extended field id to its ExtendedFieldLabel; it is written as FL tags after the
	 * contacts of each list part.
	 */
	private final Hashtable extendedFieldsMap = new Hashtable();

	private boolean uidSupported = false;
	private String categories[] = null;

	/**
	 * Snapshot of the progress fields, taken at the start of each export call so that rollback()
	 * can rewind a failed batch.
	 */
	private int storedPimIndex = 0;
	private int storedCurrentPIMListItemIndex = 0;
	private int currentPIMListItemIndex = 0;

	private int storedExportedAddressBookCount;
	private int storedExportedContactTotalCount;
	private int storedNextItemIndex;
	private boolean storedExportMore;

	/**
	 * Number of retries since the last fully written batch; reset to 0 on success.
	 */
	private int retryCount = 0;

	public AddressbookExporter() throws SecurityException {
		dirtyMPI = false;
		dirtyCorrection = false;
		dirtynbCSS = false;

		lastMax = maxMpi;
		lastMin = minMpi;

		// The list names are read once here, so lists added later are not seen by this exporter.
		pimNames = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
	}

	/**
	 * Writes one complete PLSR document holding at most mpi contacts. It returns null when
	 * contacts remain (or after a successful retry) and a report with the totals only when every
	 * list has been written.
	 */
	public AddressBookExportReport exportAddressBooks(String phoneId,
			OutputStream os, boolean automaticBackup) throws SecurityException,
			IOException {
		int i;

		final byte[] PLREQ_BEGIN = "<PLSR v=\"3\" lg=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] PLREQ_END = "</PLSR>".getBytes(encoding);
		final byte[] PLREQ_AUT = "\" a=\"1".getBytes(encoding); //$NON-NLS-1$
		final byte[] PLREQ_PID = "\" pid=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] PLREQ_CPL = "\" cpl=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] PLREQ_CPI = "\" cpi=\"".getBytes(encoding); //$NON-NLS-1$ 

		final byte[] PL_BEGIN = "<PL nm=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] PL_END = "</PL>".getBytes(encoding);
		final byte[] PI_BEGIN = "<PI id=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] PI_END = "</PI>".getBytes(encoding);
		final byte[] C_BEGIN = "<C id=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] F_BEGIN = "<F id=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] F_END = "</F>".getBytes(encoding);
		final byte[] V_BEGIN = "<V at=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] V_NOAT_BEGIN = "<V>".getBytes(encoding); //$NON-NLS-1$
		final byte[] V_END = "</V>".getBytes(encoding);
		final byte[] S_BEGIN = "<S i=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] S_END = "</S>".getBytes(encoding);
		final byte[] CL_BEGIN = "<CL id=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] CL_END = "</CL>".getBytes(encoding);
		final byte[] FL_BEGIN = "<FL id=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] FL_T = "\" ty=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] FL_END = "</FL>".getBytes(encoding);

		final byte[] TAG_AND_ATTR_CLOSE = "\">".getBytes(encoding); //$NON-NLS-1$
		final byte[] DEF_LANG = "en-EN".getBytes(encoding);

		final byte[] SIMPLE_TAG_END = "\"/>".getBytes(encoding); //$NON-NLS-1$
		final byte[] EOF_TAG_BEGIN = "<EOF npl=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] EOF_TAG_END = "\" npi=\"".getBytes(encoding); //$NON-NLS-1$
		final byte[] T_INT = "IN".getBytes(encoding); //$NON-NLS-1$
		final byte[] T_BO = "BO".getBytes(encoding); //$NON-NLS-1$
		final byte[] T_DA = "DA".getBytes(encoding); //$NON-NLS-1$
		final byte[] T_BI = "BI".getBytes(encoding); //$NON-NLS-1$
		final byte[] T_ST = "ST".getBytes(encoding); //$NON-NLS-1$
		final byte[] T_SA = "SA".getBytes(encoding); //$NON-NLS-1$

		final byte[] B_TRUE = "T".getBytes(encoding); //$NON-NLS-1$
		final byte[] B_FALSE = "F".getBytes(encoding); //$NON-NLS-1$

		byte[] extendedFieldLabelType = null;
		int exportedContactsCount = 0;

		// Saved before anything is written, so that retry() can resend exactly this batch.
		storedPimIndex = pimIndex;
		storedCurrentPIMListItemIndex = currentPIMListItemIndex;
		storedExportedAddressBookCount = exportedAddressBookCount;
		storedExportedContactTotalCount = exportedContactTotalCount;
		storedNextItemIndex = nextItemIndex;
		storedExportMore = exportMore;

		try {
			os.write(PLREQ_BEGIN);
			String plateform_lang = System
					.getProperty("microedition.locale");

			if (plateform_lang != null) {
				os.write(plateform_lang.getBytes(encoding));
			} else {
				os.write(DEF_LANG);
			}
			os.write(PLREQ_PID);
			os.write(phoneId.getBytes(encoding));

			if (automaticBackup) {
				os.write(PLREQ_AUT);
			}

			// A continuation names the open list (cpl) and the index of its first contact in this
			// batch (cpi).
			if (exportMore) {
				os.write(PLREQ_CPL);
				os.write(TextUtil.replace(TextUtil.replace(addressbook.getName(), "&",
						"&amp;"), "<", "&lt;").getBytes(encoding));
				os.write(PLREQ_CPI);
				os.write(Integer.toString(nextItemIndex).getBytes());
				exportMore = false;
			}
			os.write(TAG_AND_ATTR_CLOSE);

			// Starting at pimIndex resumes with the list that the previous batch stopped in.
			for (i = pimIndex; i < pimNames.length; ++i) {
				if (openPimList) {
					pimIndex = i;
					currentPIMListItemIndex = 0;

					addressbook = (ContactList) PIM.getInstance()
							.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY,
									pimNames[i]);
					// Without UID support each contact is written with the id -1.
					uidSupported = addressbook.isSupportedField(Contact.UID);
					currentAddressbookItems = addressbook.items();
					extendedFieldsMap.clear();
					categories = addressbook.getCategories();
					Log.d(LOG_TAG, "Opening PIMList " + pimNames[i]);
				}

				os.write(PL_BEGIN);
				// '&' is escaped before '<' so the '&' in "&lt;" is not escaped again. Only these
				// two characters are escaped anywhere in the output.
				os.write(TextUtil.replace(TextUtil.replace(pimNames[i], "&",
						"&amp;"), "<", "&lt;").getBytes(encoding));
				os.write(TAG_AND_ATTR_CLOSE);

				// Categories are repeated in every batch of a list, so each document can be read
				// on its own.
				if ((categories != null) && (categories.length > 0)) {
					categoryMap.clear();
					for (int categoryCount = 0; categoryCount < categories.length; ++categoryCount) {
						os.write(CL_BEGIN);
						os.write(Integer.toString(categoryCount).getBytes());
						os.write(TAG_AND_ATTR_CLOSE);
						os.write(TextUtil.replace(TextUtil.replace(categories[categoryCount], "&",
								"&amp;"), "<", "&lt;").getBytes(encoding));
						os.write(CL_END);
						
						categoryMap.put(categories[categoryCount],
								new Integer(categoryCount));
					}
				}

				while (currentAddressbookItems.hasMoreElements()) {

					// The limit is checked before taking the next element, so the enumeration
					// stays on the first unwritten contact; for example, with mpi 100, the 101st
					// contact starts the next call at nextItemIndex 100.
					if (exportedContactsCount == mpi) {
						pimIndex = i;
						nextItemIndex = currentPIMListItemIndex;
						exportMore = true;
						break;
					}
					Contact contact = (Contact) currentAddressbookItems
							.nextElement();
					if (contact != null) {
						os.write(PI_BEGIN);
						if (uidSupported) {
							os.write(contact.getString(Contact.UID, 0)
									.getBytes());
						} else {
							os.write("-1".getBytes());
						}
						os.write(TAG_AND_ATTR_CLOSE);

						String contactCategories[] = contact.getCategories();
						for (int category = 0; category < contactCategories.length; ++category) {
							os.write(C_BEGIN);
							// Each contact category must exist in the list's categories, because
							// the index comes from categoryMap.
							os.write(((Integer) categoryMap
									.get(contactCategories[category]))
									.toString().getBytes());
							os.write(SIMPLE_TAG_END);
						}

						int fields[] = contact.getFields();
						for (int fieldIndex = 0; fieldIndex < fields.length; ++fieldIndex) {
							int field = fields[fieldIndex];
							if (field != Contact.UID) {
								int valuescount = contact.countValues(field);
								boolean skipField = false;
								int valueIndex;
								// A binary field is dropped completely, with all its values, if
								// any value has a byte among its first 20 that is not a letter,
								// digit, '+', '=' or '/'. Shorter values are checked in full, and
								// an empty value passes.
								if (addressbook.getFieldDataType(field) == Contact.BINARY) {
									// skip binary values whose first bytes are not base64 text
									for (valueIndex = 0; valueIndex < valuescount; ++valueIndex) {
										byte binaryValue[] = contact.getBinary(field,
												valueIndex);
										int max = (binaryValue.length >= FILE_MAGIC_LENGTH ? FILE_MAGIC_LENGTH
												: binaryValue.length);
										for (int bindex = 0; bindex < max; ++bindex) {
											// A negative byte becomes a large char here, which is
											// outside every accepted range, so it marks the field
											// for skipping.
											char value = (char) binaryValue[bindex];
											if (((value >= 'a') && (value <= 'z'))
													|| ((value >= 'A') && (value <= 'Z'))
													|| ((value >= '0') && (value <= '9'))
													|| (value == '+')
													|| (value == '=')
													|| (value == '/')) {
												continue;
											}
											skipField = true;
											break;
										}
										if (skipField) {
											break;
										}
									}
								}

								if (!skipField) {
									// extended (vendor-specific) fields
									if (field >= 16777216) {
										Integer extendedField = new Integer(
												field);
										// The label and type of an extended field are recorded
										// once per field id while the map is not cleared.
										if (extendedFieldsMap
												.get(extendedField) == null) {
											// Maps the field's data type to the two-letter type
											// code written in the FL tag.
											switch (addressbook
													.getFieldDataType(field)) {
											case Contact.BINARY:
												extendedFieldLabelType = T_BI;
												break;
											case Contact.BOOLEAN:
												extendedFieldLabelType = T_BO;
												break;
											case Contact.DATE:
												extendedFieldLabelType = T_DA;
												break;
											case Contact.INT:
												extendedFieldLabelType = T_INT;
												break;
											case Contact.STRING:
												extendedFieldLabelType = T_ST;
												break;
											case Contact.STRING_ARRAY:
												extendedFieldLabelType = T_SA;
												break;
											}
											extendedFieldsMap
													.put(
															extendedField,
															new ExtendedFieldLabel(
																	extendedFieldLabelType, TextUtil.replace(TextUtil.replace(addressbook.getFieldLabel(field), "&", "&amp;"), "<", "&lt;").getBytes(encoding)));
										}
									}

									os.write(F_BEGIN);
									os.write(Integer.toString(field).getBytes());
									os.write(TAG_AND_ATTR_CLOSE);
									for (valueIndex = 0; valueIndex < valuescount; valueIndex++) {

										int attribute = contact.getAttributes(
												field, valueIndex);
										// A value with attributes carries them as a decimal number
										// in the at attribute; otherwise a bare V tag is used.
										if (attribute != Contact.ATTR_NONE) {
											os.write(V_BEGIN);
											os.write(Integer
													.toString(attribute)
													.getBytes());
											os.write(TAG_AND_ATTR_CLOSE);

										} else {
											os.write(V_NOAT_BEGIN);
										}

										switch (addressbook
												.getFieldDataType(field)) {
										case Contact.BINARY:
											os.write(contact.getBinary(field,
													valueIndex));
											break;
										case Contact.BOOLEAN:
											os
													.write(contact.getBoolean(
															field, valueIndex)
															? B_TRUE : B_FALSE);
											break;
										case Contact.DATE:
											// Dates are exported in whole seconds, for example
											// 1500 ms is written as 1.
											os.write(Long.toString(
													contact.getDate(field,
															valueIndex) / 1000)
													.getBytes(encoding));
											break;
										case Contact.INT:
											os
													.write(Integer
															.toString(
																	contact
																			.getInt(
																					field,
																					valueIndex))
															.getBytes());
											break;
										case Contact.STRING: {
											String toExport = TextUtil
													.replace(
															TextUtil
																	.replace(
																			contact
																					.getString(
																							field,
																							valueIndex),
																			"&",
																			"&amp;"),
															"<", "&lt;");
											// Telephone numbers use the platform default charset;
											// every other string uses the configured encoding.
											if (field == Contact.TEL) {
												os.write(toExport.getBytes());
											} else {
												os.write(toExport
														.getBytes(encoding));
											}
											break;
										}
										case Contact.STRING_ARRAY: {
											String sa[] = contact
													.getStringArray(field,
															valueIndex);
											// Null elements are skipped, but the S index keeps the
											// element's position, so {null, "x"} gives only an S
											// tag with i="1".
											for (int stringArrayIndex = 0; stringArrayIndex < sa.length; ++stringArrayIndex) {
												if (sa[stringArrayIndex] != null) {
													os.write(S_BEGIN);
													os
															.write(Integer
																	.toString(
																			stringArrayIndex)
																	.getBytes());
													os
															.write(TAG_AND_ATTR_CLOSE);
													os
															.write(TextUtil
																	.replace(
																			TextUtil
																					.replace(
																							sa[stringArrayIndex],
																							"&",
																							"&amp;"),
																			"<",
																			"&lt;")
																	.getBytes(
																			encoding));
													os.write(S_END);
												}
											}
										}
										}
										os.write(V_END);
									}
									os.write(F_END);
								}
							}
						}
						os.write(PI_END);
						++exportedContactsCount;
						++currentPIMListItemIndex;
						// The running total is pushed to the message object after each contact.
						abWan.setExportedContactCount(++exportedContactTotalCount);
					}
				}
				Log.d(LOG_TAG, "Done with PIMList " + pimNames[i]
						+ " exported " + currentPIMListItemIndex + " total="
						+ exportedContactTotalCount);

				// Labels are emitted after the contacts because they are only collected while the
				// fields are written.
				if (extendedFieldsMap.size() > 0) {
					for (Enumeration extendedFieldsEnum = extendedFieldsMap
							.keys(); extendedFieldsEnum.hasMoreElements();) {
						Integer extendedField = (Integer) extendedFieldsEnum
								.nextElement();
						ExtendedFieldLabel extendedFieldLabel = (ExtendedFieldLabel) extendedFieldsMap
								.get(extendedField);
						os.write(FL_BEGIN);
						os.write(extendedField.toString().getBytes(encoding));
						os.write(FL_T);
						os.write(extendedFieldLabel.getType());
						os.write(TAG_AND_ATTR_CLOSE);
						os.write(extendedFieldLabel.getLabel());
						os.write(FL_END);
					}
				}
				os.write(PL_END);
				// A list that was cut off stays open for the next call, and no EOF tag is written.
				if (exportMore) {
					openPimList = false;
					break;
				}
				addressbook.close();
				addressbook = null;
				currentAddressbookItems = null;
				openPimList = true;
				++exportedAddressBookCount;
				Log.d(LOG_TAG, "Closed PIMList " + pimNames[i]);
				// The EOF tag with the list and contact totals is written only after the last list
				// is closed.
				if (i == pimNames.length - 1) {
					os.write(EOF_TAG_BEGIN);
					os.write(Integer.toString(exportedAddressBookCount)
							.getBytes());
					os.write(EOF_TAG_END);
					os.write(Integer.toString(exportedContactTotalCount)
							.getBytes());
					os.write(SIMPLE_TAG_END);
				}
			}
			os.write(PLREQ_END);
			os.flush();
			PleexMediaTools.runGC();
			// A fully written batch ends the current retry sequence.
			retryCount = 0;
			// Persists any adapted batch values; an exportMore() or retry() call made after this
			// is persisted by a later save.
			save();
			return (exportMore ? null : new AddressBookExportReport(
					exportedAddressBookCount, exportedContactTotalCount));
		} catch (SecurityException se) {
			try {
				if (addressbook != null) {
					addressbook.close();
				}
			} catch (PIMException pe) {
			}
			addressbook = null;
			currentAddressbookItems = null;
			openPimList = true;
			throw se;
		} catch (IOException ioe) {
			Log.d(LOG_TAG, "IOException while exporting ", ioe);
			if (!retry()) {
				throw ioe;
			}
			Log.d(LOG_TAG, "IOException retry ok ");
			return null;
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Crashed while exporting ", t);
			try {
				if (addressbook != null) {
					addressbook.close();
				}
			} catch (PIMException pe) {
				Log.d(LOG_TAG, "Failed to close PIM while exporting ", t);
			}
			addressbook = null;
			currentAddressbookItems = null;
			openPimList = true;
			throw new IOException();
		} 
	}

	/**
	 * Returns the stored batch size, or maxMpi. A record that can't be read is deleted so that
	 * later loads fall back to the default.
	 */
	private static int getMPI() {
		int mpi = maxMpi;
		if (ProfilesData.rmsExist(mpiRmsName)) {
			try {
				mpi = ((Integer) storage.read(mpiRmsName)).intValue();
			} catch (IOException e) {
				try {
					RecordStore.deleteRecordStore(mpiRmsName);
				} catch (RecordStoreNotFoundException e1) {
				} catch (RecordStoreException e1) {
				}
			}
		}
		return mpi;
	}

	/**
	 * Same pattern as getMPI for the correction factor, defaulting to maxCorrection.
	 */
	private static float getCorrection() {
		float correction = maxCorrection;

		if (ProfilesData.rmsExist(correctionRmsName)) {
			try {
				correction = ((Float) storage.read(correctionRmsName))
						.floatValue();
			} catch (IOException e) {
				try {
					RecordStore.deleteRecordStore(correctionRmsName);
				} catch (RecordStoreNotFoundException e1) {
				} catch (RecordStoreException e1) {
				}
			}
		}
		return correction;
	}

	/**
	 * Same pattern for the success count, defaulting to 0.
	 */
	private static int getnbCSS() {
		int nbCSS = 0;

		if (ProfilesData.rmsExist(nbCSSRmsName)) {
			try {
				nbCSS = ((Integer) storage.read(nbCSSRmsName)).intValue();
			} catch (IOException e) {
				try {
					RecordStore.deleteRecordStore(nbCSSRmsName);
				} catch (RecordStoreNotFoundException e1) {
				} catch (RecordStoreException e1) {
				}
			}
		}
		return nbCSS;
	}

	/**
	 * Writes each changed value to its record store; a failed write keeps its dirty flag, so a
	 * later save tries again.
	 */
	private void save() {
		if (dirtyMPI) {
			try {
				storage.save(new Integer(mpi), mpiRmsName);
				dirtyMPI = false;
			} catch (IOException e) {
			}
		}
		if (dirtyCorrection) {
			try {
				storage.save(new Float(correction), correctionRmsName);
				dirtyCorrection = false;
			} catch (IOException e) {
			}
		}
		if (dirtynbCSS) {
			try {
				storage.save(new Integer(nbConsecutiveSuccessfullSending),
						nbCSSRmsName);
				dirtynbCSS = false;
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Restores the counters to the snapshot of the last call and positions a fresh enumeration on
	 * the first contact of that batch. For example, a stored index of 40 skips 40 elements.
	 */
	private void rollback() throws PIMException {
		exportedAddressBookCount = storedExportedAddressBookCount;
		exportedContactTotalCount = storedExportedContactTotalCount;
		nextItemIndex = storedNextItemIndex;
		exportMore = storedExportMore;

		// The list must be reopened if it was closed after a failure or if the batch had moved on
		// to another list.
		if ((addressbook == null) || (pimIndex != storedPimIndex)) {
			if (addressbook != null) {
				addressbook.close();
			}
			extendedFieldsMap.clear();
			pimIndex = storedPimIndex;
			addressbook = (ContactList) PIM.getInstance().openPIMList(
					PIM.CONTACT_LIST, PIM.READ_ONLY, (pimNames[pimIndex]));
			uidSupported = addressbook.isSupportedField(Contact.UID);
			categories = addressbook.getCategories();
		}
		// Continuing this list without reopening keeps the enumeration that was just positioned.
		openPimList = false;
		currentPIMListItemIndex = 0;
		currentAddressbookItems = addressbook.items();

		while (currentPIMListItemIndex < storedCurrentPIMListItemIndex) {
			++currentPIMListItemIndex;
			currentAddressbookItems.nextElement();
		}
	}

	/**
	 * Called after a batch is accepted; it grows mpi toward lastMax. For example, with mpi 50,
	 * correction 0.5 and lastMax 100, correction becomes (1 - 0.5) * 0.5 + 1 = 1.25, lastMin
	 * becomes 50 and mpi becomes 62; the next call gives 77.
	 */
	public boolean exportMore() {
		if (mpi <= lastMax) {
			if (correction < 1.0) {
				correction = (1.0f - correction) * damping + 1.0f;
				dirtyCorrection = true;
				lastMin = mpi;
			}
			int newmpi = (int) (mpi * correction);
			// Growth stops just below the last failing size, so a batch known to be too big is not
			// tried again.
			if (newmpi < lastMax) {
				mpi = newmpi;
				dirtyMPI = true;
			}

		}
		++nbConsecutiveSuccessfullSending;
		dirtynbCSS = true;
		return exportMore;
	}

	public void setAbWan(AddressBookWanMessage abWan) {
		this.abWan = abWan;
	}

	/**
	 * True when no retry is in progress or when retries have reached 3, so that intermediate
	 * failures are handled by retry() alone.
	 */
	public boolean shouldProcessWanError() {
		return ((retryCount == 0) || (retryCount >= 3));
	}

	/**
	 * Handles a failed send: shrinks mpi, rewinds with rollback() and resends through abWan,
	 * returning true. When the count before this call is 3, it only closes the list and returns
	 * false.
	 */
	public boolean retry() throws IOException {
		boolean retried = false;
		if (retryCount++ == 3) {
			try {
				if (addressbook != null) {
					addressbook.close();
				}
			} catch (PIMException pe) {
			}
			addressbook = null;
			currentAddressbookItems = null;
			openPimList = true;
		} else {
			if (mpi >= lastMin) {
				// After growth, the correction is mirrored below 1 and damped. For example, 1.25
				// becomes (1 - 1.25) * 0.5 + 1 = 0.875, so mpi 77 becomes (int)(67.375 + 0.5) =
				// 67, and lastMax becomes 77.
				if (correction > 1.0) {
					// After a long run of successes, the batch is halved instead of being reduced
					// by the damped step.
					if (nbConsecutiveSuccessfullSending > 30) {
						correction = 0.5f;
					} else {
						correction = (1.0f - correction) * damping + 1.0f;
					}
					dirtyCorrection = true;
					lastMax = mpi;
				}
				// Adding 0.5 rounds to the nearest integer instead of truncating.
				int newmpi = (int) (mpi * correction + 0.5);
				// When rounding leaves the size unchanged, it is lowered by one so that each retry
				// shrinks. For example, mpi 4 with correction 0.875 gives 4 and then 3, and
				// lastMin may drop to 3.
				if (newmpi == mpi) {
					newmpi--;
					if ((newmpi < lastMin) && (lastMin >= minMpi)) {
						lastMin = newmpi;
					}
				}
				// The size never drops below lastMin, the last size known to succeed.
				if (newmpi >= lastMin) {
					mpi = newmpi;
					dirtyMPI = true;
				}
			}
			nbConsecutiveSuccessfullSending = 0;
			dirtynbCSS = true;
			try {
				// If the list can't be reopened, the exporter resets to open a list on the next
				// call, and the failure becomes an IOException.
				rollback();
			} catch (PIMException e) {
				try {
					if (addressbook != null) {
						addressbook.close();
					}
				} catch (PIMException pe) {
				}
				addressbook = null;
				currentAddressbookItems = null;
				openPimList = true;
				throw new IOException();
			}
			// Resends the message, which leads to exportAddressBooks being called again from the
			// restored position.
			abWan.sendOnly();
			retried = true;
		}
		return retried;
	}

	/**
	 * Holds the two-letter type code and the escaped, encoded label of one extended field, as
	 * written into its FL tag.
	 */
	static protected final class ExtendedFieldLabel {

		public ExtendedFieldLabel(byte[] type, byte[] label) {
			this.type = type;
			this.label = label;
		}

		private byte[] type;
		private byte[] label;

		public byte[] getType() {
			return type;
		}

		public byte[] getLabel() {
			return label;
		}
	}
}
