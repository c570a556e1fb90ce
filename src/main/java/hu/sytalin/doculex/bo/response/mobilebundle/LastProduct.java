package hu.sytalin.doculex.bo.response.mobilebundle;

/**
 * The user's last product of a licence, the lastProduct of LastProductResponse.
 * JSON shape: {"productId": "DOCULEXEVES-NG"} (a product code of bo.ProductCode).
 */
public class LastProduct {
    public String productId;
}
