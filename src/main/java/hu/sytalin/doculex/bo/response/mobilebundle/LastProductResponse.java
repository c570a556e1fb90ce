package hu.sytalin.doculex.bo.response.mobilebundle;

/**
 * Answer of cmd "GetLastProductByFunctionalLicense" (form fields token, license "0758") and of cmd
 * "AddDoculexProducts" (form fields token, productIds: one product code).
 * JSON shape:
 * <pre>
 * {"status": "OK", "message": "", "errorcode": 0, "lastProduct": {"productId": "DOCULEXPROBA-NG"}}
 * never had a product of the licence: {"status": "OK", "message": "", "errorcode": 0, "lastProduct": null}
 * refused: {"status": "ERROR", "message": "why", "errorcode": 3}
 * expired token: {"status": "ERROR", "message": "Lejárt token", "errorcode": 2}
 * </pre>
 * For GetLastProductByFunctionalLicense a successful answer with no lastProduct makes the login add
 * the trial. For AddDoculexProducts status "OK" means the product was added (lastProduct may then
 * name it); on a refusal message says why.
 */
public class LastProductResponse extends MobileBundleResponse {
    public LastProduct lastProduct;
}
