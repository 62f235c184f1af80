/*
 * Answers a request that carries a ticket id with the OPP data stored under that id. The OPP
 * service hands out that data once through loadAndClear. The stored segments become a list of
 * short-keyed maps, which sit beside the stored full OPP URL, are turned into JSON by JSONUtils
 * and are returned as the responseString entry of the simple view. The OppService is bound and
 * unbound through addOppService and removeOppService, and the field is read and written only
 * through synchronized accessors.
 */
package org.brarimex.editor.opp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.opp.services.OppService;
import org.brarimex.editor.opp.services.OppStorable;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;

public class ProvideRedirectedWindowDataController implements ControllerService {

    private static final String NO_CONTEXT_DATA = "No appropriate contextData found";
    private static final String TRANSLATED_SEGMENTS = "translatedSegments";
    private static final String URL = "url";

    private OppService _oppService;

    @Override
    public Class<?> getParameterClass() {
        return ProvideRedirectedWindowDataParameters.class;
    }

    @Override
    public ModelAndView handle(Object parameter) {

        ProvideRedirectedWindowDataParameters param = (ProvideRedirectedWindowDataParameters) parameter;
        String ticketId = param.getTicketId();

        // With OppServiceImpl, loadAndClear removes the entry, so a second request with the same
        // ticket id finds nothing and fails below.
        OppStorable contextData = getOppService().loadAndClear(ticketId);

        // An unknown or already consumed ticket id ends in a ControllerServiceException rather
        // than an empty response.
        if (contextData == null) {
            throw new ControllerServiceException(NO_CONTEXT_DATA);
        }

        List<Object> transatedSegmentsView = new ArrayList<Object>();

        populateTranslatedSegments(transatedSegmentsView, contextData.getSegments());

        Map<String, Object> transatedSegmentsMap = new HashMap<String, Object>();
        transatedSegmentsMap.put(TRANSLATED_SEGMENTS, transatedSegmentsView);
        transatedSegmentsMap.put(URL, contextData.getFullOppUrl());

        Map<String, Object> model = new HashMap<String, Object>();
        // The whole payload, segments and URL together, travels as the single responseString model
        // entry.
        model.put("responseString", JSONUtils.putAll(transatedSegmentsMap));

        return new ModelAndView(model, "simpleView");
    }

    protected void addOppService(OppService service) {
        setOppService(service);
    }

    protected void removeOppService(OppService service) {
        // The field is cleared only when the departing service is the bound one, so removing an
        // older service after a newer one was added keeps the newer binding.
        if (service.equals(getOppService())) {
            setOppService(null);
        }
    }

    private synchronized OppService getOppService() {
        return _oppService;
    }

    /**
     * Each segment becomes a map in which key s holds the source text, t the target text, c the
     * edited flag and m the metadata. A null list adds nothing, so the translatedSegments entry is
     * then an empty list.
     */
    private void populateTranslatedSegments(List<Object> transatedSegmentsView,
            List<SimpleSegmentContent> translatedSegments) {

        if (translatedSegments == null) {
            return;
        }

        for (SimpleSegmentContent translatedSegment : translatedSegments) {

            Map<String, Object> translatedSegmentMap = new HashMap<String, Object>();
            translatedSegmentMap.put("s", translatedSegment.getSource());
            translatedSegmentMap.put("t", translatedSegment.getTarget());
            // The edited flag is sent as the number 1 or 0, not as a boolean.
            int edited = translatedSegment.isEdited() ? 1 : 0;
            translatedSegmentMap.put("c", edited);
            translatedSegmentMap.put("m", translatedSegment.getMetadata());

            transatedSegmentsView.add(translatedSegmentMap);
        }
    }

    private synchronized void setOppService(OppService oppService) {
        _oppService = oppService;
    }

}
