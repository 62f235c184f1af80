/*
 * Turns a page of glossary terms into a list of string-keyed maps, one per term, in input order,
 * for display. Each map carries the given page number, the term id as text, source, target, and
 * the description taken from metadata. Creation and modification users default to an empty string.
 * Creation and modification dates are converted to timestamps and added only when present.
 */
package org.brarimex.editor.terminologyadmin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminViewService;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.Term;

public class TerminologyAdminViewServiceImpl implements TerminologyAdminViewService {

    private static final String CREATION_DATE = "creationDate";

    private static final String CREATION_USER = "creationUser";

    private static final String DESCRIPTION = "description";

    private static final String MODIFICATION_DATE = "modificationDate";

    private static final String MODIFICATION_USER = "modificationUser";

    private static final String PAGE_NUM = "pageNum";

    private static final String SOURCE = "source";

    private static final String TARGET = "target";

    private static final String TERM_ID = "termId";

    /**
     * A null or empty list returns an empty list. Date keys are left out when the date is null,
     * while user keys are always present, so consumers must handle a missing date key. Example: a
     * term with id 42, no modification user and no modification date yields termId "42",
     * modificationUser "" and no modificationDate entry.
     */
    @Override
    public List<Object> transformPage(List<Term> terms, String pageNum) {
        List<Object> termList = new ArrayList<Object>();
        if (CollectionUtils.isNotEmpty(terms)) {
            for (Term term : terms) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(PAGE_NUM, pageNum);

                String termId = String.valueOf(term.getId());
                map.put(TERM_ID, termId);

                Date creationDate = term.getCreationDate();
                if (creationDate != null) {
                    map.put(CREATION_DATE,
                            DateUtils.convertDateToTimestamp(creationDate));
                }

                String creationUser = term.getCreationUser();
                map.put(CREATION_USER, creationUser == null ? "" : creationUser);

                Date modificationDate = term.getModificationDate();
                if (modificationDate != null) {
                    map.put(MODIFICATION_DATE,
                            DateUtils.convertDateToTimestamp(modificationDate));
                }

                String modificationUser = term.getModificationUser();
                map.put(MODIFICATION_USER,
                        modificationUser == null ? "" : modificationUser);

                map.put(SOURCE, term.getSource());

                map.put(TARGET, term.getTarget());

                // The term's metadata map must be non-null; a missing description is stored under
                // its key as null.
                String description = term.getMetadata()
                        .get(GlossaryField.DESCRIPTION);
                map.put(DESCRIPTION, description);
                termList.add(map);
            }
        }
        return termList;
    }

}
