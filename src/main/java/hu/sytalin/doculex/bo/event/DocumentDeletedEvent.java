/*
 * EventBus event posted by Document.deleteThis after the soft delete has been stored.
 */
package hu.sytalin.doculex.bo.event;

import hu.sytalin.doculex.bo.Document;

public class DocumentDeletedEvent {
    public final Document document;

    public DocumentDeletedEvent(Document doc) {
        document = doc;
    }

}
