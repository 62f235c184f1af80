// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): the connector to one
// blacklist kept by the local engine.
package org.brarimex.tm3.solr.blacklist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.blacklist.BlacklistConcordanceQuery;
import org.brarimex.tm3.api.blacklist.BlacklistField;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.IBlacklistBrowser;
import org.brarimex.tm3.api.blacklist.IBlacklistConnector;
import org.brarimex.tm3.api.blacklist.IBlacklistExporter;
import org.brarimex.tm3.api.blacklist.IBlacklistImporter;
import org.brarimex.tm3.api.blacklist.IBlacklistSearcher;
import org.brarimex.tm3.api.blacklist.IBlacklistUpdater;
import org.brarimex.tm3.api.blacklist.IBlacklistWriter;
import org.brarimex.tm3.api.blacklist.SegmentBlacklistTermHit;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.TextMatching;

/**
 * Blacklisted texts are found in a segment's target (or source, when the query says so) as whole
 * words, ignoring case; with fuzzy search on, inflected forms are found too.
 */
public class SolrBlacklistConnector extends BaseSolrConnector<BlacklistTerm> implements IBlacklistConnector,
        IBlacklistBrowser, IBlacklistUpdater, IBlacklistSearcher, IBlacklistExporter, IBlacklistImporter {

    public SolrBlacklistConnector(ConnectionInfo connectionInfo, boolean remote) {
        super(connectionInfo, remote, SolrServerType.LOCAL_BLACKLIST, BlacklistTerm.class);
    }

    @Override
    public IBlacklistBrowser getBrowser() {
        return this;
    }

    @Override
    public IBlacklistUpdater getUpdater() {
        return this;
    }

    @Override
    public IBlacklistExporter getExporter() {
        return this;
    }

    @Override
    public IBlacklistImporter getImporter() {
        return this;
    }

    @Override
    public IBlacklistSearcher getSearcher() {
        return this;
    }

    // ---- search

    @Override
    public synchronized List<SegmentBlacklistTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException {
        return search(query.getSegment(), query.getLocation(), query.isFuzzySearchEnabled(), query.getMaxResults());
    }

    @Override
    public synchronized List<SegmentBlacklistTermHit> batchSegmentsSearch(BatchSegmentSearchQuery query) throws TmException {
        List<SegmentBlacklistTermHit> hits = new ArrayList<>();
        if (query.getSegments() != null) {
            for (XliffSegment segment : query.getSegments()) {
                hits.addAll(search(segment, query.getLocation(), query.isFuzzySearchEnabled(), query.getMaxResults()));
            }
        }
        return hits;
    }

    private List<SegmentBlacklistTermHit> search(XliffSegment segment, QueryMatchLocation location, boolean fuzzy,
            int maxResults) throws TmException {
        AbstractXliffContent content = location == QueryMatchLocation.SOURCE ? segment.getSource() : segment.getTarget();
        List<SegmentBlacklistTermHit> hits = new ArrayList<>();
        if (content == null) {
            return hits;
        }
        String text = content.getTextWithWhite();
        for (BlacklistTerm term : entries()) {
            for (int[] place : TextMatching.find(text, term.getText(), false, true, fuzzy)) {
                if (hits.size() < maxResults) {
                    hits.add(new SegmentBlacklistTermHit(segment, new Range(place[0], place[1]), copy(term)));
                }
            }
        }
        return hits;
    }

    private static BlacklistTerm copy(BlacklistTerm term) {
        BlacklistTerm copy = new BlacklistTerm(term.getText(),
                term.getSuggestions() == null ? new String[0] : term.getSuggestions().clone(), term.getLocale());
        copy.setId(term.getId());
        copy.setCreationDate(term.getCreationDate());
        copy.setCreationUser(term.getCreationUser());
        copy.setModificationDate(term.getModificationDate());
        copy.setModificationUser(term.getModificationUser());
        return copy;
    }

    // ---- browse

    private List<BlacklistTerm> filter(BlacklistConcordanceQuery query) throws TmException {
        List<BlacklistTerm> found = new ArrayList<>();
        for (BlacklistTerm term : entries()) {
            boolean text = TextMatching.contains(term.getText(), query.getTextKeywords(), false, false, false);
            boolean suggestion = query.getSuggestionKeywords() == null || query.getSuggestionKeywords().isEmpty()
                    || (term.getSuggestions() != null && Arrays.stream(term.getSuggestions())
                            .anyMatch(s -> TextMatching.contains(s, query.getSuggestionKeywords(), false, false, false)));
            if (text && suggestion) {
                found.add(copy(term));
            }
        }
        return found;
    }

    @Override
    public synchronized Page<BlacklistTerm> browseTerms(BlacklistField sortField, boolean ascending, BlacklistConcordanceQuery query)
            throws TmException {
        List<BlacklistTerm> found = query == null ? new ArrayList<>() : filter(query);
        if (query == null) {
            entries().forEach(t -> found.add(copy(t)));
        }
        Comparator<BlacklistTerm> order = Comparator.comparing(t -> sortKey(t, sortField),
                Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        found.sort(ascending ? order : order.reversed());
        return query == null ? page(found, 0, Integer.MAX_VALUE) : page(found, query.getOffset(), query.getMaxResults());
    }

    private static String sortKey(BlacklistTerm term, BlacklistField field) {
        if (field == BlacklistField.ID) {
            return term.getId();
        }
        if (field == BlacklistField.SUGGESTION) {
            return term.getSuggestions() == null ? null : String.join(" ", term.getSuggestions()).toLowerCase();
        }
        return term.getText() == null ? null : term.getText().toLowerCase();
    }

    @Override
    public synchronized long countTerms() throws TmException {
        return entries().size();
    }

    @Override
    public synchronized long countTerms(BlacklistConcordanceQuery query) throws TmException {
        return filter(query).size();
    }

    @Override
    public synchronized BlacklistTerm getTermById(String id) throws TmException {
        for (BlacklistTerm term : entries()) {
            if (term.getId().equals(id)) {
                return copy(term);
            }
        }
        return null;
    }

    @Override
    public synchronized boolean updateTermById(BlacklistTerm term) throws TmException {
        checkWritable();
        List<BlacklistTerm> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId().equals(term.getId())) {
                entries.set(i, stamped(term, entries.get(i)));
                save();
                return true;
            }
        }
        return false;
    }

    // ---- update

    @Override
    public synchronized boolean addTerm(BlacklistTerm term, UpdateOption option) throws TmException {
        checkWritable();
        adoptLocales(null, term.getLocale());
        boolean changed = add(term, option);
        if (changed) {
            save();
        }
        return changed;
    }

    @Override
    public synchronized BatchProcessResult addTerms(List<BlacklistTerm> terms, UpdateOption option) {
        BatchProcessResult result = new BatchProcessResult();
        result.setErrorMessages(new ArrayList<>());
        int committed = 0;
        try {
            checkWritable();
            if (!terms.isEmpty()) {
                adoptLocales(null, terms.get(0).getLocale());
            }
            for (BlacklistTerm term : terms) {
                if (add(term, option)) {
                    committed++;
                }
            }
            save();
        } catch (TmException e) {
            result.setError(e);
            result.getErrorMessages().add(e.getMessage());
        }
        result.setProcessedItems(terms.size());
        result.setCommittedItems(committed);
        return result;
    }

    /**
     * A text already listed keeps its entry: APPEND adds the new suggestions to it, OVERWRITE (and
     * OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES) replaces them, DONTOVERWRITE and SKIP leave it.
     */
    private boolean add(BlacklistTerm term, UpdateOption option) throws TmException {
        if (term.getText() == null || term.getText().trim().isEmpty()) {
            return false;
        }
        List<BlacklistTerm> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            BlacklistTerm known = entries.get(i);
            if (!known.getText().equalsIgnoreCase(term.getText())) {
                continue;
            }
            UpdateOption how = option == null ? UpdateOption.APPEND : option;
            if (how == UpdateOption.DONTOVERWRITE || how == UpdateOption.SKIP) {
                return false;
            }
            BlacklistTerm merged = copy(term);
            if (how == UpdateOption.APPEND) {
                List<String> suggestions = new ArrayList<>(Arrays.asList(known.getSuggestions()));
                for (String suggestion : term.getSuggestions() == null ? new String[0] : term.getSuggestions()) {
                    if (!suggestions.contains(suggestion)) {
                        suggestions.add(suggestion);
                    }
                }
                if (suggestions.size() == known.getSuggestions().length) {
                    return false;
                }
                merged.setSuggestions(suggestions.toArray(new String[0]));
            }
            entries.set(i, stamped(merged, known));
            return true;
        }
        BlacklistTerm stored = copy(term);
        if (stored.getSuggestions() == null) {
            stored.setSuggestions(new String[0]);
        }
        stored.setId(UUID.randomUUID().toString());
        stored.setCreationDate(term.getCreationDate() != null ? term.getCreationDate() : new Date());
        stored.setCreationUser(term.getCreationUser() != null ? term.getCreationUser() : getUser());
        entries.add(stored);
        return true;
    }

    private BlacklistTerm stamped(BlacklistTerm term, BlacklistTerm old) {
        BlacklistTerm stored = copy(term);
        if (stored.getSuggestions() == null) {
            stored.setSuggestions(new String[0]);
        }
        stored.setId(old.getId());
        stored.setCreationDate(old.getCreationDate());
        stored.setCreationUser(old.getCreationUser());
        stored.setModificationDate(term.getModificationDate() != null ? term.getModificationDate() : new Date());
        stored.setModificationUser(term.getModificationUser() != null ? term.getModificationUser() : getUser());
        return stored;
    }

    @Override
    public synchronized boolean removeTerm(BlacklistTerm term) throws TmException {
        checkWritable();
        boolean removed = entries().removeIf(t -> term.getId() != null ? term.getId().equals(t.getId())
                : t.getText().equalsIgnoreCase(term.getText()));
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAllTerms() throws TmException {
        checkWritable();
        boolean removed = !entries().isEmpty();
        entries().clear();
        save();
        return removed;
    }

    // ---- export

    @Override
    public synchronized BatchProcessResult exportTerms(IBlacklistWriter writer, ProcessStatusListener listener) {
        BatchProcessResult result = new BatchProcessResult();
        result.setErrorMessages(new ArrayList<>());
        int done = 0;
        try {
            List<BlacklistTerm> terms = new ArrayList<>(entries());
            for (BlacklistTerm term : terms) {
                writer.write(copy(term));
                done++;
                progress(listener, done, terms.size(), "Exported " + done + " terms");
            }
        } catch (TmException e) {
            result.setError(e);
            result.getErrorMessages().add(e.getMessage());
        } catch (IOException e) {
            result.setError(new TmException(e.getMessage(), e));
            result.getErrorMessages().add(e.getMessage());
        }
        result.setProcessedItems(done);
        result.setCommittedItems(done);
        return result;
    }
}
