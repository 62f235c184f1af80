/*
 * Mutable holder for a ticket id, a document id, an active segment index and a translation flag.
 * The constructor sets all four, and each setter changes one later.
 */
package org.brarimex.editor.opp.services;

public class OPPContextData {

    private int activeSegment;

    private boolean withTranslation;

    /**
     * Package-private, unlike the first two fields, so code in this package can read or write
     * docId and ticketId directly, bypassing the accessors.
     */
    String docId;

    String ticketId;

    public OPPContextData(
            String ticketId, String docId, int activeSegment, boolean withTranslation) {
        this.ticketId = ticketId;
        this.docId = docId;
        this.activeSegment = activeSegment;
        this.withTranslation = withTranslation;
    }

    public int getActiveSegment() {
        return activeSegment;
    }

    public String getDocId() {
        return docId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public boolean isWithTranslation() {
        return withTranslation;
    }

    public void setActiveSegment(int activeSegment) {
        this.activeSegment = activeSegment;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setWithTranslation(boolean withTranslation) {
        this.withTranslation = withTranslation;
    }

}
