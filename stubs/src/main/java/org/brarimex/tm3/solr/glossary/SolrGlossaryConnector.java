// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): the connector to one
// glossary kept by the local engine.
package org.brarimex.tm3.solr.glossary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import org.brarimex.tm3.api.TextQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.IGlossaryBrowser;
import org.brarimex.tm3.api.glossary.IGlossaryConnector;
import org.brarimex.tm3.api.glossary.IGlossaryExporter;
import org.brarimex.tm3.api.glossary.IGlossaryImporter;
import org.brarimex.tm3.api.glossary.IGlossarySearcher;
import org.brarimex.tm3.api.glossary.IGlossaryUpdater;
import org.brarimex.tm3.api.glossary.IGlossaryWriter;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.TextMatching;

/**
 * Terms are found in a text where their source (or target) occurs as whole words, ignoring case;
 * a case difference is marked fuzzy when asked, and with fuzzy search on, inflected forms are found
 * as fuzzy hits too.
 */
public class SolrGlossaryConnector extends BaseSolrConnector<Term> implements IGlossaryConnector, IGlossaryBrowser,
        IGlossaryUpdater, IGlossarySearcher, IGlossaryExporter, IGlossaryImporter {

    public SolrGlossaryConnector(ConnectionInfo connectionInfo, boolean remote) {
        super(connectionInfo, remote, SolrServerType.LOCAL_GLOSSARY, Term.class);
    }

    @Override
    public IGlossaryBrowser getBrowser() {
        return this;
    }

    @Override
    public IGlossaryUpdater getUpdater() {
        return this;
    }

    @Override
    public IGlossaryExporter getExporter() {
        return this;
    }

    @Override
    public IGlossaryImporter getImporter() {
        return this;
    }

    @Override
    public IGlossarySearcher getSearcher() {
        return this;
    }

    // ---- search

    @Override
    public synchronized List<SegmentTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException {
        return search(query.getSegment(), text(query.getSegment(), query.getLocation()), query.getLocation(),
                query.isFuzzySearchEnabled(), query.isMarkCaseDiffFuzzy(), query.getMaxResults());
    }

    @Override
    public synchronized List<SegmentTermHit> searchSegmentTerms(TextQuery query) throws TmException {
        List<SegmentTermHit> hits = new ArrayList<>();
        if (query.getValues() != null) {
            for (String value : query.getValues()) {
                hits.addAll(search(null, value, query.getLocation(), query.isFuzzy(), query.isMarkCaseDiffFuzzy(),
                        query.getMaxResults()));
            }
        }
        return hits;
    }

    @Override
    public synchronized List<SegmentTermHit> batchSegmentTermsSearch(BatchSegmentSearchQuery query) throws TmException {
        List<SegmentTermHit> hits = new ArrayList<>();
        if (query.getSegments() != null) {
            for (XliffSegment segment : query.getSegments()) {
                hits.addAll(search(segment, text(segment, query.getLocation()), query.getLocation(),
                        query.isFuzzySearchEnabled(), query.isMarkCaseDiffFuzzy(), query.getMaxResults()));
            }
        }
        return hits;
    }

    @Override
    public synchronized Page<Term> concordanceSearch(GlossaryConcordanceQuery query) throws TmException {
        List<Term> found = filter(query);
        List<Term> copies = new ArrayList<>(found.size());
        for (Term term : found) {
            copies.add(copy(term, null));
        }
        return page(copies, query.getOffset(), query.getMaxResults());
    }

    private static String text(XliffSegment segment, QueryMatchLocation location) {
        AbstractXliffContent content = location == QueryMatchLocation.TARGET ? segment.getTarget() : segment.getSource();
        return content == null ? null : content.getTextWithWhite();
    }

    private List<SegmentTermHit> search(XliffSegment segment, String text, QueryMatchLocation location, boolean fuzzy,
            boolean markCaseDiffFuzzy, int maxResults) throws TmException {
        Map<String, List<Term>> byPlace = new LinkedHashMap<>();
        Map<String, int[]> places = new LinkedHashMap<>();
        boolean inTarget = location == QueryMatchLocation.TARGET;
        for (Term term : entries()) {
            String field = inTarget ? term.getTarget() : term.getSource();
            List<int[]> exact = TextMatching.find(text, field, false, true, false);
            List<int[]> found = exact;
            if (exact.isEmpty() && fuzzy) {
                found = TextMatching.find(text, field, false, true, true);
            }
            for (int[] place : found) {
                boolean sameCase = text.regionMatches(place[0], field, 0, field.length()) && place[1] == field.length();
                boolean isFuzzy = exact.isEmpty() || (markCaseDiffFuzzy && !sameCase);
                String key = place[0] + ":" + place[1];
                places.put(key, place);
                byPlace.computeIfAbsent(key, k -> new ArrayList<>()).add(copy(term, isFuzzy));
            }
        }
        List<SegmentTermHit> hits = new ArrayList<>();
        for (Map.Entry<String, List<Term>> entry : byPlace.entrySet()) {
            if (hits.size() >= maxResults) {
                break;
            }
            int[] place = places.get(entry.getKey());
            hits.add(new SegmentTermHit(segment, new Range(place[0], place[1]), entry.getValue().toArray(new Term[0])));
        }
        return hits;
    }

    private List<Term> filter(GlossaryConcordanceQuery query) throws TmException {
        List<Term> found = new ArrayList<>();
        QueryMatchLocation location = query.getLocation() == null ? QueryMatchLocation.SOURCE_AND_TARGET
                : query.getLocation();
        for (Term term : entries()) {
            boolean source = location != QueryMatchLocation.TARGET && TextMatching.contains(term.getSource(),
                    query.getQuery(), false, query.isMatchWholeWords(), query.isExactMatch());
            boolean target = location != QueryMatchLocation.SOURCE && TextMatching.contains(term.getTarget(),
                    query.getQuery(), false, query.isMatchWholeWords(), query.isExactMatch());
            if ((source || target) && (query.getFilter() == null || query.getFilter().accepts(term.getCreationUser(),
                    term.getCreationDate(), term.getModificationUser(), term.getModificationDate()))) {
                found.add(term);
            }
        }
        return found;
    }

    private Term copy(Term term, Boolean fuzzy) {
        Term copy = new Term(term.getSource(), term.getSourceLocale(), term.getTarget(), term.getTargetLocale(),
                term.getMetadata(), term.getSourceAttributes(), term.getTargetAttributes());
        copy.setId(term.getId());
        copy.setCreationDate(term.getCreationDate());
        copy.setCreationUser(term.getCreationUser());
        copy.setModificationDate(term.getModificationDate());
        copy.setModificationUser(term.getModificationUser());
        copy.setFuzzy(fuzzy);
        copy.setGlossaryName(getRepositoryName());
        return copy;
    }

    // ---- browse

    @Override
    public synchronized Page<Term> browseTerms(GlossaryField sortField, boolean ascending, GlossaryConcordanceQuery query)
            throws TmException {
        List<Term> found = query == null ? new ArrayList<>(entries()) : filter(query);
        Comparator<Term> order = Comparator.comparing(t -> sortKey(t, sortField),
                Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        found.sort(ascending ? order : order.reversed());
        List<Term> copies = new ArrayList<>(found.size());
        for (Term term : found) {
            copies.add(copy(term, null));
        }
        return query == null ? page(copies, 0, Integer.MAX_VALUE) : page(copies, query.getOffset(), query.getMaxResults());
    }

    private static String sortKey(Term term, GlossaryField field) {
        if (field == null) {
            return term.getSource();
        }
        switch (field) {
        case ID:
            return term.getId();
        case TARGET:
            return lower(term.getTarget());
        case DESCRIPTION:
            return term.getMetadata() == null ? null : lower(term.getMetadata().get(GlossaryField.DESCRIPTION));
        case CREATION_DATE:
            return term.getCreationDate() == null ? null : String.format("%020d", term.getCreationDate().getTime());
        case CREATION_USER:
            return term.getCreationUser();
        case MODIFICATION_DATE:
            return term.getModificationDate() == null ? null
                    : String.format("%020d", term.getModificationDate().getTime());
        case MODIFICATION_USER:
            return term.getModificationUser();
        default:
            return lower(term.getSource());
        }
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase();
    }

    @Override
    public synchronized long countTerms() throws TmException {
        return entries().size();
    }

    @Override
    public synchronized long countTerms(GlossaryConcordanceQuery query) throws TmException {
        return filter(query).size();
    }

    @Override
    public synchronized Term getTermById(String id) throws TmException {
        for (Term term : entries()) {
            if (term.getId().equals(id)) {
                return copy(term, null);
            }
        }
        return null;
    }

    @Override
    public synchronized boolean updateTermById(Term term) throws TmException {
        checkWritable();
        List<Term> entries = entries();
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
    public synchronized boolean addTerm(Term term, UpdateOption option) throws TmException {
        checkWritable();
        adoptLocales(term.getSourceLocale(), term.getTargetLocale());
        boolean changed = add(term, option);
        if (changed) {
            save();
        }
        return changed;
    }

    @Override
    public synchronized BatchProcessResult addTerms(List<Term> terms, UpdateOption option) {
        BatchProcessResult result = new BatchProcessResult();
        result.setErrorMessages(new ArrayList<>());
        int committed = 0;
        try {
            checkWritable();
            if (!terms.isEmpty()) {
                adoptLocales(terms.get(0).getSourceLocale(), terms.get(0).getTargetLocale());
            }
            for (Term term : terms) {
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

    /** APPEND skips an identical term, DONTOVERWRITE and SKIP any term of the same source. */
    private boolean add(Term term, UpdateOption option) throws TmException {
        if (term.getSource() == null || term.getSource().trim().isEmpty()) {
            return false;
        }
        List<Term> entries = entries();
        UpdateOption how = option == null ? UpdateOption.APPEND : option;
        for (int i = 0; i < entries.size(); i++) {
            Term known = entries.get(i);
            if (!known.getSource().equalsIgnoreCase(term.getSource())) {
                continue;
            }
            boolean sameTarget = Objects.equals(known.getTarget(), term.getTarget());
            switch (how) {
            case APPEND:
                if (sameTarget) {
                    return false;
                }
                break;
            case OVERWRITE:
                entries.set(i, stamped(term, known));
                return true;
            case OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES:
                if (Objects.equals(known.getMetadata(), term.getMetadata())) {
                    entries.set(i, stamped(term, known));
                    return true;
                }
                break;
            default:
                return false;
            }
        }
        Term stored = copyForStore(term);
        stored.setId(UUID.randomUUID().toString());
        stored.setCreationDate(term.getCreationDate() != null ? term.getCreationDate() : new Date());
        stored.setCreationUser(term.getCreationUser() != null ? term.getCreationUser() : getUser());
        entries.add(stored);
        return true;
    }

    /** The new content under the old id and creation data, stamped as changed now by this user. */
    private Term stamped(Term term, Term old) {
        Term stored = copyForStore(term);
        stored.setId(old.getId());
        stored.setCreationDate(old.getCreationDate());
        stored.setCreationUser(old.getCreationUser());
        stored.setModificationDate(term.getModificationDate() != null ? term.getModificationDate() : new Date());
        stored.setModificationUser(term.getModificationUser() != null ? term.getModificationUser() : getUser());
        return stored;
    }

    private static Term copyForStore(Term term) {
        Map<GlossaryField, String> metadata = term.getMetadata() == null || term.getMetadata().isEmpty() ? null
                : new EnumMap<>(term.getMetadata());
        Term stored = new Term(term.getSource(), term.getSourceLocale(), term.getTarget(), term.getTargetLocale(),
                metadata, term.getSourceAttributes(), term.getTargetAttributes());
        stored.setModificationDate(term.getModificationDate());
        stored.setModificationUser(term.getModificationUser());
        return stored;
    }

    @Override
    public synchronized boolean removeTerm(Term term) throws TmException {
        checkWritable();
        boolean removed = entries().removeIf(t -> term.getId() != null ? term.getId().equals(t.getId())
                : t.getSource().equals(term.getSource()) && Objects.equals(t.getTarget(), term.getTarget()));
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
    public synchronized BatchProcessResult exportTerms(IGlossaryWriter writer, ProcessStatusListener listener) {
        BatchProcessResult result = new BatchProcessResult();
        result.setErrorMessages(new ArrayList<>());
        int done = 0;
        try {
            List<Term> terms = new ArrayList<>(entries());
            for (Term term : terms) {
                writer.write(copy(term, null));
                done++;
                progress(listener, done, terms.size(), "Exported " + done + " terms");
            }
        } catch (TmException e) {
            result.setError(e);
            result.getErrorMessages().add(e.getMessage());
        } catch (java.io.IOException e) {
            result.setError(new TmException(e.getMessage(), e));
            result.getErrorMessages().add(e.getMessage());
        }
        result.setProcessedItems(done);
        result.setCommittedItems(done);
        return result;
    }
}
