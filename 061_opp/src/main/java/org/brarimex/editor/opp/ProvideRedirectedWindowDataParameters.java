/*
 * Holds the ticket id that ProvideRedirectedWindowDataController uses to fetch and consume stored
 * OPP data.
 */
package org.brarimex.editor.opp;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class ProvideRedirectedWindowDataParameters extends AbstractWuiControllerParameter {

    private String _ticketId;

    public String getTicketId() {
        return _ticketId;
    }

    public void setTicketId(String ticketId) {
        _ticketId = ticketId;
    }

}
