/*
 * A checked throwable with no message or cause fields of its own.
 */
package hu.sytalin.doculex.bo;

public class TokenException extends Throwable {
}
