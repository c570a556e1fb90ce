package hu.sytalin.doculex.bo.response.docu;

/**
 * One law reference found in a processed document, an element of Document.lawRefs.
 * JSON shape: {"lawID": "...", "mainTitle": "...", "subTitle": "...", "text": "..."}.
 * lawID identifies the law (the app keeps the first reference of each lawID and treats an id
 * containing "netjogtar=false" as offline), mainTitle is the law's title, subTitle the section's
 * title and text the quoted paragraph.
 */
public class LawRef {
    private String lawID;
    private String mainTitle;
    private String subTitle;
    private String text;

    public String getLawID() {
        return lawID;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getText() {
        return text;
    }
}
