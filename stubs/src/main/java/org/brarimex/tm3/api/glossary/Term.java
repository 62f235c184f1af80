// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): Term.
package org.brarimex.tm3.api.glossary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.brarimex.foundation.locale.Locale;

/**
 * A glossary entry: source and target term with notes. Fuzzy and glossary name are set on search hits.
 * A term without metadata or attributes (also one read back from disk) answers an empty map and lists.
 */
public class Term {

    private String _id;

    private String _source;

    private Locale _sourceLocale;

    private String _target;

    private Locale _targetLocale;

    private Map<GlossaryField, String> _metadata;

    private List<TermAttribute> _sourceAttributes;

    private List<TermAttribute> _targetAttributes;

    private Date _creationDate;

    private String _creationUser;

    private Date _modificationDate;

    private String _modificationUser;

    private transient Boolean _fuzzy;

    private transient String _glossaryName;

    public Term(String source, Locale sourceLocale, String target, Locale targetLocale) {
        this(source, sourceLocale, target, targetLocale, null, null, null);
    }

    public Term(String source, Locale sourceLocale, String target, Locale targetLocale, Map<GlossaryField, String> metadata,
            List<TermAttribute> sourceAttributes, List<TermAttribute> targetAttributes) {
        _source = source;
        _sourceLocale = sourceLocale;
        _target = target;
        _targetLocale = targetLocale;
        _metadata = metadata;
        _sourceAttributes = sourceAttributes;
        _targetAttributes = targetAttributes;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public String getTarget() {
        return _target;
    }

    public void setTarget(String target) {
        _target = target;
    }

    public Locale getTargetLocale() {
        return _targetLocale;
    }

    public Map<GlossaryField, String> getMetadata() {
        if (_metadata == null) {
            _metadata = new HashMap<>();
        }
        return _metadata;
    }

    public void setMetadata(Map<GlossaryField, String> metadata) {
        _metadata = metadata;
    }

    public List<TermAttribute> getSourceAttributes() {
        if (_sourceAttributes == null) {
            _sourceAttributes = new ArrayList<>();
        }
        return _sourceAttributes;
    }

    public List<TermAttribute> getTargetAttributes() {
        if (_targetAttributes == null) {
            _targetAttributes = new ArrayList<>();
        }
        return _targetAttributes;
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

    public Date getModificationDate() {
        return _modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        _modificationDate = modificationDate;
    }

    public String getModificationUser() {
        return _modificationUser;
    }

    public void setModificationUser(String modificationUser) {
        _modificationUser = modificationUser;
    }

    public Boolean getFuzzy() {
        return _fuzzy;
    }

    public void setFuzzy(Boolean fuzzy) {
        _fuzzy = fuzzy;
    }

    public String getGlossaryName() {
        return _glossaryName;
    }

    public void setGlossaryName(String glossaryName) {
        _glossaryName = glossaryName;
    }
}
