/*
 * EventBus event carrying the Document whose processing ended with an exception.
 */
package hu.sytalin.doculex.bo.event;

import hu.sytalin.doculex.bo.Document;

public class DocProcessingExceptionEvent {
    public final Document document;

    public DocProcessingExceptionEvent(Document document) {
        this.document = document;
    }
}
