/*
 * EventBus event carrying the Document whose upload completed.
 */
package hu.sytalin.doculex.bo.event;

import hu.sytalin.doculex.bo.Document;

public class DocUploadCompletedEvent {
    public final Document document;

    public DocUploadCompletedEvent(Document document) {
        this.document = document;
    }
}
