/*
 * Holds string code constants for login, trial, and monthly or yearly web and in-app products,
 * plus a functional license code; it has no behavior.
 */
package hu.sytalin.doculex.bo;

public class ProductCode {
    public static final String LOGIN = "DOCULEXLOGIN-NG";
    public static final String TRIAL = "DOCULEXPROBA-NG";
    public static final String ONE_MONTH_WEB = "DOCULEXEVES-NG";
    public static final String ONE_YEAR_WEB = "DOCULEXHAVI-NG";
    public static final String ONE_MONTH_IAP = "DOCULEXIAPH-NG";
    public static final String ONE_YEAR_IAP = "DOCULEXIAPE-NG";
    public static final String DOCULEX_FUNCTIONAL_LICENSE = "0758";

}
