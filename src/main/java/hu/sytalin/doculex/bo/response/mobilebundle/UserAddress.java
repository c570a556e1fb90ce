package hu.sytalin.doculex.bo.response.mobilebundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Answer of cmd "GetUserAddress" (form field token): the user's billing address.
 * JSON shape:
 * <pre>
 * {"status": "OK", "message": "", "errorcode": 0,
 *  "result": {"billZip": "1011", "billCity": "Budapest", "billStreet": "Fő utca 1.", "tel": "+36 1 234 5678"}}
 * </pre>
 * The keys are the form field names of cmd "UserAddressModification"; every value is a string, a
 * missing key or "" means not given. The address is complete (valid for a purchase) when billZip,
 * billCity and billStreet are all non-blank; tel is optional. result is kept as a HashMap so it can
 * travel in an Intent.
 */
public class UserAddress extends MobileBundleResponse {
    public static final String KEY_POSTAL_CODE = "billZip";
    public static final String KEY_CITY = "billCity";
    public static final String KEY_ADDRESS = "billStreet";
    public static final String KEY_TEL = "tel";

    public HashMap<String, String> result = new HashMap<>();

    public UserAddress() {
    }

    /**
     * Wraps a result map passed on in an Intent; a null map stands for an empty address.
     */
    public UserAddress(Map<String, String> result) {
        if (result != null) {
            this.result = new HashMap<>(result);
        }
    }

    public String getTel() {
        return get(KEY_TEL);
    }

    public String getPostalCode() {
        return get(KEY_POSTAL_CODE);
    }

    public String getCity() {
        return get(KEY_CITY);
    }

    public String getAddress() {
        return get(KEY_ADDRESS);
    }

    public boolean isValid() {
        return !getPostalCode().trim().isEmpty()
                && !getCity().trim().isEmpty()
                && !getAddress().trim().isEmpty();
    }

    /**
     * Returns "" for a key that is missing or null, so the values can go straight into text fields.
     */
    private String get(String key) {
        if (result == null) return "";
        String value = result.get(key);
        return value != null ? value : "";
    }
}
