/*
 * EventBus event carrying the Document whose processing finished successfully.
 */
package hu.sytalin.doculex.bo.event;

import hu.sytalin.doculex.bo.Document;

public class DocProcessingCompletedEvent {
    public final Document document;

    public DocProcessingCompletedEvent(Document document) {
        this.document = document;
    }
}
