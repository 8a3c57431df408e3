/*
 * Holds a success and failure action queued during a connection attempt; equality is identity.
 */
package app.purchase;

public class PendingCallbacks {
    public Runnable failureCallback = null;
    public Runnable successCallback = null;

    public boolean equals(Object obj) {
        return this == obj;
    }
}
