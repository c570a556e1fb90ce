package hu.sytalin.doculex.bo.response.docu;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of GET /DocuBridge/ws/rs/get/{token}: the state of one processing job.
 * JSON shape:
 * <pre>
 * {"state": "success", "message": "", "format": "rtf", "base64Rtf": "e1xydGYx...",
 *  "lawRefs": [{"lawID": "...", "mainTitle": "...", "subTitle": "...", "text": "..."}]}
 * </pre>
 * state values:
 * <ul>
 * <li>"success": processing finished; base64Rtf holds the document file in Base64, format its
 * extension ("rtf" or "docx", as asked at upload), lawRefs the references found (send [] when
 * none; it must not be null).</li>
 * <li>"waiting": still processing; the app asks again later.</li>
 * <li>"token_expired": the auth_token header is expired; the app logs in again and retries once.</li>
 * <li>"token_not_found": the job token in the path is unknown; the app forgets the job.</li>
 * <li>anything else (e.g. "error"): a failure, reported with message.</li>
 * </ul>
 */
public class Document extends DocuResponse {
    public static final String STATE_WAITING = "waiting";
    public static final String STATE_TOKEN_EXPIRED = "token_expired";
    public static final String STATE_TOKEN_NOT_FOUND = "token_not_found";

    public String base64Rtf;
    public String format;
    public List<LawRef> lawRefs = new ArrayList<>();

    public boolean isWaiting() {
        return STATE_WAITING.equals(state);
    }

    public boolean isTokenExpired() {
        return STATE_TOKEN_EXPIRED.equals(state);
    }

    public boolean isTokenNotFound() {
        return STATE_TOKEN_NOT_FOUND.equals(state);
    }
}
