// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmRepositoriesProvider.
package org.brarimex.tm3.commonlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ITmComponentProvider;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmMultiException;
import org.brarimex.tm3.api.TmQuery;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.configuration.attributes.priority.PriorityLeverageAttribute;
import org.brarimex.tm3.api.configuration.leverage.compare.TuAttributeCompareConfiguration;
import org.brarimex.tm3.api.configuration.leverage.compare.TuCompareConfiguration;

/**
 * Looks up and updates all connected TMs and machine translation engines at once. A connector
 * whose connection info is a {@link TmConnectionInfo} is a TM; any other is a machine translation
 * engine, asked only when machine translation is on and (unless always asked) no TM has an exact
 * match. Every writable TM is updated, primary or secondary.
 */
public class TmRepositoriesProvider extends AbstractRepositoriesProvider<ITmComponentProvider, ITmConnector> {

    private boolean _newerMatchesFirst;

    private boolean _compareByPriorityFirst;

    private boolean _sortConcordanceByScore;

    private boolean _mtEnabled;

    private boolean _alwaysPerformMt;

    private TuCompareConfiguration _tuCompareConfiguration;

    public TmRepositoriesProvider(ConnectorProvider connectorProvider, List<ConnectionInfo> connectionInfos)
            throws TmException {
        super(connectorProvider, connectionInfos, ITmConnector.class);
    }

    public void setNewerMatchesFirst(boolean newerMatchesFirst) {
        _newerMatchesFirst = newerMatchesFirst;
    }

    /** At equal scores, matches with equal priority attributes come first. */
    public void setCompareByPriorityFirst(boolean compareByPriorityFirst) {
        _compareByPriorityFirst = compareByPriorityFirst;
    }

    public void setSortConcordanceByScore(boolean sortConcordanceByScore) {
        _sortConcordanceByScore = sortConcordanceByScore;
    }

    public boolean isMtEnabled() {
        return _mtEnabled;
    }

    public void setMtEnabled(boolean mtEnabled) {
        _mtEnabled = mtEnabled;
    }

    public boolean isAlwaysPerformMt() {
        return _alwaysPerformMt;
    }

    public void setAlwaysPerformMt(boolean alwaysPerformMt) {
        _alwaysPerformMt = alwaysPerformMt;
    }

    public void setTuCompareConfiguration(TuCompareConfiguration tuCompareConfiguration) {
        _tuCompareConfiguration = tuCompareConfiguration;
    }

    /** The TM matches of the segment, best first, followed by machine translations when asked for. */
    public List<XliffTmSegment> search(TmQuery query) throws TmException {
        List<XliffTmSegment> matches = new ArrayList<>();
        callEach(tms(readableConnectors(query.getSourceAcceptLocale(), query.getTargetAcceptLocale()), false),
                c -> c.search(query)).forEach(matches::addAll);
        matches.removeIf(this::belowAttributeThreshold);
        matches.sort(order(query));
        if (matches.size() > query.getMaxResults()) {
            matches = new ArrayList<>(matches.subList(0, query.getMaxResults()));
        }
        boolean exact = matches.stream().anyMatch(m -> m.getTarget().getScore().getValue() >= 100);
        if (_mtEnabled && (_alwaysPerformMt || !exact)) {
            matches.addAll(getMt(query));
        }
        return matches;
    }

    /** The machine translations of the segment. */
    public List<XliffTmSegment> getMt(TmQuery query) throws TmException {
        List<XliffTmSegment> translations = new ArrayList<>();
        callEach(tms(readableConnectors(query.getSourceAcceptLocale(), query.getTargetAcceptLocale()), true),
                c -> c.search(query)).forEach(translations::addAll);
        translations.forEach(t -> t.setMt(true));
        return translations;
    }

    /** The page of TUs of all TMs containing the text; a failing TM's error is in the page. */
    public Page<XliffTmSegment> concordanceSearch(TmConcordanceQuery query) {
        TmConcordanceQuery all = new TmConcordanceQuery();
        all.setQuery(query.getQuery());
        all.setLocation(query.getLocation());
        all.setCaseSensitive(query.isCaseSensitive());
        all.setExactMatch(query.isExactMatch());
        all.setMatchWholeWords(query.isMatchWholeWords());
        all.setFilter(query.getFilter());
        all.setMaxResults(GlossaryRepositoriesProvider.saturatedSum(query.getOffset(), query.getMaxResults()));
        List<XliffTmSegment> found = new ArrayList<>();
        int total = 0;
        Map<String, TmException> failures = new LinkedHashMap<>();
        for (ITmConnector connector : tms(readableConnectors(query.getSourceAcceptLocale(),
                query.getTargetAcceptLocale()), false)) {
            try {
                Page<XliffTmSegment> page = connector.getBrowser().concordanceSearch(all);
                found.addAll(page.getResults());
                total += page.getTotalResults();
            } catch (TmException e) {
                failures.put(connector.getConnectionInfo().toString(), e);
            }
        }
        if (_sortConcordanceByScore) {
            found.sort(Comparator.comparingInt((XliffTmSegment m) -> -m.getTarget().getScore().getValue()));
        }
        int from = Math.min(query.getOffset(), found.size());
        int to = Math.min(found.size(), GlossaryRepositoriesProvider.saturatedSum(from, query.getMaxResults()));
        TmException error = failures.isEmpty() ? null : new TmMultiException("TM look-up failed", failures);
        return new Page<>(new ArrayList<>(found.subList(from, to)), total, error);
    }

    /** The parts of the segment that whole TUs of the TMs translate. */
    public List<SubSegmentHit> subSegmentSearch(SegmentSearchQuery query) throws TmException {
        List<SubSegmentHit> hits = new ArrayList<>();
        callEach(tms(readableConnectors(query.getSourceAcceptLocale(), query.getTargetAcceptLocale()), false),
                c -> c.getBrowser().subSegmentSearch(query)).forEach(hits::addAll);
        hits.sort(Comparator.comparingInt(h -> h.getRange().getOffset()));
        return hits.size() > query.getMaxResults() ? new ArrayList<>(hits.subList(0, query.getMaxResults())) : hits;
    }

    /** Stores the segment in every writable TM of its locales; true when any changed. */
    public boolean updateSegment(XliffTmSegment segment, UpdateOption option) throws TmException {
        return callEach(tms(writableConnectors(segment.getSourceLocale(), segment.getTargetLocale()), false),
                c -> c.getUpdater().updateSegment(segment, option)).contains(Boolean.TRUE);
    }

    private static List<ITmConnector> tms(List<ITmConnector> connectors, boolean mt) {
        List<ITmConnector> selected = new ArrayList<>();
        for (ITmConnector connector : connectors) {
            if ((connector.getConnectionInfo() instanceof TmConnectionInfo) != mt) {
                selected.add(connector);
            }
        }
        return selected;
    }

    /** True when a TU attribute has its own threshold and the match does not reach it. */
    private boolean belowAttributeThreshold(XliffTmSegment match) {
        if (_tuCompareConfiguration == null || _tuCompareConfiguration.getAttributesConfiguration() == null
                || match.getAttributeMap() == null) {
            return false;
        }
        for (TuAttributeCompareConfiguration attribute : _tuCompareConfiguration.getAttributesConfiguration()) {
            String value = match.getAttributeMap().get(attribute.getAttributeName());
            if (value != null && attribute.getAttributeValues() != null && attribute.getAttributeValues().contains(value)
                    && match.getTarget().getScore().getValue() < attribute.getFuzzyThreshold()) {
                return true;
            }
        }
        return false;
    }

    private Comparator<XliffTmSegment> order(TmQuery query) {
        Map<String, Integer> priorities = priorities();
        Comparator<XliffTmSegment> order = Comparator.comparingInt(m -> -m.getTarget().getScore().getValue());
        if (_compareByPriorityFirst
                || (_tuCompareConfiguration != null && _tuCompareConfiguration.isCompareByPriorityFirst())) {
            order = order.thenComparingInt(m -> rank(m, query, priorities));
        }
        order = order.thenComparing(XliffTmSegment::isSecondary).thenComparing(m -> !m.isContextMatch());
        if (_newerMatchesFirst) {
            order = order.thenComparing(TmRepositoriesProvider::lastChange,
                    Comparator.nullsLast(Comparator.reverseOrder()));
        }
        return order;
    }

    /** The priority attributes of the TMs, HIGH = 0, MEDIUM = 1, LOW = 2. */
    private Map<String, Integer> priorities() {
        Map<String, Integer> priorities = new HashMap<>();
        try {
            for (ConnectionInfo info : getConnectionInfos()) {
                if (info instanceof TmConnectionInfo && ((TmConnectionInfo) info).getLeverageAttributes() != null) {
                    for (PriorityLeverageAttribute attribute : ((TmConnectionInfo) info).getLeverageAttributes()) {
                        if (attribute.getPriority() != null) {
                            priorities.merge(attribute.getKey(), attribute.getPriority().ordinal(), Math::min);
                        }
                    }
                }
            }
        } catch (TmException e) {
            // the infos are held in memory; nothing can fail here
        }
        return priorities;
    }

    private static int rank(XliffTmSegment match, TmQuery query, Map<String, Integer> priorities) {
        int best = Integer.MAX_VALUE;
        if (match.getAttributeMap() != null && query.getAttributeMap() != null) {
            for (Map.Entry<String, Integer> priority : priorities.entrySet()) {
                String wanted = query.getAttributeMap().get(priority.getKey());
                if (wanted != null && Objects.equals(wanted, match.getAttributeMap().get(priority.getKey()))) {
                    best = Math.min(best, priority.getValue());
                }
            }
        }
        return best;
    }

    private static Date lastChange(XliffTmSegment match) {
        return match.getModificationDate() != null ? match.getModificationDate() : match.getCreationDate();
    }
}
