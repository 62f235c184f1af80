/*
 * Runs a glossary term search for a segment editor request and shows the hits in the active term
 * lookup. checkParam requires non-empty search text and a search location of "source" or "target".
 * extendedHandle resolves the document's project, reads its glossary project and option
 * configuration, and searches with the document's source and target locales. It then hands the
 * hits, together with a glossary name map, to the active SingleTermLookup and rebuilds the pane
 * state. The glossary service lives in one field that is set and cleared through the add and
 * remove methods, behind synchronized accessors.
 */
package org.brarimex.editor.xliff.glossary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.glossary.Term;

public class TermLookupController extends AbstractXliffController {

    /**
     * These are the only accepted values of the searchLocation parameter, and extendedHandle maps
     * each one to a QueryMatchLocation.
     */
    private static final String SOURCE = "source";
    private static final String TARGET = "target";

    /**
     * Read and written only through the synchronized accessors; it is null until
     * addGlossaryService runs and again after a matching removeGlossaryService.
     */
    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {
        return TermLookupControllerParameters.class;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * Looks the project up through the XLIFF registry by the request's docId, not from the holder
     * passed to the handler.
     */
    private BlProject provideBlProject(final TermLookupControllerParameters param) {
        final String docId = param.getDocId();
        final XliffDocumentHolder xliffDocumentHolderExtended = getXliffRegistry().getDocument(docId);
        return xliffDocumentHolderExtended.getBlProject();
    }

    /**
     * The options item comes from the MlProject behind the BlProject, while the glossary project
     * item comes from the BlProject itself; a missing item fails the request with a
     * ControllerServiceException.
     */
    private GlossaryOptionsConfigurationItem provideGlossaryOptionConfigurationItem(final BlProject blProject) {
        final GlossaryOptionsConfigurationItem glossaryOptionsConfigurationItem = blProject
                .getMlProject().getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);
        if (glossaryOptionsConfigurationItem == null) {
            throw new ControllerServiceException("GlossaryOptionsConfigurationItem is null");
        }
        return glossaryOptionsConfigurationItem;
    }

    /**
     * Fails the request when the project has no glossary configuration, because both the search
     * and the name map need it.
     */
    private GlossaryProjectConfigurationItem provideGlossaryProjectConfigurationItem(final BlProject blProject) {
        final GlossaryProjectConfigurationItem glossaryItem = blProject
                .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
        if (glossaryItem == null) {
            throw new ControllerServiceException("GlossaryProjectConfigurationItem is null");
        }
        return glossaryItem;
    }

    private synchronized void setGlossaryService(final GlossaryService glossaryService) {
        this._glossaryService = glossaryService;
    }

    protected void addGlossaryService(final GlossaryService glossaryService) {
        setGlossaryService(glossaryService);
    }

    @Override
    protected void checkParam(final AbstractXliffControllerParameters parameter, final Bilingment document)
            throws ControllerServiceException {
        final TermLookupControllerParameters param = (TermLookupControllerParameters) parameter;

        if (StringUtils.isEmpty(param.getText())) {
            throw new ControllerServiceException("Cannot search for text that is either null or empty.");
        }

        final String searchLocation = param.getSearchLocation();
        if (StringUtils.isEmpty(searchLocation)) {
            throw new ControllerServiceException("empty parameter searchLocation");
        }
        // The comparison is case-sensitive, so for example "Source" is rejected as a bad
        // parameter.
        if ((!SOURCE.equals(searchLocation)) && (!TARGET.equals(searchLocation))) {
            throw new ControllerServiceException("bad parameter searchLocation");
        }
    }

    @Override
    protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
            final XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
        final TermLookupControllerParameters param = (TermLookupControllerParameters) parameter;
        final BlProject blProject = provideBlProject(param);
        final GlossaryProjectConfigurationItem glossaryItem = provideGlossaryProjectConfigurationItem(blProject);
        final GlossaryOptionsConfigurationItem glossaryOptionsConfigurationItem = provideGlossaryOptionConfigurationItem(
                blProject);

        final String keywords = param.getText();

        // Stays null only for a location other than the two constants, and checkParam rejects any
        // such value.
        QueryMatchLocation matchLocation = null;
        final String searchLocationString = param.getSearchLocation();
        if (SOURCE.equals(searchLocationString)) {
            matchLocation = QueryMatchLocation.SOURCE;
        } else if (TARGET.equals(searchLocationString)) {
            matchLocation = QueryMatchLocation.TARGET;
        }

        final Bilingment document = xliffHolder.getDocument();
        final Locale sourceLocale = document.getSourceLocale();
        final Locale targetLocale = document.getTargetLocale();

        List<Term> glossHits = null;

        // Glossary failures reach the caller wrapped in a ControllerServiceException, the
        // exception type this handler declares.
        try {
            glossHits = (List) getGlossaryService().search(glossaryItem, glossaryOptionsConfigurationItem, keywords,
                    matchLocation, sourceLocale, targetLocale).getResult();
        } catch (final GlossaryServiceException e) {
            throw new ControllerServiceException(e);
        }

        // Handed to the lookup together with the hits; the reset controller passes an empty map in
        // its place.
        final Map<String, String> terminologyNameMap = glossaryItem.getGlossaryIdsWithSymbolicNameAsKey();

        final TermLookupPane termLookupPane = getWuiElementHolder()
                .getElement(TermLookupPane.class);

        final SingleTermLookup singleTermLookup = termLookupPane.getActiveSubElement();
        singleTermLookup.setSearchTermHits(glossHits, terminologyNameMap);

        // Rebuilt after the hits are set so that the pane state carries the new results.
        createState(termLookupPane);

        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

    /**
     * Clears the field only when the given service equals the current one, so removing a different
     * instance leaves the active service in place.
     */
    protected void removeGlossaryService(final GlossaryService glossaryService) {
        if (glossaryService.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
