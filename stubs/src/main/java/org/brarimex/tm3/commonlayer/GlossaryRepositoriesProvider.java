// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GlossaryRepositoriesProvider.
package org.brarimex.tm3.commonlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TextQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmMultiException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.IGlossaryComponentProvider;
import org.brarimex.tm3.api.glossary.IGlossaryConnector;
import org.brarimex.tm3.api.glossary.IGlossarySearcher;
import org.brarimex.tm3.api.glossary.IGlossaryUpdater;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;

/**
 * Searches and updates all connected glossaries at once. Hits of several glossaries at the same
 * place of a segment are merged into one hit.
 */
public class GlossaryRepositoriesProvider extends AbstractRepositoriesProvider<IGlossaryComponentProvider, IGlossaryConnector>
        implements IGlossarySearcher, IGlossaryUpdater {

    private boolean _sortConcordanceByScore;

    public GlossaryRepositoriesProvider(ConnectorProvider connectorProvider, List<ConnectionInfo> connectionInfos)
            throws TmException {
        super(connectorProvider, connectionInfos, IGlossaryConnector.class);
    }

    public IGlossarySearcher getSearcher() {
        return this;
    }

    public IGlossaryUpdater getUpdater() {
        return this;
    }

    public boolean isSortConcordanceByScore() {
        return _sortConcordanceByScore;
    }

    public void setSortConcordanceByScore(boolean sortConcordanceByScore) {
        _sortConcordanceByScore = sortConcordanceByScore;
    }

    /** Adds the term to every writable glossary of its locales; true when any took it. */
    @Override
    public boolean addTerm(Term term, UpdateOption option) throws TmException {
        List<Boolean> added = callEach(writableConnectors(term.getSourceLocale(), term.getTargetLocale()),
                c -> c.getUpdater().addTerm(term, option));
        return added.contains(Boolean.TRUE);
    }

    @Override
    public BatchProcessResult addTerms(List<Term> terms, UpdateOption option) {
        BatchProcessResult total = new BatchProcessResult();
        total.setErrorMessages(new ArrayList<>());
        Locale[] locales = terms.isEmpty() ? new Locale[2]
                : new Locale[] { terms.get(0).getSourceLocale(), terms.get(0).getTargetLocale() };
        for (IGlossaryConnector connector : writableConnectors(locales[0], locales[1])) {
            BatchProcessResult result = connector.getUpdater().addTerms(terms, option);
            total.setProcessedItems(total.getProcessedItems() + result.getProcessedItems());
            total.setCommittedItems(total.getCommittedItems() + result.getCommittedItems());
            if (result.getErrorMessages() != null) {
                total.getErrorMessages().addAll(result.getErrorMessages());
            }
            if (result.getError() != null) {
                total.setError(result.getError());
            }
        }
        return total;
    }

    @Override
    public boolean removeTerm(Term term) throws TmException {
        return callEach(writableConnectors(null, null), c -> c.getUpdater().removeTerm(term)).contains(Boolean.TRUE);
    }

    @Override
    public boolean removeAllTerms() throws TmException {
        return callEach(writableConnectors(null, null), c -> c.getUpdater().removeAllTerms()).contains(Boolean.TRUE);
    }

    @Override
    public List<SegmentTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException {
        return merge(callEach(readableConnectors(query.getSourceAcceptLocale(), query.getTargetAcceptLocale()),
                c -> c.getSearcher().searchSegmentTerms(query)));
    }

    @Override
    public List<SegmentTermHit> searchSegmentTerms(TextQuery query) throws TmException {
        return merge(callEach(readableConnectors(query.getSourceAcceptLocale(), query.getTargetAcceptLocale()),
                c -> c.getSearcher().searchSegmentTerms(query)));
    }

    @Override
    public List<SegmentTermHit> batchSegmentTermsSearch(BatchSegmentSearchQuery query) throws TmException {
        return merge(callEach(readableConnectors(query.getSourceAcceptLocale(), query.getTargetAcceptLocale()),
                c -> c.getSearcher().batchSegmentTermsSearch(query)));
    }

    /** The page of matching terms of all glossaries; a failing glossary's error is in the page. */
    @Override
    public Page<Term> concordanceSearch(GlossaryConcordanceQuery query) {
        GlossaryConcordanceQuery all = new GlossaryConcordanceQuery();
        all.setQuery(query.getQuery());
        all.setLocation(query.getLocation());
        all.setExactMatch(query.isExactMatch());
        all.setMatchWholeWords(query.isMatchWholeWords());
        all.setFilter(query.getFilter());
        all.setMaxResults(saturatedSum(query.getOffset(), query.getMaxResults()));
        List<Term> terms = new ArrayList<>();
        int total = 0;
        TmException error = null;
        Map<String, TmException> failures = new LinkedHashMap<>();
        for (IGlossaryConnector connector : readableConnectors(query.getSourceAcceptLocale(),
                query.getTargetAcceptLocale())) {
            try {
                Page<Term> page = connector.getSearcher().concordanceSearch(all);
                terms.addAll(page.getResults());
                total += page.getTotalResults();
            } catch (TmException e) {
                failures.put(connector.getConnectionInfo().toString(), e);
            }
        }
        if (!failures.isEmpty()) {
            error = new TmMultiException("Glossary search failed", failures);
        }
        if (_sortConcordanceByScore && query.getQuery() != null) {
            String text = query.getQuery().toLowerCase();
            QueryMatchLocation location = query.getLocation();
            terms.sort(Comparator.comparingDouble((Term t) -> -score(t, text, location)));
        }
        int from = Math.min(query.getOffset(), terms.size());
        int to = Math.min(terms.size(), saturatedSum(from, query.getMaxResults()));
        return new Page<>(new ArrayList<>(terms.subList(from, to)), total, error);
    }

    private static double score(Term term, String text, QueryMatchLocation location) {
        double best = 0;
        if (location != QueryMatchLocation.TARGET && term.getSource() != null && !term.getSource().isEmpty()) {
            best = Math.max(best, (double) text.length() / term.getSource().length());
        }
        if (location != QueryMatchLocation.SOURCE && term.getTarget() != null && !term.getTarget().isEmpty()) {
            best = Math.max(best, (double) text.length() / term.getTarget().length());
        }
        return best;
    }

    static int saturatedSum(int a, int b) {
        long sum = (long) a + b;
        return sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    /** Joins the hits of several glossaries that cover the same place of the same segment. */
    private static List<SegmentTermHit> merge(List<List<SegmentTermHit>> lists) {
        if (lists.size() == 1) {
            return lists.get(0);
        }
        Map<String, SegmentTermHit> merged = new LinkedHashMap<>();
        for (List<SegmentTermHit> hits : lists) {
            for (SegmentTermHit hit : hits) {
                Range range = hit.getRange();
                String key = System.identityHashCode(hit.getSegment()) + ":" + range.getOffset() + ":"
                        + range.getLength();
                SegmentTermHit known = merged.get(key);
                if (known == null) {
                    merged.put(key, hit);
                } else {
                    Term[] terms = new Term[known.getSuggestions().length + hit.getSuggestions().length];
                    System.arraycopy(known.getSuggestions(), 0, terms, 0, known.getSuggestions().length);
                    System.arraycopy(hit.getSuggestions(), 0, terms, known.getSuggestions().length,
                            hit.getSuggestions().length);
                    merged.put(key, new SegmentTermHit(known.getSegment(), range, terms));
                }
            }
        }
        return new ArrayList<>(merged.values());
    }
}
