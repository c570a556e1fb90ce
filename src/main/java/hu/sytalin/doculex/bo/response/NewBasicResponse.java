package hu.sytalin.doculex.bo.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the account server's newer commands (userregistration, modifyuseraddress).
 * JSON shape:
 * <pre>
 * success: {"errors": []}                      (an absent "errors" also means success)
 * failure: {"errors": [{"code": "16", "messageHU": "A felhasználónév már foglalt."}]}
 * </pre>
 * The call succeeded when the errors list is empty; a refusal carries at least one error. code is
 * a string of digits (RegisterFragment parses it): "16" and "30" have their own texts in the app,
 * any other code shows messageHU as is.
 */
public class NewBasicResponse {
    public List<ErrorItem> errors = new ArrayList<>();

    public boolean isSuccessful() {
        return errors == null || errors.isEmpty();
    }

    public static class ErrorItem {
        public String code;
        public String messageHU;
    }
}
