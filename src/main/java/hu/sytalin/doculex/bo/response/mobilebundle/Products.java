package hu.sytalin.doculex.bo.response.mobilebundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of cmd "CheckTokenCompLexIDJson" (form field token): the products the token's user owns.
 * JSON shape:
 * <pre>
 * {"status": "OK", "message": "", "errorcode": 0,
 *  "products": [{"id": "DOCULEXPROBA-NG", "validTo": 1767225599}]}
 * expired token: {"status": "ERROR", "message": "Lejárt token", "errorcode": 2}
 * </pre>
 * products lists the user's DocuLex products that are valid now (send [] when none, not null). A
 * listed product whose validTo has passed does not count for hasSubscription, but the settings
 * screen treats any listed non-trial product as a subscription, so list current ones only.
 */
public class Products extends MobileBundleResponse {
    public List<Product> products = new ArrayList<>();

    /**
     * True when at least one product (the trial included) is valid now.
     */
    public boolean hasSubscription() {
        if (products == null) return false;
        long now = System.currentTimeMillis();
        for (Product product : products) {
            if (product.getValidTo() > now) {
                return true;
            }
        }
        return false;
    }
}
