/*
 * Holds a window on/off flag, a URL, a text direction, a ticket id, a document id, a segment list
 * with a type that selects how it is sent, and an auto-open flag in an OPPElementContext. It
 * builds a state named "opp" from them. Every setter and clearSegmentData calls invalidateState()
 * before writing. createState turns the segment list into a compact JSON string stored under a key
 * chosen by the segment type. postProcessReading resets the window flag, the segment list and
 * type, and the auto-open flag, but leaves the URL, direction, ticket id and document id in place.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.EncodingUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.OPPElement;
import org.brarimex.editor.wui.elements.OppSegmentDataType;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;

public class OPPElementImpl extends ComplexCacheableElement implements OPPElement {

    protected static final String AUTOMATICALLY_OPEN_PREVIEW = "automaticallyOpenPreview";
    protected static final String ELEMENT_NAME = "opp";
    protected static final String TEXT_DIRECTION = "direction";
    protected static final String TICKET_ID = "ticketId";
    protected static final String TRANSLATED_SEGMENTS = "translatedSegments";
    protected static final String ACTIVE_SEGMENT = "activeSegment";
    protected static final String TURN_WINDOW_ON = "turnWindowOn";
    protected static final String URL_TO_OPEN = "urlToOpen";

    @Override
    public void clearSegmentData(OppSegmentDataType segmentDataType) {
        invalidateState();
        provideRealContext().segmentData = null;
        provideRealContext().segmentDataType = segmentDataType;
    }

    @Override
    public String getDocId() {
        return provideRealContext().docId;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public List<SimpleSegmentContent> getSegmentData() {
        return provideRealContext().segmentData;
    }

    @Override
    public OppSegmentDataType getSegmentDataType() {
        return provideRealContext().segmentDataType;
    }

    /**
     * Derived, not stored: maps the rtlDirection flag to "rtl" or "ltr" for the state's direction
     * key.
     */
    public String getTextDirection() {
        return (isDirectionRtl()) ? "rtl" : "ltr";
    }

    @Override
    public String getTicketId() {
        return provideRealContext().ticketId;
    }

    @Override
    public String getUrlToOpen() {
        return provideRealContext().urlToOpen;
    }

    @Override
    public boolean isAutomaticallyOpenPreview() {
        return provideRealContext().automaticallyOpenPreview;
    }

    @Override
    public boolean isDirectionRtl() {
        return provideRealContext().rtlDirection;
    }

    @Override
    public boolean isTurnWindowOn() {
        return provideRealContext().turnWindowOn;
    }

    @Override
    public void setAutomaticallyOpenPreview(boolean automaticallyOpenPreview) {
        invalidateState();
        provideRealContext().automaticallyOpenPreview = automaticallyOpenPreview;
    }

    @Override
    public void setDirectionRtl(boolean isRtl) {
        invalidateState();
        provideRealContext().rtlDirection = isRtl;
    }

    @Override
    public void setDocId(String docId) {
        invalidateState();
        provideRealContext().docId = docId;
    }

    @Override
    public void setSegmentData(List<SimpleSegmentContent> segmentData, OppSegmentDataType segmentDataType) {
        invalidateState();
        provideRealContext().segmentData = segmentData;
        provideRealContext().segmentDataType = segmentDataType;
    }

    @Override
    public void setSegmentData(SimpleSegmentContent segmentData, OppSegmentDataType segmentDataType) {
        invalidateState();
        provideRealContext().segmentData = Arrays.asList(segmentData);
        provideRealContext().segmentDataType = segmentDataType;
    }

    @Override
    public void setTicketId(String ticketId) {
        invalidateState();
        provideRealContext().ticketId = ticketId;
    }

    @Override
    public void setTurnWindowOn(boolean turnWindowOn) {
        invalidateState();
        provideRealContext().turnWindowOn = turnWindowOn;
    }

    @Override
    public void setUrlToOpen(String urlToOpen) {
        invalidateState();
        provideRealContext().urlToOpen = urlToOpen;
    }

    private OPPElementContext provideRealContext() {
        return provideContext(OPPElementContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new OPPElementContext();
    }

    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();
        boolean turnWindowOn = isTurnWindowOn();
        stateMap.put(TURN_WINDOW_ON, turnWindowOn);
        String urlToOpen = getUrlToOpen();
        stateMap.put(URL_TO_OPEN, urlToOpen);
        stateMap.put(TEXT_DIRECTION, getTextDirection());
        // docId is kept in the context but is not written to the state map.
        stateMap.put(TICKET_ID, getTicketId());

        // configure segments data
        OppSegmentDataType segmentDataType = getSegmentDataType();
        // With no type set, neither segment key is added, even if a list is stored.
        if (segmentDataType != null) {
            String translatedSegmentsResult;
            switch (segmentDataType) {
                case TRANSLATED_SEGMENTS:
                    // Each segment becomes a map with short keys: s for source, t for target, c
                    // for the edited flag as 1 or 0, and m for metadata. A null list gives an
                    // empty view.
                    List<Object> transatedSegmentsView = new ArrayList<Object>();
                    List<SimpleSegmentContent> translatedSegmentsObj = provideRealContext().segmentData;
                    if (translatedSegmentsObj != null) {
                        for (SimpleSegmentContent translatedSegment : translatedSegmentsObj) {
                            Map<String, Object> translatedSegmentMap = new HashMap<String, Object>();
                            translatedSegmentMap.put("s", translatedSegment.getSource());
                            translatedSegmentMap.put("t", translatedSegment.getTarget());
                            int edited = translatedSegment.isEdited() ? 1 : 0;
                            translatedSegmentMap.put("c", edited);
                            translatedSegmentMap.put("m", translatedSegment.getMetadata());
                            transatedSegmentsView.add(translatedSegmentMap);
                        }
                    }
                    // The view list is serialized to a JSON string and passed through
                    // replaceProblematicSymbols, so the state carries a string rather than the
                    // list.
                    translatedSegmentsResult = JSONUtils.putAll(transatedSegmentsView);
                    translatedSegmentsResult = EncodingUtils.replaceProblematicSymbols(translatedSegmentsResult);
                    stateMap.put(TRANSLATED_SEGMENTS, translatedSegmentsResult);
                    break;
                case ACTIVE_SEGMENT:
                    List<Object> activeSegmentView = new ArrayList<Object>();
                    List<SimpleSegmentContent> segmentDataObj = provideRealContext().segmentData;
                    if (segmentDataObj != null) {
                        // Only the first element is sent. A non-null list must hold at least one
                        // element, since get(0) on an empty list throws IndexOutOfBoundsException.
                        // A null first element leaves the view empty.
                        SimpleSegmentContent activeSegmentObj = segmentDataObj.get(0);
                        if (activeSegmentObj != null) {
                            Map<String, Object> activeSegmentMap = new HashMap<String, Object>();
                            activeSegmentMap.put("s", activeSegmentObj.getSource());
                            activeSegmentMap.put("t", activeSegmentObj.getTarget());
                            int edited = activeSegmentObj.isEdited() ? 1 : 0;
                            activeSegmentMap.put("c", edited);
                            activeSegmentMap.put("m", activeSegmentObj.getMetadata());
                            activeSegmentView.add(activeSegmentMap);
                        }
                    }
                    String activeSegmentResult = JSONUtils.putAll(activeSegmentView);
                    activeSegmentResult = EncodingUtils.replaceProblematicSymbols(activeSegmentResult);
                    stateMap.put(ACTIVE_SEGMENT, activeSegmentResult);
                    break;
                default:
                    // Reached for any OppSegmentDataType constant other than the two handled
                    // above, and aborts building the state.
                    throw new IllegalArgumentException("Unexpected value for segmentDataType: " + segmentDataType);
            }
        }
        stateMap.put(AUTOMATICALLY_OPEN_PREVIEW, isAutomaticallyOpenPreview());

        return new WuiStateImpl(getElementName(), stateMap);
    }

    @Override
    protected boolean postProcessReading() {
        // Returns true if any of the three reset values had been set. For example, with
        // turnWindowOn true and a non-null segment list, both are reset and the result is true,
        // while urlToOpen stays.
        boolean result = false;
        if (isTurnWindowOn()) {
            setTurnWindowOn(false);
            result = true;
        }

        if (getSegmentData() != null) {
            // The cast picks the List overload, since a bare null would match both setSegmentData
            // signatures. This also sets segmentDataType to null. A type left by clearSegmentData
            // with a null list is not reset here.
            setSegmentData((List<SimpleSegmentContent>) null, null);
            result = true;
        }

        if (isAutomaticallyOpenPreview()) {
            setAutomaticallyOpenPreview(false);
            result = true;
        }

        return result;
    }

    /**
     * All fields default to false or null. With rtlDirection false, the direction is "ltr".
     */
    private class OPPElementContext extends CacheableElementContext {

        private List<SimpleSegmentContent> segmentData;

        private boolean automaticallyOpenPreview;

        private OppSegmentDataType segmentDataType;

        private boolean turnWindowOn;

        private String urlToOpen;

        private boolean rtlDirection;

        private String ticketId;

        private String docId;
    }
}
