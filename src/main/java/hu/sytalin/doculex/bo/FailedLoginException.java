/*
 * A checked login failure: it extends Throwable directly, with constructors for a message, a
 * cause, or both.
 */
package hu.sytalin.doculex.bo;

public class FailedLoginException extends Throwable {
    public FailedLoginException(String detailMessage) {
        super(detailMessage);
    }

    public FailedLoginException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public FailedLoginException(Throwable cause) {
        super(cause);
    }
}
