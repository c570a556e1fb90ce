/*
 * Base addresses of the remote services; API_URL_MOBILEBUNDLE holds the same value as the live
 * bundle address.
 */
package hu.sytalin.doculex;

public class Constants {

    public static final String API_URL_MOBILEBUNDLE_LIVE = "https://bundle.example/";
    public static final String API_URL_MOBILEBUNDLE_TEST = "https://bundle-staging.example/";

    public static final String API_URL_DOCULEX_LIVE = "https://accounts.example/";

    public static final String API_URL_MOBILEBUNDLE = "https://bundle.example/";
}
