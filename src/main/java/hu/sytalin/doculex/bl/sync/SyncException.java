/*
 * Checked exception for sync failures that keeps the original exception as its cause.
 */
package hu.sytalin.doculex.bl.sync;

public class SyncException extends Exception {
    public SyncException(Exception e) {
        super(e);
    }
}
