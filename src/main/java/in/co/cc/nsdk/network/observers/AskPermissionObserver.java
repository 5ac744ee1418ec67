/*
 * Callback with the permission result; unlike the others here, not a BaseObserver.
 */
package in.co.cc.nsdk.network.observers;

public interface AskPermissionObserver {
    void onAskPermission(boolean granted);
}
