/*
 * Keeps the user's Pleexos point tally: event methods credit points both to the current month's
 * MonthlyPleexos record and to the running total pleexosCount, raise dirtyFlag and mostly notify
 * registered PleexosEventListener objects. setMonthBegin moves the month into an archive of at
 * most twelve records. After writePleexosMessage has emitted all records, pleexosBackUPCompleted
 * empties the archive. read and write use a leading format flag and a version number. A stored
 * checksum lets checkPleexosValidity compare the tally against what updateChecksum last recorded,
 * so updateChecksum has to run before a save for that check to pass.
 */
package com.jalmeza.midp.pleexmedia.data;

import com.jalmeza.midp.pleexmedia.pim.AddressBookExportReport;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.io.Externalizable;
import de.belrovo.polish.io.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class Pleexos implements Externalizable {

    /**
     * Opening tag of the backup message; writePleexosMessage follows it with backUPNumber and
     * simpleEndTag.
     */
    private static final String tagVersion = "<PL v=\"1\" s=\"";
    private static final String simpleEndTag = "\">";
    private static final String tagFinal = "</PL>";

    // record store structure version
    private static final int MY_VERSION = 3;

    // points for Pleexos starts
    private static final int pleexMediaMetPoints = 0;
    private static final int softwareUpdatePoints = 10;
    private static final int inviteFriendsPoints = 5;

    // new PointSystem :
    private static final int profileMatchPoints = 1;
    private static final int profileReceivedPoints = 2;
    private static final int profileSentPoints = 3;
    private static final int runningTimePoints = 1;
    private static final int fileTransferredPoints = 10;

    // free Pleexos for Address Book features (uploading & restore)
    private static final int addressBookRestoredPoints = 10;
    private static final int addressBookUploadPoints = 10;

    // Max number of these actions to get Point System Credits
    private static final int MAX_ADDRESSBOOK_BACKUP = 2;
    /**
     * Past these per-month counts the action is still recorded but earns 0 points; setMonthBegin
     * resets the counters.
     */
    private static final int MAX_ADDRESSBOOK_RESTORE = 2;
    private static final int MAX_INVITATION_SMS = 40;
    private static final int MAX_FILE_UPLOAD = 4;

    private static final int smsPubSentPoints = 1;
    /**
     * Caps the archive length in setMonthBegin and sizes the archive Vector.
     */
    private static final int maxMonthlyPleexos = 12;

    /**
     * Sequence number written into the backup message header; createInitialMessageSequence seeds
     * it and pleexosBackUPCompleted advances it within 1..32767.
     */
    private short backUPNumber;
    /**
     * Lifetime total, unlike currentPleexos, which holds only the running month and is replaced
     * after each backup.
     */
    private int pleexosCount;
    /**
     * Value last stored by updateChecksum, the constructor or read; checkPleexosValidity compares
     * it with a fresh computeChecksum.
     */
    private long pleexosChecksum = 0;

    /**
     * Per-month action counters checked against the MAX_ constants; persisted only from format
     * version 3.
     */
    private int numberAddressBookUpload = 0;
    private int numberAddressBookRestore = 0;
    private int numberInvitationSMS = 0;
    private int numberFileUpload = 0;

    /**
     * Not written by write; ProfilesData saves this object while the flag is set and clears it
     * after a successful write.
     */
    private transient boolean dirtyFlag = false;

    /**
     * Month number 1..12, as set by the constructor or setMonthBegin.
     */
    private int month;
    private int year;

    /**
     * Archived MonthlyPleexos records, oldest first.
     */
    private Vector monthlyPleexos;
    private MonthlyPleexos currentPleexos;

    private transient Vector pleexosEventListeners;

    public Pleexos() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1..12; March gives 2 + 1 = 3.
        month = now.get(Calendar.MONTH) + 1;
        year = now.get(Calendar.YEAR);
        monthlyPleexos = new Vector(maxMonthlyPleexos);
        currentPleexos = new MonthlyPleexos(month, year);
        pleexosEventListeners = new Vector();
        // Computed last because the checksum reads currentPleexos, which must already exist.
        pleexosChecksum = computeChecksum();
    }

    /**
     * Accepts the layout produced by write (flag false) or a legacy layout (flag true); the read
     * order must mirror the write order field for field.
     */
    public void read(DataInputStream in) throws IOException {
        boolean oldversion=in.readBoolean();
        if(!oldversion){
            int version = in.readInt();
            pleexosCount = in.readInt();
            month = in.readInt();
            year = in.readInt();
            // Versions 1 and 2 stored a single boolean where version 3 stores four counters; the
            // boolean is discarded and the counters keep their current values.
            if (version<3){
                in.readBoolean();
            } else {
                numberAddressBookRestore = in.readInt();
                numberAddressBookUpload  = in.readInt();
                numberFileUpload  = in.readInt();
                numberInvitationSMS  = in.readInt();
            }
            // read monthly Pleexos
            monthlyPleexos = (Vector) Serializer.deserialize(in);
            currentPleexos = (MonthlyPleexos) Serializer.deserialize(in);
            pleexosChecksum = in.readLong();
            // backUPNumber exists only from version 2 on, so older data gets a fresh random
            // sequence number.
            if (version > 1) {
                backUPNumber = in.readShort();
            } else {
                createInitialMessageSequence();
            }
        } else {
            // The legacy layout stores the current record first, then month, archive, checksum,
            // total and year.
            currentPleexos = new MonthlyPleexos();
            currentPleexos.read(in);
            month = in.readInt();
            monthlyPleexos = (Vector) Serializer.deserialize(in);
            pleexosChecksum = in.readLong();
            pleexosCount = in.readInt();
            year = in.readInt();
            createInitialMessageSequence();
        }
    }

    public void write(DataOutputStream out) throws IOException{
        // The false flag selects the versioned branch in read; write always emits the version 3
        // layout, so data read in an older layout is upgraded at the next save.
        out.writeBoolean(false);
        out.writeInt(MY_VERSION);
        out.writeInt(pleexosCount);
        out.writeInt(month);
        out.writeInt(year);
        out.writeInt(this.numberAddressBookRestore);
        out.writeInt(this.numberAddressBookUpload);
        out.writeInt(this.numberFileUpload);
        out.writeInt(this.numberInvitationSMS);
        Serializer.serialize(monthlyPleexos, out);
        Serializer.serialize(currentPleexos, out);
        out.writeLong(pleexosChecksum);
        out.writeShort(backUPNumber);
    }
    
    /**
     * Archives the running month and opens a new one; with twelve records archived the oldest at
     * index 0 is dropped first, so the size stays at 12. The new record takes the year field as it
     * stands, so a year change must reach setYear before this call.
     */
    public void setMonthBegin(int currentMonth) {
        month = currentMonth;
        if (monthlyPleexos.size() < maxMonthlyPleexos) {
            monthlyPleexos.addElement(currentPleexos);
        } else {
            monthlyPleexos.removeElementAt(0);
            monthlyPleexos.addElement(currentPleexos);
        }
        currentPleexos = new MonthlyPleexos(month, year);
        // Resets the monthly caps on rewarded actions.
        numberAddressBookRestore = 0;
        numberAddressBookUpload = 0;
        numberFileUpload = 0;
        numberInvitationSMS = 0;
        dirtyFlag = true;
    }

    public void profileReceived() {
        currentPleexos.profilesReceived(profileReceivedPoints);
        pleexosCount += profileReceivedPoints;
        notifyListeners(profileReceivedPoints, pleexosCount);
        dirtyFlag = true;
    }

    public void runningTime(final int runningTimeCount) {
        // A zero count changes nothing, not even the dirty flag; 7 units give 7 × 1 = 7 points.
        if (runningTimeCount != 0) {
            final int pleexos = runningTimeCount * runningTimePoints;
            currentPleexos.runningTime(pleexos);
            pleexosCount += pleexos;
            notifyListeners(pleexos, pleexosCount);
            dirtyFlag = true;
        }
    }

    public void profileSent() {
        currentPleexos.profilesSent(profileSentPoints);
        pleexosCount += profileSentPoints;
        notifyListeners(profileSentPoints, pleexosCount);
        dirtyFlag = true;
    }

    /**
     * The counter grows on every call, even past the cap: the 41st invitation in a month is
     * recorded with 0 points, notifies no one and returns false.
     */
    public boolean inviteFriend() {
        dirtyFlag = true;
        int pleexos = inviteFriendsPoints;
        numberInvitationSMS++;
        if (numberInvitationSMS>MAX_INVITATION_SMS){
            pleexos=0;
        }
        currentPleexos.inviteFriends(pleexos);
        if (pleexos>0){
            pleexosCount += pleexos;
            notifyListeners(pleexos, pleexosCount);
            return true;
        } else{
            return false;
        }
    }    
    
    public void smsPubSent() {
        currentPleexos.smsPubSent(smsPubSentPoints);
        // Adds one, which equals the declared value of smsPubSentPoints.
        pleexosCount++;
        notifyListeners(smsPubSentPoints, pleexosCount);
        dirtyFlag = true;
    }

    public void profileMatch() {
        currentPleexos.profilesMatch(profileMatchPoints);
        pleexosCount++;
        notifyListeners(profileMatchPoints, pleexosCount);
        dirtyFlag = true;
    }

    public void pleexMediaMet() {
        // Worth 0 points, yet listeners are still notified with 0 added.
        currentPleexos.pleexMediaMet(pleexMediaMetPoints);
        pleexosCount += pleexMediaMetPoints;
        notifyListeners(pleexMediaMetPoints, pleexosCount);
        dirtyFlag = true;
    }

    public void softwareUpdated() {
        pleexosCount += softwareUpdatePoints;
        currentPleexos.softwareUpdated(softwareUpdatePoints);
        dirtyFlag = true;
        notifyListeners(softwareUpdatePoints, pleexosCount);
    }

    /**
     * Returns the points granted: 10 for each of the first two uploads in a month, 0 from the
     * third on. exportReport is dereferenced, so it must not be null.
     */
    public int addressbookUploaded(AddressBookExportReport exportReport) {
        dirtyFlag = true;
        int pleexos=addressBookUploadPoints;
        numberAddressBookUpload++;
        if (numberAddressBookUpload>MAX_ADDRESSBOOK_BACKUP){
            pleexos=0;
        }
        currentPleexos.addressbookUploaded(
            exportReport.getExportedContactsCount(),
            exportReport.getExportedAddressBookCount(), pleexos);
        if (pleexos>0){
            pleexosCount += pleexos;
            notifyListeners(pleexos, pleexosCount);
        }
        return pleexos;
    }

    /**
     * Returns 10 for each of the first two restores in a month and 0 after that; contacts and
     * addressBooks are passed on to the monthly record.
     */
    public int addressbookRestored(final int contacts, final int addressBooks) {
        dirtyFlag = true;
        int pleexos=addressBookRestoredPoints;
        numberAddressBookRestore++;
        if (numberAddressBookRestore>MAX_ADDRESSBOOK_RESTORE){
            pleexos=0;
        }
        currentPleexos.addressbookRestored(contacts, addressBooks, pleexos);
        if (pleexos>0){
            pleexosCount += pleexos;
            notifyListeners(pleexos, pleexosCount);
        }
        return pleexos;
    }

    /**
     * Returns 10 for each of the first four uploads in a month and 0 from the fifth.
     */
    public int fileUploaded() {
        dirtyFlag = true;
        int pleexos=fileTransferredPoints;
        numberFileUpload++;
        if (numberFileUpload>MAX_FILE_UPLOAD){
            pleexos=0;
        }
        currentPleexos.fileUploaded(pleexos);
        if (pleexos>0){
            pleexosCount += pleexos;
            notifyListeners(pleexos, pleexosCount);
        }
        return pleexos;
    }

    public int getTotalPleexos() {
        return pleexosCount;
    }
    
    public int getCurrentTotalPleexos() {
        // Only the running month, whereas getTotalPleexos returns the lifetime total.
        return currentPleexos.getTotalPleexos();
    }

    public void restoreTotalPleexos(final int restoredPleexos) {
        // Only restore when no Pleexos are counted yet
        if (pleexosCount == 0){
            // The whole restored amount becomes the total without touching currentPleexos;
            // listeners receive it as the amount added.
            pleexosCount = restoredPleexos;
            notifyListeners(restoredPleexos, pleexosCount);
            dirtyFlag = true;
        }
    }

    public void addRegistrationPoints(final int registrationCredits) {
        pleexosCount+=registrationCredits;
        // Unlike restoreTotalPleexos, this credits both the total and the running month.
        currentPleexos.addRegistrationPoints(registrationCredits);
        notifyListeners(registrationCredits, pleexosCount);
        dirtyFlag = true;
    }

    public boolean checkPleexosValidity() {
        // True only while the total, the running month's total and its date are unchanged since
        // the checksum was last stored.
        return ((computeChecksum() == pleexosChecksum)?true:false);
    }

    public void setDirty(){
        dirtyFlag = true;
    }
    
    public void updateChecksum() {
        final long value = computeChecksum();
        // The dirty flag is raised only on a change, so an unchanged tally does not trigger a
        // rewrite.
        if (value != pleexosChecksum) {
            pleexosChecksum = value;
            dirtyFlag = true;
        }
    }

    private final long computeChecksum(){
        long chksum=currentPleexos.getTotalPleexos();
        Enumeration monthEnum = monthlyPleexos.elements();
        while(monthEnum.hasMoreElements()){
            chksum += ((MonthlyPleexos)monthEnum.nextElement()).getTotalPleexos();
        }
        chksum *= currentPleexos.getMonth();
        chksum += currentPleexos.getYear();
        // The result is (month total + pleexosCount) × month + year; a month total of 5, a total
        // of 20 and month 3 give 25 × 3 = 75 plus the year.
        return ((((long) currentPleexos.getTotalPleexos() + pleexosCount) *
            currentPleexos.getMonth()) + currentPleexos.getYear());
    }
 
    public void addPleexosEventListener(PleexosEventListener listener) {
        pleexosEventListeners.addElement(listener);
    }

    /**
     * Calls listeners in registration order on the caller's thread, passing the increment and the
     * new total.
     */
    public void notifyListeners(int numberPleexosAdded, int totalPleexos) {
        PleexosEventListener listener;
        for (int i = 0; i < pleexosEventListeners.size(); i++) {
            listener = (PleexosEventListener) pleexosEventListeners.elementAt(i);
            listener.pleexosCountChanged(numberPleexosAdded, totalPleexos);
        }
    }

    /**
     * Emits the opening tag with the sequence number, then each archived month oldest first, then
     * the running month, then the closing tag.
     */
    public void writePleexosMessage(final OutputStream dout)
            throws IOException {
        final String encoding = EncodingUtils.getEncoding();
        final int mpCount = monthlyPleexos.size();
        // Writes starting message
        dout.write(tagVersion.getBytes(encoding));
        dout.write(Integer.toString(backUPNumber).getBytes());
        dout.write(simpleEndTag.getBytes(encoding));
        // Adds all pleexos backed up
        for (int i = 0; i < mpCount; i++) {
            ((MonthlyPleexos) monthlyPleexos.elementAt(i)).collectPleexosDetails(dout);
        }
        currentPleexos.collectPleexosDetails(dout);
        dout.write(tagFinal.getBytes(encoding));
    }

    /**
     * Marks a finished backup: the archive is cleared and a fresh record for the stored month and
     * year replaces the running one. The sequence wraps from 32767 to 1, so from here it is never
     * 0 or negative. The state is saved through the ProfilesData singleton before returning, and
     * the result is always false.
     */
    public synchronized boolean pleexosBackUPCompleted() {
        monthlyPleexos.removeAllElements();
        currentPleexos = new MonthlyPleexos(month, year);
        if (backUPNumber < 32767){
            backUPNumber++;
        } else {
            backUPNumber = 1;
        }
        dirtyFlag = true;
        ProfilesData.getProfilesData().save();
        return false;
    }


    public boolean mayCollectPleexos() {
        // True if the running month or any archived month reports data to send.
        if (currentPleexos.shouldSendToServer())
            return true;
        for (int i = 0; i < monthlyPleexos.size(); i++) {
            if (((MonthlyPleexos) monthlyPleexos.elementAt(i)).shouldSendToServer()) {
                return true;
            }     
        } 
        return false;
    }

    public boolean isDirty(){
        return dirtyFlag;  
    }

    public void clearDirtyFlag() {
        dirtyFlag = false;
    }
    
    public static int getInviteFriendsPoints() {
        return inviteFriendsPoints;
    }

    public static int getSmsPubSentPoints() {
        return smsPubSentPoints;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        dirtyFlag = true;
    }
    
    public MonthlyPleexos getCurrentPleexos() {
        return currentPleexos;
    }

    /**
     * Returns the most recently archived month, or null when the archive is empty.
     */
    public MonthlyPleexos getLatestMonthlyPleexos() {
        if (monthlyPleexos.size()!=0)
            return (MonthlyPleexos) monthlyPleexos.lastElement();
        else
            return null;
    }

    public synchronized void createInitialMessageSequence() {
        // nextInt(65536) yields 0..65535 and shortValue wraps values above 32767 to negatives; for
        // example 40000 becomes -25536 and is flipped to 25536, while 0 becomes 1.
        backUPNumber = new Integer(new Random().nextInt(65536)).shortValue();
        if (backUPNumber < 0) {
            backUPNumber = (short) -backUPNumber;
        }
        if (backUPNumber == 0) {
            backUPNumber++;
        }
        dirtyFlag = true;
    }
}
