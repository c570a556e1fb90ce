/*
 * Callback contract separating the completed, failed and exception outcomes of a typed response.
 */
package hu.sytalin.doculex.bl;

public interface ResponseCallback<T> {
	void onCompleted(T response);

	void onFail(T response);

	void onException(Throwable e);
}
