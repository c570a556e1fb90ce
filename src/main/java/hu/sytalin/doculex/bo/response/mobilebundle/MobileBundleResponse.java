package hu.sytalin.doculex.bo.response.mobilebundle;

/**
 * Status fields shared by every answer of the account server (POST /mobil/, the command in the
 * form field cmd): {"status": "OK", "message": "", "errorcode": 0, ...command's own fields}.
 * <ul>
 * <li>status "OK": the command succeeded (errorcode 0).</li>
 * <li>status "ERROR": refused; message says why (the login screen shows it to the user) and
 * errorcode (a number) tells the kind. errorcode 2 means the token sent is expired or unknown:
 * the app then logs in again with the stored credentials. Other codes (e.g. 1 for a wrong user
 * name or password) are only logged.</li>
 * </ul>
 */
public class MobileBundleResponse {
    public static final String STATUS_OK = "OK";
    public static final String STATUS_ERROR = "ERROR";
    public static final int ERRORCODE_TOKEN_EXPIRED = 2;

    public String status;
    public String message;
    public int errorcode;

    public boolean isSuccessful() {
        return STATUS_OK.equals(status);
    }

    public boolean isTokenExpired() {
        return !isSuccessful() && errorcode == ERRORCODE_TOKEN_EXPIRED;
    }
}
