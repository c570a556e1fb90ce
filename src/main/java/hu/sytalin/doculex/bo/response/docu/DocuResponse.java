package hu.sytalin.doculex.bo.response.docu;

/**
 * Status fields shared by the document-processing server's answers (upload, get).
 * JSON: {"state": "success", "message": "..."}; state "success" means the call succeeded, the
 * other values are listed where they are read (see Document). message is free text for logs.
 */
public class DocuResponse {
    public static final String STATE_SUCCESS = "success";

    public String state;
    public String message;

    public boolean isSuccessful() {
        return STATE_SUCCESS.equals(state);
    }
}
