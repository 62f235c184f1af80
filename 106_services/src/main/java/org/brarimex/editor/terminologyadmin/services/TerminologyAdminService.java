/*
 * Contract for managing the terms of one glossary through a GlossaryConnector. getConnector opens
 * the connector for a server URL, user and language pair, the other calls count, find, search and
 * change terms through it, and disconnect ends it. Searches are built by createSearchFilter and
 * then passed to getTerms together with paging and ordering.
 */
package org.brarimex.editor.terminologyadmin.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.wui.elements.TerminologyAdminScope;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.Term;

public interface TerminologyAdminService {

    Term addTerm(GlossaryConnector connector, String source, String target, String comment);

    long countTerms(GlossaryConnector connector);

    GlossaryConcordanceQuery createSearchFilter(String searchType, String source, String target, String modUser,
            DateRange modDate, DateRange creDate);

    void disconnect(GlossaryConnector connector);

    /**
     * The scope chooses which part of the term the given value replaces.
     */
    Term editTerm(GlossaryConnector connector, String termId, TerminologyAdminScope scope, String value);

    Term findTermById(GlossaryConnector connector, String id);

    GlossaryConnector getConnector(String baseUrl, String user, String password, Locale sourceLanguage,
            Locale targetLanguage, ProcessMonitor monitor, boolean formatConnector);

    ServerInfo getServerInfo(GlossaryConnector connector);

    /**
     * currentPage and pageSize pick the slice of matching terms, while column and sortOrder set
     * their ordering.
     */
    Page<Term> getTerms(GlossaryConnector connector, int currentPage, int pageSize,
            GlossaryConcordanceQuery terminologySearchParam, TermsSortOrderType sortOrder,
            TerminologyAdminColumnType column);

    boolean removeTerm(GlossaryConnector connector, String termId);
}
