package hu.sytalin.doculex.bo.response.mobilebundle;

import java.util.concurrent.TimeUnit;

/**
 * One product the user owns, an element of Products.products.
 * JSON shape: {"id": "DOCULEXPROBA-NG", "validTo": 1767225599}
 * id is a product code of bo.ProductCode (DOCULEXPROBA-NG is the trial); validTo is the end of
 * validity in Unix time, whole SECONDS (1767225599 is 2025-12-31 23:59:59 UTC).
 */
public class Product {
    public String id;
    private long validTo;

    /**
     * End of validity in milliseconds since the epoch, comparable with System.currentTimeMillis().
     */
    public long getValidTo() {
        return TimeUnit.SECONDS.toMillis(validTo);
    }
}
