package in.co.cc.nsdk.network.observers;

/**
 * Common type of every observer a request carries; the network layer holds them as this type.
 */
public interface BaseObserver {
}
