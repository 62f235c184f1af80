// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): XliffTmSegment.
package org.brarimex.tm3.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetReplacement;

/**
 * A segment as a TM holds it (a TU) or returns it as a match: its content with the TU's data, and
 * for a match the TM it came from, its evaluation and, for a concordance hit, where the query was
 * found. The match score is in the target's score.
 */
public class XliffTmSegment extends XliffSegment {

    private String _tmId;

    private String _tmName;

    private String _workgroup;

    private boolean _secondary;

    private boolean _mt;

    private boolean _contextMatch;

    private Locale _tuSourceLocale;

    private Locale _tuTargetLocale;

    private Map<String, String> _attributeMap;

    private Date _creationDate;

    private String _creationUser;

    private Date _modificationDate;

    private String _modificationUser;

    private String _previousMd5Checksum;

    private String _nextMd5Checksum;

    private MatchEvaluation _evaluation;

    private ConcordanceMatch _concordanceMatch;

    /** A TU to be stored: a copy of the editor's segment. */
    public XliffTmSegment(XliffSegment segment) {
        super(segment);
    }

    /** An empty TU of the given locales, filled by the engine. */
    public XliffTmSegment(Locale sourceLocale, Locale targetLocale) {
        super();
        _tuSourceLocale = sourceLocale;
        _tuTargetLocale = targetLocale;
    }

    @Override
    public Locale getSourceLocale() {
        return _tuSourceLocale != null ? _tuSourceLocale : super.getSourceLocale();
    }

    @Override
    public Locale getTargetLocale() {
        return _tuTargetLocale != null ? _tuTargetLocale : super.getTargetLocale();
    }

    /** The TU's id in its TM. */
    public String getTmId() {
        return _tmId;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }

    /** The name of the TM (or MT engine) the match came from. */
    public String getTmName() {
        return _tmName;
    }

    public void setTmName(String tmName) {
        _tmName = tmName;
    }

    public String getWorkgroup() {
        return _workgroup;
    }

    public boolean isSecondary() {
        return _secondary;
    }

    public void setSecondary(boolean secondary) {
        _secondary = secondary;
    }

    /** True for a machine translation. */
    public boolean isMt() {
        return _mt;
    }

    public void setMt(boolean mt) {
        _mt = mt;
    }

    /** True for an exact match whose neighbour segments match too. */
    public boolean isContextMatch() {
        return _contextMatch;
    }

    public void setContextMatch(boolean contextMatch) {
        _contextMatch = contextMatch;
    }

    public Map<String, String> getAttributeMap() {
        return _attributeMap;
    }

    public void setAttributeMap(Map<String, String> attributeMap) {
        _attributeMap = attributeMap;
    }

    /** The automatic corrections applied to the match's target. */
    public List<XliffTargetReplacement> getAutoCorrectionTypes() {
        return getTarget() == null ? new ArrayList<>() : getTarget().getReplacementTypes();
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        _creationDate = creationDate;
    }

    public String getCreationUser() {
        return _creationUser;
    }

    public void setCreationUser(String creationUser) {
        _creationUser = creationUser;
    }

    /** Null on a TU to be stored means the engine stamps the current time. */
    public Date getModificationDate() {
        return _modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        _modificationDate = modificationDate;
    }

    /** Null on a TU to be stored means the engine stamps the session user. */
    public String getModificationUser() {
        return _modificationUser;
    }

    public void setModificationUser(String modificationUser) {
        _modificationUser = modificationUser;
    }

    /** The checksum of the previous segment's source; null to take it from the previous segment. */
    public String getPreviousMd5Checksum() {
        return _previousMd5Checksum;
    }

    public void setPreviousMd5Checksum(String previousMd5Checksum) {
        _previousMd5Checksum = previousMd5Checksum;
    }

    /** The checksum of the next segment's source; null to take it from the next segment. */
    public String getNextMd5Checksum() {
        return _nextMd5Checksum;
    }

    public void setNextMd5Checksum(String nextMd5Checksum) {
        _nextMd5Checksum = nextMd5Checksum;
    }

    public MatchEvaluation getEvaluation() {
        return _evaluation;
    }

    public void setEvaluation(MatchEvaluation evaluation) {
        _evaluation = evaluation;
    }

    public ConcordanceMatch getConcordanceMatch() {
        return _concordanceMatch;
    }

    public void setConcordanceMatch(ConcordanceMatch concordanceMatch) {
        _concordanceMatch = concordanceMatch;
    }
}
