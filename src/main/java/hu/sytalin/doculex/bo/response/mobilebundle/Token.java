package hu.sytalin.doculex.bo.response.mobilebundle;

/**
 * Answer of cmd "Connect" (form fields user, pass, siteid "doculex").
 * JSON shape:
 * <pre>
 * success: {"status": "OK", "message": "", "errorcode": 0, "token": "session-token"}
 * refused: {"status": "ERROR", "message": "Hibás felhasználónév vagy jelszó", "errorcode": 1}
 * </pre>
 * token is the session token the other commands take in their token field. On a refusal message
 * is shown to the user.
 */
public class Token extends MobileBundleResponse {
    public String token;
}
