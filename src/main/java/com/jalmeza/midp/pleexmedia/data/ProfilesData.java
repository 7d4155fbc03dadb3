/*
 * Holds the app's profile state as one shared instance: the Pleexos tally, user info, social
 * network list and a ping-done flag, each saved in its own record store. restore loads whatever
 * stores exist once per instance, deleting the Pleexos, social network or ping store when its
 * contents cannot be read. save writes only the parts whose dirty flags are set and retries failed
 * writes before reporting a full store. Account status fields live only in memory.
 */
package com.jalmeza.midp.pleexmedia.data;

import com.jalmeza.midp.pleexmedia.ErrorDisplay;
import com.jalmeza.midp.toolkit.errorhandler.ErrorManager;

import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.android.rms.RecordStoreNotFoundException;
import de.belrovo.polish.io.RmsStorage;

import java.io.IOException;
import java.util.Vector;

public class ProfilesData {

    private static final String pleexosRmsName = "pleexos";
    private static final String pleexIdRmsName = "pleexId";
    private static final String socialNetworkRmsName = "socialNetwork";
    private static final String pingRmsName = "ping";
    private final RmsStorage rmsStorage = new RmsStorage();
    private final String EMPTY = "";
    private boolean dataLoaded = false;
    /**
     * Number of save attempts; reaching this depth reports rmsFullCode instead of writing.
     */
    private static final int maxSaveRecursion = 3;
    private Pleexos pleexos;
    private PleexUserInfo userInfo;
    private Vector socialNetworkList;
    /**
     * Single shared instance created by getProfilesData and dropped by deleteProfilesData.
     */
    private static ProfilesData profilesData;
    private boolean dirtySocialNetwork;
    private boolean ping_to_server_done = false;
    private boolean dirtyPingToServer = false;
    /**
     * These account status fields are never written to a record store.
     */
    private transient boolean accountLocked = false;
    private transient String accountStatusMessage;
    private transient boolean displayAccountStatusMessage = false;

    /**
     * Create a new ProfilesData data
     */
    private ProfilesData() {
        // Build PleexProfileData structure
        pleexos = new Pleexos();
        userInfo = new PleexUserInfo();
        socialNetworkList = new Vector();
        dirtySocialNetwork = false;
    }

    /**
     * Lazily creates the instance; the class-level lock ensures only one is built. A new instance
     * holds fresh defaults until restore runs.
     */
    public synchronized static ProfilesData getProfilesData() {
        if (profilesData == null) {
            profilesData = new ProfilesData();
        }
        return profilesData;
    }

    public synchronized static void deleteProfilesData() {
        // The next getProfilesData call builds a fresh, not yet loaded instance.
        profilesData = null;
    }

    /**
     * Each call is one attempt: failures at depths 0, 1 and 2 lead to a call at depth 3, which
     * reports the error without writing, so there are three attempts in all.
     */
    private void saveInRms(final int recursion) {
        if (recursion == maxSaveRecursion) {
            ErrorManager.handleError(ErrorDisplay.rmsFullCode);
        } else {
            boolean failed = false;
            if (pleexos.isDirty()) {
                try {
                    // Refreshing the checksum first makes the stored value match the counts being
                    // written.
                    pleexos.updateChecksum();
                    rmsStorage.save(pleexos, pleexosRmsName);
                    // Dirty flags are cleared only after a successful save. A failed write stays
                    // dirty and is retried.
                    pleexos.clearDirtyFlag();
                } catch (IOException e) {
                    failed = true;
                }
            }
            if (userInfo.isDirty()) {
                try {
                    rmsStorage.save(userInfo, pleexIdRmsName);
                    userInfo.clearDirtyFlag();
                } catch (IOException e) {
                    failed = true;
                }
            }
            if (isDirtySocialNetwork()) {
                try {
                    rmsStorage.save(socialNetworkList, socialNetworkRmsName);
                    clearDirtySocialNetwork();
                } catch (IOException e) {
                    failed = true;
                }
            }
            if (dirtyPingToServer) {
                try {
                    // Boxed because the storage saves objects.
                    rmsStorage.save(new Boolean(ping_to_server_done), pingRmsName);
                    dirtyPingToServer = false;
                } catch (IOException e) {
                    failed = true;
                }
            }
            // What failed is still dirty and is written again one level deeper.
            if (failed) {
                saveInRms(recursion + 1);
            }
        }
    }

    public synchronized void save() {
        saveInRms(0);
    }

    /**
     * Runs its loading only once per instance; stores that do not exist leave the defaults in
     * place.
     */
    public synchronized void restore() throws IOException {
        if (!dataLoaded) {
            if (rmsExist(pleexIdRmsName)) {
                try {
                    // A failed read is ignored: the existing user info is kept and its store is
                    // not deleted.
                    userInfo = (PleexUserInfo) rmsStorage.read(pleexIdRmsName);
                } catch (Throwable e) {
                }
            }
            // Marked ready even when nothing was read, so getPleexId does not call restore again.
            userInfo.setReady(true);
            if (rmsExist(pleexosRmsName)) {
                try {
                    pleexos = ((Pleexos) rmsStorage.read(pleexosRmsName));
                } catch (Throwable e) {
                    try {
                        // An unreadable store is deleted and replaced by a fresh tally, which is
                        // not dirty and is not written until something changes it.
                        RecordStore.deleteRecordStore(pleexosRmsName);
                    } catch (RecordStoreNotFoundException e1) {
                    } catch (RecordStoreException e1) {
                    }
                    pleexos = new Pleexos();
                }
            }
            if (rmsExist(socialNetworkRmsName)) {
                try {
                    socialNetworkList = ((Vector) rmsStorage.read(
                            socialNetworkRmsName));
                } catch (Throwable e) {
                    try {
                        RecordStore.deleteRecordStore(socialNetworkRmsName);
                    } catch (RecordStoreNotFoundException e1) {
                    } catch (RecordStoreException e1) {
                    }
                    socialNetworkList = new Vector();
                }
            }
            if (rmsExist(pingRmsName)) {
                try {
                    ping_to_server_done = ((Boolean) rmsStorage.read(
                            pingRmsName)).booleanValue();
                } catch (Throwable e) {
                    // initialize required fields
                    try {
                        RecordStore.deleteRecordStore(pingRmsName);
                    } catch (RecordStoreNotFoundException e1) {
                    } catch (RecordStoreException e1) {
                    }
                    ping_to_server_done = false;
                }
            }
            // Set even when some stores failed to load, so a second call does nothing.
            dataLoaded = true;
        }
    }

    /**
     * Linear scan of the suite's record store names; a null list counts as not found.
     */
    public static boolean rmsExist(final String storeName) {
        final String[] recordStoreList = RecordStore.listRecordStores();
        if (recordStoreList != null) {
            final int len = recordStoreList.length;
            for (int i = 0; i < len; i++) {
                if (recordStoreList[i].equals(storeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes every record store listed for the suite, ignoring stores that cannot be deleted.
     */
    public static void deleteRecordStores() {
        final String[] recordStoreList = RecordStore.listRecordStores();
        if (recordStoreList != null) {
            final int len = recordStoreList.length;
            for (int i = 0; i < len; i++) {
                try {
                    RecordStore.deleteRecordStore(recordStoreList[i]);
                } catch (RecordStoreNotFoundException e) {
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    public boolean firstApplicationLaunch() throws IOException {
        if (!dataLoaded) {
            restore();
        }
        // A partner id of -1 means no registration is stored.
        return (userInfo.getPartnerId() == -1);
    }

    public int getPleexId() {
        if (!userInfo.isReady()) {
            try {
                restore();
            } catch (IOException e) {
                // -1 signals that user info could not be loaded.
                return -1;
            }
        }
        return userInfo.getPleexId();
    }

    public Pleexos getPleexos() {
        return pleexos;
    }
    
    public void resetPleexos() {
        pleexos = new Pleexos();
        // Marked dirty so the next save overwrites the stored tally with the empty one.
        pleexos.setDirty();
    }

    /**
     * True if the list itself changed or any network in it reports a change.
     */
    public boolean isDirtySocialNetwork() {
        if (!dirtySocialNetwork) {
            SocialNetwork sn;
            final int snSize = socialNetworkList.size();
            for (int i = 0; i < snSize; i++) {
                sn = ((SocialNetwork) socialNetworkList.elementAt(i));
                if (sn.isDirty()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public void clearDirtySocialNetwork() {
        dirtySocialNetwork = false;
        SocialNetwork sn;
        int snSize = socialNetworkList.size();
        for (int i = 0; i < snSize; i++) {
            sn = ((SocialNetwork) socialNetworkList.elementAt(i));
            sn.clearDirtyFlag();
        }
    }

    public PleexUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The display flag is raised when the message or the lock state differs from the current one;
     * repeating both unchanged leaves it as it is.
     */
    public void setAccountStatus(final String statusMessage, final boolean locked) {
        if (accountStatusMessage == null || !accountStatusMessage.equals(statusMessage)) {
            accountStatusMessage = statusMessage;
            displayAccountStatusMessage = true;
        }
        if (accountLocked != locked) {
            accountLocked = locked;
            displayAccountStatusMessage = true;
        }
    }

    public boolean isAccountLocked() {
        return accountLocked;
    }

    public String getAccountStatusMessage() {
        return accountStatusMessage;
    }

    public boolean shouldDisplayAccountStatusMessage() {
        // While the account is locked this stays true even after setAccountStatusMessageDisplayed.
        return (accountLocked || displayAccountStatusMessage);
    }

    public Vector getSocialNetworkList() {
        return socialNetworkList;
    }

    public void addSocialNetworkToList(final SocialNetwork newSn) {
        socialNetworkList.addElement(newSn);
        // Marks the list dirty so the next save writes it.
        dirtySocialNetwork = true;
    }

    /**
     * Returns the first network with the given id, or null if none matches.
     */
    public SocialNetwork getSocialNetwork(final int snId) {
        SocialNetwork sn;
        final int listSize = socialNetworkList.size();
        for (int i = 0; i < listSize; i++) {
            sn = (SocialNetwork) socialNetworkList.elementAt(i);
            if (sn.getId() == snId) {
                return sn;
            }
        }
        return null;
    }

    /**
     * @return the ping_to_server_done value
     */
    public boolean isPingToServerDone() {
        return ping_to_server_done;
    }

    /**
     * Set the ping_to_server_done done to done
     * @param done the done value to be set
     */
    public void setPingtoServerDone(final boolean done) {
        ping_to_server_done = done;
        // Marks the ping store dirty so the next save writes the new value.
        dirtyPingToServer = true;
    }

    public void setAccountStatusMessageDisplayed() {
        displayAccountStatusMessage = false;
    }

    /**
     * With wall networks limited to 140, 0 and 100 characters the loop ends with min 100.
     */
    public int getMaxCharacterCount() {
        SocialNetwork sn;
        final int size = socialNetworkList.size();
        int snMaxCharacter, min = 0;
        // The result is 0 when no wall network has a limit.
        for (int i = 0; i < size; i++) {
            sn = (SocialNetwork) socialNetworkList.elementAt(i);
            if (sn.isMyWallFeature()) {
                snMaxCharacter = sn.getMaxCharacter();
                // smallest non-zero limit; 0 means no limit
                if (snMaxCharacter != 0 && (min == 0 || snMaxCharacter < min)) {
                    min = snMaxCharacter;
                }
            }
        }
        return min;
    }
}
