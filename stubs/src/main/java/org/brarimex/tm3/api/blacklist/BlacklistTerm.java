// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BlacklistTerm.
package org.brarimex.tm3.api.blacklist;

import java.util.Date;
import org.brarimex.foundation.locale.Locale;

/**
 * A text that must not occur in translations, with the texts suggested instead.
 */
public class BlacklistTerm {

    private String _id;

    private String _text;

    private String[] _suggestions;

    private Locale _locale;

    private Date _creationDate;

    private String _creationUser;

    private Date _modificationDate;

    private String _modificationUser;

    public BlacklistTerm(String text, String[] suggestions, Locale locale) {
        _text = text;
        _suggestions = suggestions;
        _locale = locale;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public String[] getSuggestions() {
        return _suggestions;
    }

    public void setSuggestions(String[] suggestions) {
        _suggestions = suggestions;
    }

    public Locale getLocale() {
        return _locale;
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
}
