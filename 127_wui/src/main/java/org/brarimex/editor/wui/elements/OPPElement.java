/*
 * Contract for a preview element fed with segment content. Segment data is set or cleared per
 * OppSegmentDataType, next to a document id, a ticket id, a URL to open, the text direction and
 * flags for the window and for automatic opening.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;

public interface OPPElement extends WuiElement {

    /**
     * Short key strings; LTR and RTL hold the two direction names.
     */
    String EDITED = "c";
    String LTR = "ltr";
    String METADATA = "m";
    String RTL = "rtl";
    String SOURCE = "s";
    String TARGET = "t";

    void clearSegmentData(OppSegmentDataType segmentDataType);

    String getDocId();

    List<SimpleSegmentContent> getSegmentData();

    OppSegmentDataType getSegmentDataType();

    String getTicketId();

    String getUrlToOpen();

    boolean isAutomaticallyOpenPreview();

    boolean isDirectionRtl();

    boolean isTurnWindowOn();

    void setAutomaticallyOpenPreview(boolean automaticallyOpenPreview);

    void setDirectionRtl(boolean rtl);

    void setDocId(String docId);

    /**
     * The two overloads take either a list of segments or a single segment, each tagged with the
     * data type it belongs to.
     */
    void setSegmentData(List<SimpleSegmentContent> segmentData, OppSegmentDataType segmentDataType);

    void setSegmentData(SimpleSegmentContent segmentData, OppSegmentDataType segmentDataType);

    void setTicketId(String ticketId);

    void setTurnWindowOn(boolean turnWindowOn);

    void setUrlToOpen(String urlToOpen);

}
