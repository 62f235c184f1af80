// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): the connector to one TM
// kept by the local engine.
package org.brarimex.tm3.solr.tm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.ConcordanceMatch;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ITmBrowser;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.ITmExporter;
import org.brarimex.tm3.api.ITmImporter;
import org.brarimex.tm3.api.ITmUpdater;
import org.brarimex.tm3.api.ITmWriter;
import org.brarimex.tm3.api.MatchEvaluation;
import org.brarimex.tm3.api.MatchEvaluation.DetailedPenalty;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration.PenalizerAttributeSpec;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmField;
import org.brarimex.tm3.api.TmQuery;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration.CRCCheckType;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.gltm.GLTmConnectionInfo;
import org.brarimex.tm3.httpconnector.tms.TmsHttpConnectionInfo;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.TextMatching;

/**
 * A match's base score is 100 for the same source text and otherwise falls with the edit distance
 * of the lower-cased texts. Off it come the penalties of the query's penalizer configuration: for a
 * difference only in tags, white space or case, for a local or remote TM, a secondary TM, several
 * translations of the same source, and for TU attributes failing the golden and penalizable
 * attribute specifications. An exact match whose neighbour checksums agree is a context match.
 */
public class SolrTmConnector extends BaseSolrConnector<TmUnit>
        implements ITmConnector, ITmBrowser, ITmUpdater, ITmExporter, ITmImporter {

    public SolrTmConnector(ConnectionInfo connectionInfo, boolean remote) {
        super(connectionInfo, remote, SolrServerType.LOCAL_TM, TmUnit.class);
    }

    @Override
    public ITmBrowser getBrowser() {
        return this;
    }

    @Override
    public ITmExporter getExporter() {
        return this;
    }

    @Override
    public ITmImporter getImporter() {
        return this;
    }

    @Override
    public ITmUpdater getUpdater() {
        return this;
    }

    @Override
    protected boolean isAdminConnection() {
        ConnectionInfo info = getConnectionInfo();
        String password = info instanceof TmsHttpConnectionInfo ? ((TmsHttpConnectionInfo) info).getCleanerPassword()
                : info instanceof GLTmConnectionInfo ? ((GLTmConnectionInfo) info).getCleanerPassword() : null;
        return StringUtils.isNotEmpty(password);
    }

    private boolean isSecondary() {
        return getConnectionInfo() instanceof TmConnectionInfo && ((TmConnectionInfo) getConnectionInfo()).isSecondary();
    }

    // ---- look-up

    @Override
    public synchronized List<XliffTmSegment> search(TmQuery query) throws TmException {
        XliffSegment segment = query.getSegment();
        String text = TmUnit.text(segment.getSource());
        String markup = TmUnit.markup(segment.getSource());
        String normalized = TextMatching.normalizeSpace(text);
        String lower = normalized.toLowerCase();
        PenalizerConfiguration penalizer = query.getPenalizerConfig() != null ? query.getPenalizerConfig()
                : new PenalizerConfiguration();
        List<TmUnit> units = entries();
        Map<String, Integer> translations = new HashMap<>();
        for (TmUnit unit : units) {
            translations.merge(unit._sourceText, 1, Integer::sum);
        }
        List<XliffTmSegment> matches = new ArrayList<>();
        for (TmUnit unit : units) {
            MatchEvaluation evaluation = new MatchEvaluation();
            if (unit._sourceText.equals(text)) {
                evaluation.setBaseScore(100);
                if (!unit._source.equals(markup)) {
                    evaluation.setTagPenalty(new DetailedPenalty(penalizer.getTagValue()));
                }
            } else if (TextMatching.normalizeSpace(unit._sourceText).equals(normalized)) {
                evaluation.setBaseScore(100);
                evaluation.setWhiteSpacePenalty(new DetailedPenalty(penalizer.getWhitespaceValue()));
            } else {
                String other = TextMatching.normalizeSpace(unit._sourceText).toLowerCase();
                int longest = Math.max(other.length(), lower.length());
                // the edit distance is at least the difference in length
                if (longest == 0 || 100.0 * Math.min(other.length(), lower.length()) / longest < query.getFuzzyThreshold()) {
                    continue;
                }
                evaluation.setBaseScore(TextMatching.similarity(lower, other));
                if (other.equals(lower)) {
                    evaluation.setCasePenalty(new DetailedPenalty(penalizer.getCaseValue()));
                }
            }
            penalize(evaluation, unit, query, penalizer, translations.get(unit._sourceText) > 1 && hasOtherTarget(units, unit));
            int score = evaluation.getScore();
            if (score < query.getFuzzyThreshold()) {
                continue;
            }
            XliffTmSegment match = unit.toSegment();
            match.getTarget().updateScore(score);
            match.getTarget().updateSecondaryTmMatch(isSecondary());
            match.setSecondary(isSecondary());
            match.setTmName(getRepositoryName());
            match.setEvaluation(query.isEvaluation() ? evaluation : null);
            boolean sameText = evaluation.getBaseScore() == 100 && evaluation.getTagPenalty() == null
                    && evaluation.getWhiteSpacePenalty() == null && evaluation.getCasePenalty() == null;
            match.setContextMatch(sameText && isContextMatch(unit, segment, penalizer.getCRCCheckType()));
            matches.add(match);
        }
        matches.sort(Comparator.comparingInt((XliffTmSegment m) -> -m.getTarget().getScore().getValue())
                .thenComparing(m -> !m.isContextMatch())
                .thenComparing(m -> lastChange(m), Comparator.nullsLast(Comparator.reverseOrder())));
        return matches.size() > query.getMaxResults() ? new ArrayList<>(matches.subList(0, query.getMaxResults()))
                : matches;
    }

    private static boolean hasOtherTarget(List<TmUnit> units, TmUnit unit) {
        for (TmUnit other : units) {
            if (other != unit && other._sourceText.equals(unit._sourceText)
                    && !other._targetText.equals(unit._targetText)) {
                return true;
            }
        }
        return false;
    }

    /** The origin and attribute penalties (the text penalties are set by the caller). */
    private void penalize(MatchEvaluation evaluation, TmUnit unit, TmQuery query, PenalizerConfiguration penalizer,
            boolean multipleTranslations) {
        if (isRemote()) {
            evaluation.setRemotePenalty(penalizer.getRemoteTmValue());
        } else {
            evaluation.setLocalPenalty(penalizer.getLocalTmValue());
        }
        if (isSecondary()) {
            evaluation.setSecondaryTmPenalty(penalizer.getSecondaryTmValue());
        }
        if (multipleTranslations) {
            evaluation.setMultipleTranslationsPenalty(penalizer.getMultipleTransValue());
        }
        Map<String, String> queryAttributes = query.getPenalizationAttributeMap() != null
                ? query.getPenalizationAttributeMap() : query.getAttributeMap();
        double attributePenalty = 0;
        if (penalizer.getGoldenAttributesConfiguration() != null
                && penalizer.getGoldenAttributesConfiguration().getSpecs() != null) {
            for (PenalizerAttributeSpec spec : penalizer.getGoldenAttributesConfiguration().getSpecs()) {
                if (spec.isViolatedBy(unit.attributes(), queryAttributes)) {
                    attributePenalty += spec.getPenaltyValue();
                }
            }
        }
        if (penalizer.getPenalizableAttributesConfiguration() != null
                && penalizer.getPenalizableAttributesConfiguration().getSpecs() != null) {
            for (PenalizerAttributeSpec spec : penalizer.getPenalizableAttributesConfiguration().getSpecs()) {
                if (spec.isViolatedBy(unit.attributes(), queryAttributes)) {
                    attributePenalty += penalizer.getPenalizableAttributesConfiguration().getPenalty();
                    break;
                }
            }
        } else if (penalizer.getAttributesValue() > 0 && query.getAttributeMap() != null) {
            for (Map.Entry<String, String> attribute : query.getAttributeMap().entrySet()) {
                if (!Objects.equals(attribute.getValue(), unit.attributes().get(attribute.getKey()))) {
                    attributePenalty += penalizer.getAttributesValue();
                    break;
                }
            }
        }
        evaluation.setAttributePenalty((int) Math.round(attributePenalty));
    }

    private static boolean isContextMatch(TmUnit unit, XliffSegment segment, CRCCheckType type) {
        if (type == null || type == CRCCheckType.NONE || type == CRCCheckType.DISABLED) {
            return false;
        }
        boolean previous = sameContext(unit._previousMd5, TmUnit.checksum(segment.getPreviousSegment()));
        boolean next = sameContext(unit._nextMd5, TmUnit.checksum(segment.getNextSegment()));
        return type == CRCCheckType.PARTIAL ? previous || next : previous && next;
    }

    private static boolean sameContext(String stored, String wanted) {
        return stored != null && !TmUnit.NO_CONTEXT.equals(stored) && stored.equals(wanted);
    }

    private static Date lastChange(XliffTmSegment segment) {
        return segment.getModificationDate() != null ? segment.getModificationDate() : segment.getCreationDate();
    }

    @Override
    public synchronized Page<XliffTmSegment> concordanceSearch(TmConcordanceQuery query) throws TmException {
        List<XliffTmSegment> found = new ArrayList<>();
        for (TmUnit unit : filter(query)) {
            found.add(concordanceHit(unit, query));
        }
        return page(found, query.getOffset(), query.getMaxResults());
    }

    private XliffTmSegment concordanceHit(TmUnit unit, TmConcordanceQuery query) {
        XliffTmSegment hit = unit.toSegment();
        hit.setTmName(getRepositoryName());
        hit.setSecondary(isSecondary());
        String text = query.getQuery();
        if (StringUtils.isNotEmpty(text)) {
            QueryMatchLocation location = location(query);
            List<Range> sourceRanges = location == QueryMatchLocation.TARGET ? new ArrayList<>()
                    : ranges(unit._sourceText, query);
            List<Range> targetRanges = location == QueryMatchLocation.SOURCE ? new ArrayList<>()
                    : ranges(unit._targetText, query);
            hit.setConcordanceMatch(new ConcordanceMatch(sourceRanges, targetRanges));
            String field = sourceRanges.isEmpty() ? unit._targetText : unit._sourceText;
            hit.getTarget().updateScore(field.isEmpty() ? 0 : Math.min(100, 100 * text.length() / field.length()));
        }
        return hit;
    }

    private static List<Range> ranges(String field, TmConcordanceQuery query) {
        List<Range> ranges = new ArrayList<>();
        if (query.isExactMatch()) {
            if (TextMatching.contains(field, query.getQuery(), query.isCaseSensitive(), false, true)) {
                ranges.add(new Range(0, field.length()));
            }
            return ranges;
        }
        for (int[] place : TextMatching.find(field, query.getQuery(), query.isCaseSensitive(),
                query.isMatchWholeWords(), false)) {
            ranges.add(new Range(place[0], place[1]));
        }
        return ranges;
    }

    private static QueryMatchLocation location(TmConcordanceQuery query) {
        return query.getLocation() == null ? QueryMatchLocation.SOURCE_AND_TARGET : query.getLocation();
    }

    private List<TmUnit> filter(TmConcordanceQuery query) throws TmException {
        List<TmUnit> found = new ArrayList<>();
        QueryMatchLocation location = location(query);
        for (TmUnit unit : entries()) {
            boolean source = location != QueryMatchLocation.TARGET && TextMatching.contains(unit._sourceText,
                    query.getQuery(), query.isCaseSensitive(), query.isMatchWholeWords(), query.isExactMatch());
            boolean target = location != QueryMatchLocation.SOURCE && TextMatching.contains(unit._targetText,
                    query.getQuery(), query.isCaseSensitive(), query.isMatchWholeWords(), query.isExactMatch());
            if ((source || target) && (query.getFilter() == null || query.getFilter().accepts(unit._creationUser,
                    unit._creationDate, unit._modificationUser, unit._modificationDate))) {
                found.add(unit);
            }
        }
        return found;
    }

    /** TUs of at least two words whose source occurs inside the segment's source. */
    @Override
    public synchronized List<SubSegmentHit> subSegmentSearch(SegmentSearchQuery query) throws TmException {
        String text = TmUnit.text(query.getSegment().getSource());
        Map<String, List<XliffTmSegment>> byPlace = new java.util.LinkedHashMap<>();
        Map<String, int[]> places = new HashMap<>();
        for (TmUnit unit : entries()) {
            String part = TextMatching.normalizeSpace(unit._sourceText);
            if (part.split(" ").length < 2 || part.length() >= TextMatching.normalizeSpace(text).length()) {
                continue;
            }
            for (int[] place : TextMatching.find(text, part, false, true, false)) {
                String key = place[0] + ":" + place[1];
                places.put(key, place);
                XliffTmSegment match = unit.toSegment();
                match.setTmName(getRepositoryName());
                match.setSecondary(isSecondary());
                byPlace.computeIfAbsent(key, k -> new ArrayList<>()).add(match);
            }
        }
        List<SubSegmentHit> hits = new ArrayList<>();
        for (Map.Entry<String, List<XliffTmSegment>> entry : byPlace.entrySet()) {
            if (hits.size() >= query.getMaxResults()) {
                break;
            }
            int[] place = places.get(entry.getKey());
            hits.add(new SubSegmentHit(new Range(place[0], place[1]), entry.getValue().toArray(new XliffTmSegment[0])));
        }
        return hits;
    }

    // ---- browse

    @Override
    public synchronized Page<XliffTmSegment> browseSegments(TmField sortField, boolean ascending, TmConcordanceQuery query)
            throws TmException {
        TmConcordanceQuery all = query == null ? new TmConcordanceQuery() : query;
        List<TmUnit> found = filter(all);
        Comparator<TmUnit> order = Comparator.comparing(u -> sortKey(u, sortField),
                Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        found.sort(ascending ? order : order.reversed());
        List<XliffTmSegment> segments = new ArrayList<>();
        for (TmUnit unit : found) {
            segments.add(concordanceHit(unit, all));
        }
        return page(segments, all.getOffset(), all.getMaxResults());
    }

    private static String sortKey(TmUnit unit, TmField field) {
        if (field == null) {
            return unit._id;
        }
        switch (field) {
        case SOURCE:
            return unit._sourceText.toLowerCase();
        case TARGET:
            return unit._targetText.toLowerCase();
        case CREATION_DATE:
            return unit._creationDate == null ? null : String.format("%020d", unit._creationDate.getTime());
        case CREATION_USER:
            return unit._creationUser;
        case MODIFICATION_DATE:
            return unit._modificationDate == null ? null : String.format("%020d", unit._modificationDate.getTime());
        case MODIFICATION_USER:
            return unit._modificationUser;
        case PREVIOUS_MD5_CHECKSUM:
            return unit._previousMd5;
        case NEXT_MD5_CHECKSUM:
            return unit._nextMd5;
        default:
            return unit._id;
        }
    }

    @Override
    public synchronized long countSegments() throws TmException {
        return entries().size();
    }

    @Override
    public synchronized long countSegments(TmConcordanceQuery query) throws TmException {
        return filter(query).size();
    }

    @Override
    public synchronized XliffTmSegment findSegmentById(String tmId) throws TmException {
        for (TmUnit unit : entries()) {
            if (unit._id.equals(tmId)) {
                XliffTmSegment segment = unit.toSegment();
                segment.setTmName(getRepositoryName());
                return segment;
            }
        }
        return null;
    }

    @Override
    public synchronized boolean updateSegmentById(XliffTmSegment segment) throws TmException {
        checkWritable();
        List<TmUnit> units = entries();
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i)._id.equals(segment.getTmId())) {
                units.set(i, stamped(TmUnit.of(segment), units.get(i)));
                save();
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized BatchProcessResult removeSegmentsByIds(List<String> tmIds) {
        BatchProcessResult result = new BatchProcessResult();
        try {
            checkWritable();
            int before = entries().size();
            entries().removeIf(u -> tmIds.contains(u._id));
            result.setProcessedItems(tmIds.size());
            result.setCommittedItems(before - entries().size());
            save();
        } catch (TmException e) {
            result.setError(e);
        }
        return result;
    }

    // ---- update

    @Override
    public synchronized boolean removeSegments(TmConcordanceQuery query) throws TmException {
        checkWritable();
        List<TmUnit> doomed = filter(query);
        boolean removed = entries().removeAll(doomed);
        save();
        return removed;
    }

    @Override
    public synchronized boolean updateSegment(XliffTmSegment segment, UpdateOption option) throws TmException {
        checkWritable();
        adoptLocales(segment.getSourceLocale(), segment.getTargetLocale());
        boolean changed = add(TmUnit.of(segment), option);
        if (changed) {
            save();
        }
        return changed;
    }

    @Override
    public synchronized BatchProcessResult updateSegments(List<XliffTmSegment> segments, UpdateOption option) {
        BatchProcessResult result = new BatchProcessResult();
        int committed = 0;
        try {
            checkWritable();
            if (!segments.isEmpty()) {
                adoptLocales(segments.get(0).getSourceLocale(), segments.get(0).getTargetLocale());
            }
            for (XliffTmSegment segment : segments) {
                if (add(TmUnit.of(segment), option)) {
                    committed++;
                }
            }
            save();
        } catch (TmException e) {
            result.setError(e);
            result.setErrorMessages(new ArrayList<>(List.of(String.valueOf(e.getMessage()))));
        }
        result.setProcessedItems(segments.size());
        result.setCommittedItems(committed);
        return result;
    }

    /**
     * APPEND adds a new translation (an identical TU is only refreshed), OVERWRITE replaces the
     * translations of the same source, OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES only those with the same
     * attributes, DONTOVERWRITE keeps an existing source untouched and SKIP writes nothing.
     */
    private boolean add(TmUnit unit, UpdateOption option) throws TmException {
        UpdateOption how = option == null ? UpdateOption.APPEND : option;
        if (how == UpdateOption.SKIP || unit._sourceText.trim().isEmpty()) {
            return false;
        }
        List<TmUnit> units = entries();
        for (int i = 0; i < units.size(); i++) {
            TmUnit known = units.get(i);
            if (!known._sourceText.equals(unit._sourceText)) {
                continue;
            }
            switch (how) {
            case APPEND:
                if (known._targetText.equals(unit._targetText)) {
                    units.set(i, stamped(unit, known));
                    return true;
                }
                break;
            case OVERWRITE:
                units.set(i, stamped(unit, known));
                final TmUnit kept = units.get(i);
                units.removeIf(u -> u != kept && u._sourceText.equals(unit._sourceText));
                return true;
            case OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES:
                if (known.attributes().equals(unit.attributes())) {
                    units.set(i, stamped(unit, known));
                    return true;
                }
                break;
            default:
                return false;
            }
        }
        unit._id = UUID.randomUUID().toString();
        if (unit._creationDate == null) {
            unit._creationDate = new Date();
        }
        if (unit._creationUser == null) {
            unit._creationUser = getUser();
        }
        units.add(unit);
        return true;
    }

    /** The new TU under the old id and creation data, stamped as changed now by this user. */
    private TmUnit stamped(TmUnit unit, TmUnit old) {
        unit._id = old._id;
        unit._creationDate = old._creationDate;
        unit._creationUser = old._creationUser;
        if (unit._modificationDate == null) {
            unit._modificationDate = new Date();
        }
        if (unit._modificationUser == null) {
            unit._modificationUser = getUser();
        }
        return unit;
    }

    /** The stored TUs, for copying a TM. */
    List<TmUnit> units() throws TmException {
        return entries();
    }

    // ---- export

    @Override
    public synchronized BatchProcessResult exportSegments(ITmWriter writer, ProcessStatusListener listener) {
        return exportSegments(writer, new TmConcordanceQuery(), listener);
    }

    @Override
    public synchronized BatchProcessResult exportSegments(ITmWriter writer, TmConcordanceQuery query, ProcessStatusListener listener) {
        BatchProcessResult result = new BatchProcessResult();
        int done = 0;
        try {
            List<TmUnit> units = filter(query);
            for (TmUnit unit : units) {
                writer.write(unit.toSegment());
                done++;
                progress(listener, done, units.size(), "Exported " + done + " TUs");
            }
        } catch (TmException e) {
            result.setError(e);
            result.setErrorMessages(new ArrayList<>(List.of(String.valueOf(e.getMessage()))));
        } catch (IOException e) {
            result.setError(new TmException(e.getMessage(), e));
            result.setErrorMessages(new ArrayList<>(List.of(String.valueOf(e.getMessage()))));
        }
        result.setProcessedItems(done);
        result.setCommittedItems(done);
        return result;
    }
}
