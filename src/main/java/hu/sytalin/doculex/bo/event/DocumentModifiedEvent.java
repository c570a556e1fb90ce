package hu.sytalin.doculex.bo.event;

import hu.sytalin.doculex.bo.Document;

/**
 * EventBus event, which is send if a document was modified (edited). Type of modification
 * is indicated by {@link #event} flag.
 */
public class DocumentModifiedEvent {
    /**
     * The event field holds TITLE or NOTE. Document posts these only after the update succeeded.
     */
    public static final int NOTE = 1;
    public static final int TITLE = 0;

    public final int event;
    public final Document document;

    public DocumentModifiedEvent(int event, Document document) {
        this.event = event;
        this.document = document;
    }
}
