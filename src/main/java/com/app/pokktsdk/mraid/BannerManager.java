/*
 * Process-wide registry that maps screen names to BannerUnit objects and decides when a container
 * may receive a banner. loadBanner is the entry point: it requires Tellalin to be initialized, the
 * container not to overlap another shown banner container, and the container to be visible. It
 * then either creates a unit, which starts a load, or adds the container to the existing unit and
 * reuses its campaign. removeBanner tears down MRAID views and drops units left with no
 * containers. setAutoRefresh sets the flag each BannerUnit reads before refreshing. The maps are
 * public: BannerLoader iterates banners and BannerUnit writes refreshStates.
 */
package com.app.pokktsdk.mraid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.AdFormat;
import com.app.pokktsdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.nexage.sourcekit.mraid.MRAIDView;

public class BannerManager {

    /**
     * Created eagerly, so every caller of getInstance shares this one instance and its maps.
     */
    private static BannerManager instance = new BannerManager();
    private boolean autoRefresh = true;
    /**
     * Keys are the screen names exactly as passed to loadBanner.
     */
    public HashMap<String, BannerUnit> banners = new HashMap<>();
    /**
     * The code here only ever stores false (when a unit is created or gets a campaign) and removes
     * entries when a container is removed.
     */
    public HashMap<String, Boolean> refreshStates = new HashMap<String, Boolean>();

    public static BannerManager getInstance() {
        return instance;
    }

    private BannerManager() {
    }

    private boolean isFullyVisible(ViewGroup layout) {
        //Get the container desired width and height
        int height = layout.getHeight();
        int width = layout.getWidth();

        //Get the visible rectangle
        Rect r = new Rect();
        layout.getLocalVisibleRect(r);

        //Get the visible view right and bottom positions
        int rw = r.right;
        int rh = r.bottom;

        return rw == width && rh == height;
    }

    /**
     * Checks against every shown container of every unit, skipping the container itself in the
     * screen's own unit, so loading that screen into it again does not report overlap.
     */
    private boolean isOverlapping(ViewGroup viewToBeAdded, String screenName) {
        // Returns on the first intersection. Global visible rects compare only the on-screen
        // parts, and Rect.intersects needs a shared area, so containers that merely touch along an
        // edge do not count as overlapping.
        for(Map.Entry<String,BannerUnit> entry: banners.entrySet()) {
            BannerUnit unit = banners.get(entry.getKey());
            for(int i=0;i<unit.containers.size();i++) {
                ViewGroup container = unit.containers.get(i);
                if ((container != viewToBeAdded || !entry.getKey().equals(screenName)) && container.isShown()) {
                    Rect viewTobeAddedRect = new Rect();
                    viewToBeAdded.getGlobalVisibleRect(viewTobeAddedRect);
                    Rect containerRect = new Rect();
                    container.getGlobalVisibleRect(containerRect);

                    if (Rect.intersects(viewTobeAddedRect, containerRect)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public BannerUnit getBanner(String screenName) {
        // Returns null when the map is empty or has no exact key match.
        if(banners != null && banners.size() != 0) {
            return banners.get(screenName);
        }
        return null;
    }

    public void reloadBanner(Context context,String screenName) {
        // Swaps in a new Context on the first unit whose screen name matches ignoring case. The
        // unit keeps its containers and campaign; only later loads and shows use the new context.
        if(banners != null) {
            for(Map.Entry<String,BannerUnit> entry: banners.entrySet()){
                BannerUnit unit = banners.get(entry.getKey());
                if (unit.getScreenName().equalsIgnoreCase(screenName)) {
                    // Means screen name found, lets update its context
                    unit.setContext(context);
                    break;
                }
            }
        }
    }

    public void loadBanner(Context context, String screenName,ViewGroup container) {
        if (!TellalinState.isTellalinInitialized()) {
            Logger.e("Tellalin is not initialized");
            BannerLoader.notifyLoadFailed(screenName,"Tellalin is not initialized. First initialise Tellalin");
        }
        else if (isOverlapping(container, screenName)) {
            Logger.e("Banner overlapping");
            BannerLoader.notifyLoadFailed(screenName, "Banner container overlapping with one of existing banner. Please check.");
        } else {
            // A container passes only when it is VISIBLE and isFullyVisible also holds.
            if(container.getVisibility() == View.VISIBLE && isFullyVisible(container)) {
                try {
                    BannerUnit unit = getBanner(screenName);
                    // The unit and its container are registered before loadAd, because
                    // BannerLoader finds the unit in banners and draws into its containers when
                    // the campaign arrives.
                    if(unit == null) {
                        AdConfig config = new AdConfig();
                        config.setScreenName(screenName);
                        config.setAdFormat(AdFormat.BANNER);
                        unit = new BannerUnit(context,config);
                        banners.put(screenName, unit);
                        unit.containers.add(container);
                        refreshStates.put(screenName,false);
                        unit.loadAd();
                    } else {
                        // For an existing unit, the container is added at most once. reuseBanner
                        // then draws the held campaign into any empty container without a new
                        // request.
                        if(!unit.containers.contains(container)) {
                            unit.containers.add(container);
                        }
                        unit.setScreenName(screenName);
                        unit.reuseBanner();
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            } else {
                BannerLoader.notifyLoadFailed(screenName,"Container is not visible on screen for " + screenName);
            }
        }
    }

    public void removeBanner(ViewGroup viewToRemove) {
        // Closes and destroys each MRAIDView child before clearing the container, then detaches
        // the container from the units. Units left with no containers stop refreshing. Their
        // screens are collected and removed after the loop, because removing map entries while
        // iterating entrySet would throw ConcurrentModificationException.
        if(viewToRemove != null) {
            try {
                int totalChildren = viewToRemove.getChildCount();
                for (int i = 0; i < totalChildren; i++) {
                    if (viewToRemove.getChildAt(i) instanceof MRAIDView) {
                        MRAIDView child = ((MRAIDView) viewToRemove.getChildAt(i));
                        child.closeBanner();
                        child.removeAllViews();
                        child.destroy();
                    }
                }
                viewToRemove.removeAllViews();
                ArrayList<String> screenToBeRemoved = new ArrayList<>();
                for(Map.Entry<String,BannerUnit> entry: banners.entrySet()){
                    BannerUnit unit = banners.get(entry.getKey());
                    for(int i=0;i<unit.containers.size(); i++) {
                        ViewGroup container = unit.containers.get(i);
                        if(container != null) {
                            unit.containers.remove(viewToRemove);
                            refreshStates.remove(unit.getScreenName());
                            if (unit.containers.size() == 0) {
                                unit.cancelRefresh();
                                screenToBeRemoved.add(unit.getScreenName());
                            }
                        }
                    }
                }
                for(int i=0;i<screenToBeRemoved.size(); i++) {
                    // A screen can be listed more than once; removing a key that is already gone
                    // is harmless.
                    banners.remove(screenToBeRemoved.get(i));
                }
                screenToBeRemoved.clear();
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }

    public void setAutoRefresh(boolean enabled) {
        // Turning the flag on reschedules every unit at once. Turning it off cancels nothing: each
        // pending refreshTask checks the flag when it fires and then ends without rescheduling.
        Logger.d("shouldAutoRefresh called: " + enabled);
        autoRefresh = enabled;
        if (autoRefresh) {
            for(Map.Entry<String,BannerUnit> entry: banners.entrySet()){
                BannerUnit unit = banners.get(entry.getKey());
                unit.scheduleRefresh();
            }
        }
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }
}
