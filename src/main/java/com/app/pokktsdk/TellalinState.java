package com.app.pokktsdk;

import android.support.annotation.Keep;

import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class help to maintain a global state of the SDK.
 */
@Keep
public class TellalinState {

    /**
     * Holds the isAdAvailable tracker sent state
     */
    public static boolean isAdAvailableTrackerSent = false;
    /**
     * Holds the expired offer details
     */
    public static String expiredOffers = "";
    private static TellalinConfig tellalinConfig;
    /**
     * Like the maps below, this is a plain HashMap with no locking, keyed by AdConfig equality.
     */
    private static Map<AdConfig, AdCampaign> campaignMap = new HashMap<>();
    private static Map<AdConfig, Boolean> availabilityMap = new HashMap<>();
    /**
     * State of the cache lock for each AdConfig object
     */
    private static ConcurrentMap<AdConfig, AtomicBoolean> lockMap = new ConcurrentHashMap<>();
    private static Map<AdConfig, Float> pointsMap = new HashMap<>();
    private static AtomicBoolean isTellalinInitializing = new AtomicBoolean(false);
    private static AtomicBoolean isTellalinPlaying = new AtomicBoolean(false);
    public static StringBuilder MRAIDJS = new StringBuilder();
    /**
     * Boxed. setTellalinInitialized must not be given null, because callers negate the result and
     * unboxing null throws.
     */
    private static Boolean isInitDone = false;
    /**
     * setNetworkList replaces this with the caller's own list object, which cleanNetworks then
     * clears.
     */
    private static List<Network> networkList = new ArrayList<>();
    private static List<Network> removalList = new ArrayList<>();
    private static Map<AdConfig, Network> currentNetworkMap = new HashMap<>();
    private static Map<AdConfig, Iterator> networkIteratorMap = new HashMap<>();
    private static Map<String, AdNetwork> networkMap = new HashMap<>();

    public static void setAdCampaign(AdConfig adConfig, AdCampaign adCampaign) {

        if (adConfig != null) {
            campaignMap.put(adConfig, adCampaign);
        } else {
            Logger.e("AdConfig is Null");
        }
    }

    /**
     * Getter for adCampaign
     *
     * @param adConfig is AdConfig for the Ad for which campaign is to be extracted
     * @return the stored campaign, or null if none
     */
    public static AdCampaign getAdCampaign(AdConfig adConfig) {
        return campaignMap.get(adConfig);
    }

    public static void clearAdCampaign(AdConfig adConfig) {
        if (adConfig != null) {
            campaignMap.remove(adConfig);
        } else {
            Logger.e("AdConfig is Null");
        }
    }

    public static void setAvailability(AdConfig adConfig, boolean status) {
        if (adConfig != null) {
            availabilityMap.put(adConfig, status);
        } else {
            Logger.e("AdConfig is Null");
        }
    }

    public static boolean isAdAvailable(AdConfig adConfig) {
        // A missing entry reads as false instead of unboxing null.
        return availabilityMap.get(adConfig) == null ? false : availabilityMap.get(adConfig);
    }

    public static void setPoints(AdConfig adConfig, float points) {
        if (adConfig != null) {
            pointsMap.put(adConfig, points);
        } else {
            Logger.e("AdConfig is Null");
        }
    }

    public static float getPoints(AdConfig adConfig) {
        return (pointsMap.get(adConfig) != null) ? pointsMap.get(adConfig) : 0;
    }

    public static boolean acquireCacheTaskLock(AdConfig adConfig) {
        Logger.i("Acquire Cache Lock called ");
        boolean locked = false;
        if (adConfig != null) {
            // If two threads race here, putIfAbsent keeps the first AtomicBoolean, so both then
            // compare-and-set the same object and only one gets true. A null adConfig returns
            // false before touching the map, which rejects null keys.
            if (lockMap.get(adConfig) == null) {
                lockMap.putIfAbsent(adConfig, new AtomicBoolean(false));
            }

            locked = lockMap.get(adConfig).compareAndSet(false, true);
        } else {
            Logger.i("Acquire Cache Lock Failed. AdConfig is Null ");
        }

        return locked;

    }

    /**
     * Release the cache task lock
     *
     * @param adConfig is the ad for which the lock needs to be released
     * @return true if released or no lock existed
     */
    public static boolean releaseCacheTaskLock(AdConfig adConfig) {
        Logger.i("Release Cache Lock called ");
        boolean released = false;
        if (adConfig != null) {
            if (lockMap.get(adConfig) != null) {
                // Returns true when no entry exists, and false when an entry exists but isn't
                // held.
                released = lockMap.get(adConfig).compareAndSet(true, false);
            } else {
                released = true;
            }
        } else {
            Logger.i("Release Cache Lock Failed. AdConfig is Null ");
        }
        return released;
    }

    /**
     * Acquire the Tellalin Init Task Lock
     *
     * @return true if the lock was acquired
     */
    public static boolean acquireTellalinInitLock() {
        Logger.i("Acquire Init Lock called ");
        return isTellalinInitializing.compareAndSet(false, true);
    }

    /**
     * Release the Tellalin Init Task lock
     *
     * @return true if the lock was released
     */
    public static boolean releaseTellalinInitLock() {
        Logger.i("Release Init Lock called ");
        return isTellalinInitializing.compareAndSet(true, false);
    }

    /**
     * Acquire the Tellalin Play Task Lock
     *
     * @return true if the lock was acquired
     */
    public static boolean acquireTellalinPlayLock() {
        Logger.i("Acquire Play Lock called ");
        return isTellalinPlaying.compareAndSet(false, true);
    }

    /**
     * Release the Tellalin Play Task lock
     *
     * @return true if the lock was released
     */
    public static boolean releaseTellalinPlayLock() {
        Logger.i("Release Play Lock called ");
        return isTellalinPlaying.compareAndSet(true, false);
    }

    /**
     * Return the stored network iterator for a particular ad; a fresh load
     * replaces it with a new iterator over the network list
     *
     * @return the network iterator of the ad
     */
    public static Iterator<Network> getNetworkCachingIterator(
            boolean freshLoad, AdConfig adConfig) {
        Logger.d("Tellalin cache task lock fresh call " + freshLoad);
        // A fresh load restarts from the first network. Otherwise iteration resumes where it left
        // off, or returns null if none was started. If networkList changes after the iterator is
        // made, a fail-fast list such as ArrayList throws ConcurrentModificationException on the
        // iterator's next use.
        if (freshLoad) {
            networkIteratorMap.remove(adConfig);
            networkIteratorMap.put(adConfig, networkList.iterator());
        }

        return networkIteratorMap.get(adConfig);
    }

    /**
     * Return the current network to cache
     *
     * @return the current network, or null if none
     */
    public static Network getCurrentNetwork(AdConfig adConfig) {
        return (currentNetworkMap.get(adConfig) != null) ? currentNetworkMap
                .get(adConfig) : null;
    }

    /**
     * Set the current network to cache
     */
    public static void setCurrentNetwork(AdConfig adConfig, Network network) {
        if (adConfig != null) {
            currentNetworkMap.put(adConfig, network);
        } else {
            Logger.e("AdConfig is Null");
        }
    }

    public static void setNetworkList(List<Network> list) {
        networkList = list;
    }

    public static List<Network> getNetworkList() {
        return networkList;
    }

    /**
     * Mark a network for removal from the list
     *
     * @param network the network to be removed
     */
    public static void removeNetwork(Network network) {
        // Removal is deferred until syncNetworkList, so an iterator over networkList stays usable
        // meanwhile.
        removalList.add(network);
    }

    /**
     * Remove all the networks marked in removal list
     */
    public static void syncNetworkList() {
        // removeAll matches by equals. removalList is not emptied here, only by cleanNetworks.
        networkList.removeAll(removalList);
    }

    /**
     * Store the network to the hash map
     *
     * @param networkPackage
     * @param adNetwork
     */
    public static void putNetworkInMap(String networkPackage,
                                       AdNetwork adNetwork) {
        networkMap.put(networkPackage, adNetwork);
    }

    /**
     * Get the network from hash map using its key
     *
     * @param applicationId
     * @return the stored network, or null if none
     */
    public static AdNetwork getNetworkFromMap(String applicationId) {
        return networkMap.get(applicationId);
    }

    /**
     * Reset the network data
     */
    public static void cleanNetworks() {
        currentNetworkMap.clear();
        networkIteratorMap.clear();
        networkMap.clear();
        networkList.clear();
        removalList.clear();
    }

    /**
     * Get TellalinConfig
     *
     * @return the stored TellalinConfig
     */
    public static TellalinConfig getTellalinConfig() {
        return tellalinConfig;
    }

    /**
     * Store a copy of the given TellalinConfig
     *
     * @param config
     */
    public static void setTellalinConfig(TellalinConfig config) {
        try {
            if (config != null) {
                // On a null config or a failed clone, the previous config stays.
                tellalinConfig = config.clone();
            } else {
                Logger.e("Tellalin Config is Null");
            }
        } catch (CloneNotSupportedException e) {
            Logger.printStackTrace("Could not copy tellalin config", e);
        }
    }

    /**
     * Check the service initialization status
     *
     * @return true if initialized
     */
    public static Boolean isTellalinInitialized() {
        return isInitDone;
    }

    /**
     * Set Init Status
     *
     * @param initDone
     */
    public static void setTellalinInitialized(Boolean initDone) {
        TellalinState.isInitDone = initDone;
    }


    public static boolean isCampaignShared(String campaignFormUrl) {
        boolean isCampaignShared = false;
        int adPlayCounters = 0;
        // Counts campaigns across all AdConfigs that share this form URL, ignoring case. Shared
        // means more than one: two ads holding it gives true, one gives false. Entries whose URL
        // fails isValidString are skipped.
        for (AdCampaign entry : campaignMap.values()) {
            if (TellalinAdManager.isValidString(entry.getCampaignFormUrl())) {
                if (entry.getCampaignFormUrl().equalsIgnoreCase(campaignFormUrl)) {
                    adPlayCounters++;
                }
            }
        }
        
        if(adPlayCounters > 1){
            isCampaignShared = true;
        }
        return isCampaignShared;
    }
}
