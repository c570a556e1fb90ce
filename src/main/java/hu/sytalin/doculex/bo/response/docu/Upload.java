package hu.sytalin.doculex.bo.response.docu;

/**
 * Answer of POST /DocuBridge/ws/rs/upload (multipart: corporate_id, format, image[] parts).
 * JSON shape:
 * <pre>
 * accepted: {"state": "success", "token": "job-token", "message": ""}
 * refused:  {"state": "error", "message": "why"}
 * </pre>
 * token names the processing job; the app later asks GET /DocuBridge/ws/rs/get/{token} for it.
 */
public class Upload extends DocuResponse {
    public String token;
}
