/*
 * Serves one page of terms for the terminology admin as a JSON string. handle checks that a
 * terminology id is given and gets the glossary connector for it from the connector registry. It
 * then asks the admin service for a page at the requested offset and length, with an optional
 * search filter and a sort column and order that default to ID ascending. transformPage turns each
 * term into a row map with a running display id, dates as timestamps, and a description built from
 * metadata or attributes. The rows, total count and status are serialized into the responseString
 * of a simpleView model. Both services are plugged in and out through add and remove methods.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminColumnType;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminService;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminServiceException;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.terminologyadmin.services.TermsSortOrderType;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.api.glossary.TermAttribute;

public class TerminologyAdminController implements ControllerService {

    /**
     * Separates description parts, such as the source and target attribute blocks.
     */
    private static final String ATTRIBUTES_DELIMITER = " | "; //$NON-NLS-1$

    protected static final String CREATION_DATE = "creationDate"; //$NON-NLS-1$

    protected static final String CREATION_USER = "creationUser"; //$NON-NLS-1$

    protected static final String DESCRIPTION = "description"; //$NON-NLS-1$

    protected static final String DISPLAY_ID = "displayId"; //$NON-NLS-1$

    protected static final String MODIFICATION_DATE = "modificationDate"; //$NON-NLS-1$

    protected static final String MODIFICATION_USER = "modificationUser"; //$NON-NLS-1$

    protected static final String SOURCE = "source"; //$NON-NLS-1$

    /**
     * Wraps a comma-joined attribute string, so "a,b" becomes "sourceAttributes=[a,b]".
     */
    protected static final String SOURCE_ATTRIBUTES_FORMAT = "sourceAttributes=[%s]"; //$NON-NLS-1$

    protected static final String TARGET = "target"; //$NON-NLS-1$

    protected static final String TARGET_ATTRIBUTES_FORMAT = "targetAttributes=[%s]"; //$NON-NLS-1$

    protected static final String TERM_COUNT = "termCount"; //$NON-NLS-1$

    protected static final String TERM_ID = "termId"; //$NON-NLS-1$

    protected static final String TERMS = "terms"; //$NON-NLS-1$

    private TerminologyAdminService _terminologyAdminService;

    private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return TerminologyAdminParameters.class;
    }

    @Override
    public ModelAndView handle(Object parameter) {
        checkParam(parameter);

        TerminologyAdminParameters param = (TerminologyAdminParameters) parameter;

        String terminologyId = param.getTerminologyId();

        GlossaryConnector connector = provideConnector(terminologyId);

        // A terminology id with no registered connector is reported as the admin having been
        // closed.
        if (connector == null) {
            throw new ControllerServiceException(
                    "Terminology Admin has been closed. You can not list terms."); //$NON-NLS-1$
        }

        int length = param.getLength();
        int offset = param.getOffset();

        // Offset and length are passed through unchanged; sorting and filtering are settled inside
        // getTerms.
        Page<Term> page = getTerms(connector, param, offset, length);

        List<Term> termsPerPage = page.getResults();

        if (termsPerPage.isEmpty()) {

        }

        Map<String, Object> map = new HashMap<String, Object>();

        // The total comes from the page and is sent as termCount, while only the rows of this page
        // are sent.
        int tuCount = page.getTotalResults();

        // Display ids are one-based and continue across pages: with offset 50, the first row shows
        // 51 and the next shows 52.
        int startDisplayId = offset + 1;

        List<Object> rows = transformPage(termsPerPage, startDisplayId);

        map.put(TERMS, rows);

        map.put(TERM_COUNT, tuCount);

        map.put("status", "ok"); //$NON-NLS-1$ //$NON-NLS-2$

        Map<String, Object> model = new HashMap<String, Object>();

        // The whole result map is serialized into one JSON string stored under responseString.
        model.put("responseString", JSONUtils.putAll(map)); //$NON-NLS-1$

        return new ModelAndView(model, "simpleView"); //$NON-NLS-1$
    }

    /**
     * Returns the description unchanged when the attributes are null or empty. Otherwise it
     * formats the attributes and appends them after the delimiter, or uses them alone when the
     * description is empty. Example: a null description with "a,b" gives "sourceAttributes=[a,b]";
     * adding target "c" then gives "sourceAttributes=[a,b] | targetAttributes=[c]".
     */
    private String addAttributesToDescription(String description, String packedAttributesFormat, String attributes) {
        if (StringUtils.isNotEmpty(attributes)) {
            description = StringUtils.isEmpty(description)
                    ? String.join(ATTRIBUTES_DELIMITER, String.format(packedAttributesFormat, attributes))
                    : String.join(ATTRIBUTES_DELIMITER, description,
                            String.format(packedAttributesFormat, attributes));
        }
        return description;
    }

    /**
     * Rejects a terminology id that StringUtils.isEmpty reports as empty before any service is
     * touched.
     */
    private void checkParam(Object parameter) {
        TerminologyAdminParameters param = (TerminologyAdminParameters) parameter;

        String terminologyId = param.getTerminologyId();
        if (StringUtils.isEmpty(terminologyId)) {
            throw new ControllerServiceException("terminologyId should be specified", false); //$NON-NLS-1$
        }
    }

    /**
     * Joins each attribute's toString with commas, so three attributes give "x,y,z". It returns
     * null for a null or empty list, so addAttributesToDescription adds nothing. While the
     * accumulated string is still empty, the next attribute replaces it instead of being joined to
     * it.
     */
    private String compactTermAttributes(List<TermAttribute> attributes) {
        String attributesString = null;
        if (attributes != null && !attributes.isEmpty()) {
            for (TermAttribute termAttribute : attributes) {
                attributesString = StringUtils.isEmpty(attributesString)
                        ? termAttribute.toString()
                        : String.join(",", attributesString, termAttribute.toString()); //$NON-NLS-1$
            }
        }
        return attributesString;
    }

    /**
     * The accessors are synchronized so that a service registered from another thread is seen by
     * request threads.
     */
    private synchronized TerminologyAdminService getTerminologyAdminService() {
        return _terminologyAdminService;
    }

    private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {

        return _terminologyConnectorRegistryService;
    }

    private Page<Term> getTerms(GlossaryConnector connector, TerminologyAdminParameters param, int offset, int length) {
        GlossaryConcordanceQuery query = null;
        // A query is built only for a filter action; otherwise it stays null and the service gets
        // no filter. The main search filter is lowercased before use.
        if (param.isFilterAction()) {
            String mainSearchFilter = param.getSearchFilter().toLowerCase();
            query = getTerminologyAdminService().createSearchFilter(mainSearchFilter, param.getTermText(),
                    param.getTermCreationUser(), param.getTermModificationUser(), param.getTermCreationDateRange(),
                    param.getTermModificationDateRange());
        }

        String sortByColumn = param.getSortByColumn();

        TerminologyAdminColumnType terminologyAdminColumnType = null;

        // Column and order names are upper-cased and matched with Enum.valueOf, which throws
        // IllegalArgumentException when no constant has that name. An empty value falls back to ID
        // for the column and ASC for the order.
        if (StringUtils.isNotEmpty(sortByColumn)) {
            terminologyAdminColumnType = TerminologyAdminColumnType.valueOf(sortByColumn.toUpperCase());
        }

        if (terminologyAdminColumnType == null) {
            terminologyAdminColumnType = TerminologyAdminColumnType.ID;
        }

        String sortOrder = param.getSortOrder();

        TermsSortOrderType termsSortOrderType = null;

        if (StringUtils.isNotEmpty(sortOrder)) {
            termsSortOrderType = TermsSortOrderType.valueOf(sortOrder.toUpperCase());
        }

        if (termsSortOrderType == null) {
            termsSortOrderType = TermsSortOrderType.ASC;
        }

        // Service failures are rethrown as ControllerServiceException wrapping the original
        // exception.
        try {
            return getTerminologyAdminService().getTerms(connector, offset, length, query, termsSortOrderType,
                    terminologyAdminColumnType);

        } catch (TerminologyAdminServiceException e) {

            throw new ControllerServiceException(e, false);
        }
    }

    /**
     * When the term has any metadata, only its DESCRIPTION field is used, and that value may be
     * null. Attributes are used only when the metadata is empty, with the source block first and
     * the target block second.
     */
    private String prepareDescription(Term term) {
        String description = null;
        Map<GlossaryField, String> metaData = term.getMetadata();
        if (metaData.isEmpty()) {
            String sourceAttributes = compactTermAttributes(term.getSourceAttributes());
            description = addAttributesToDescription(description, SOURCE_ATTRIBUTES_FORMAT, sourceAttributes);
            String targetAttributes = compactTermAttributes(term.getTargetAttributes());
            description = addAttributesToDescription(description, TARGET_ATTRIBUTES_FORMAT, targetAttributes);
        } else {
            description = metaData.get(GlossaryField.DESCRIPTION);
        }
        return description;
    }

    private GlossaryConnector provideConnector(String terminologyId) {
        return getTerminologyConnectorRegistryService().getConnector(terminologyId);
    }

    private synchronized void setTerminologyAdminService(TerminologyAdminService service) {
        _terminologyAdminService = service;
    }

    private synchronized void setTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        _terminologyConnectorRegistryService = service;
    }

    /**
     * Rows keep the order of the page. Dates are converted to timestamps, and their keys are left
     * out when null. Users default to an empty string, and the description may be null. A null or
     * empty term list gives an empty row list.
     */
    private List<Object> transformPage(List<Term> terms, int startDisplayId) {
        List<Object> termList = new ArrayList<Object>();
        int displayIdCounter = startDisplayId;
        if (CollectionUtils.isNotEmpty(terms)) {
            for (Term term : terms) {
                Map<String, Object> map = new HashMap<String, Object>();
                String termId = String.valueOf(term.getId());
                map.put(TERM_ID, termId);

                map.put(DISPLAY_ID, displayIdCounter++);

                Date creationDate = term.getCreationDate();
                if (creationDate != null) {
                    map.put(CREATION_DATE, DateUtils.convertDateToTimestamp(creationDate));
                }

                String creationUser = term.getCreationUser();
                map.put(CREATION_USER, creationUser == null ? "" : creationUser);

                Date modificationDate = term.getModificationDate();
                if (modificationDate != null) {
                    map.put(MODIFICATION_DATE, DateUtils.convertDateToTimestamp(modificationDate));
                }

                String modificationUser = term.getModificationUser();
                map.put(MODIFICATION_USER, modificationUser == null ? "" : modificationUser);

                map.put(SOURCE, term.getSource());

                map.put(TARGET, term.getTarget());

                String description = prepareDescription(term);
                map.put(DESCRIPTION, description);

                termList.add(map);
            }
        }

        return termList;
    }

    protected void addTerminologyAdminService(TerminologyAdminService service) {
        setTerminologyAdminService(service);
    }

    protected void addTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        setTerminologyConnectorRegistryService(service);
    }

    /**
     * Both remove methods clear a field only when the departing service equals the one held, so a
     * newer registration survives the removal of an older one.
     */
    protected void removeTerminologyAdminService(TerminologyAdminService service) {
        if (service.equals(getTerminologyAdminService())) {
            setTerminologyAdminService(null);
        }
    }

    protected void removeTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        if (service.equals(getTerminologyConnectorRegistryService())) {
            setTerminologyConnectorRegistryService(null);
        }
    }
}
