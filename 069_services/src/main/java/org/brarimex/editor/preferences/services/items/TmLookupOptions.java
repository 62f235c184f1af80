/*
 * Holds five lookup switches with their defaults, plus a copy constructor, value-based equals and
 * hashCode, and a modified flag raised by any setter that changes a value. Unlike the other items,
 * its setModified is private, so outside code can only lower the flag, through clearModified.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class TmLookupOptions implements ConfigurationItemDescriptor {

    /**
     * Left out of equals and hashCode, so two option sets with the same switches compare equal
     * whatever their flags.
     */
    private boolean _modified;

    private boolean _autoLeverage = true;

    private boolean _caseSensitive = false;

    private boolean _diffHighlight = true;

    private boolean _exactMatch = false;

    private boolean _includePrivateTUs = true;

    public TmLookupOptions() {
    }

    /**
     * Copies only the five switches, so the copy's modified flag starts false whatever the flag of
     * opts. A null opts throws NullPointerException.
     */
    public TmLookupOptions(final TmLookupOptions opts) {
        _autoLeverage = opts.isAutoLeverage();
        _caseSensitive = opts.isCaseSensitive();
        _diffHighlight = opts.isDiffHighlight();
        _exactMatch = opts.isExactMatch();
        _includePrivateTUs = opts.isIncludePrivateTUs();
    }

    public void clearModified() {
        setModified(false);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares getClass() rather than using instanceof, so a subclass instance never equals a
        // plain TmLookupOptions.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TmLookupOptions other = (TmLookupOptions) obj;
        if (_autoLeverage != other._autoLeverage) {
            return false;
        }
        if (_caseSensitive != other._caseSensitive) {
            return false;
        }
        if (_diffHighlight != other._diffHighlight) {
            return false;
        }
        if (_exactMatch != other._exactMatch) {
            return false;
        }
        if (_includePrivateTUs != other._includePrivateTUs) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // CHECKSTYLE IGNORE MagicNumber FOR NEXT 2 LINES
        final int prime = 31;
        int result = 1;
        // For each switch, the running result is multiplied by 31 and 1231 (true) or 1237 (false)
        // is added. With the defaults, the first step gives 31*1+1231 = 1262 and the second gives
        // 31*1262+1237 = 40359.
        result = prime * result + (_autoLeverage ? 1231 : 1237);
        result = prime * result + (_caseSensitive ? 1231 : 1237);
        result = prime * result + (_diffHighlight ? 1231 : 1237);
        result = prime * result + (_exactMatch ? 1231 : 1237);
        result = prime * result + (_includePrivateTUs ? 1231 : 1237);
        return result;
    }

    public boolean isAutoLeverage() {
        return _autoLeverage;
    }

    public boolean isCaseSensitive() {
        return _caseSensitive;
    }

    public boolean isDiffHighlight() {
        return _diffHighlight;
    }

    public boolean isExactMatch() {
        return _exactMatch;
    }

    public boolean isIncludePrivateTUs() {
        return _includePrivateTUs;
    }

    public boolean isModified() {
        return _modified;
    }

    /**
     * Skips equal values, so setAutoLeverage(true) on a new instance leaves isModified() false.
     */
    public void setAutoLeverage(final boolean autoLeverage) {
        if (autoLeverage != _autoLeverage) {
            _autoLeverage = autoLeverage;
            setModified(true);
        }
    }

    public void setCaseSensitive(final boolean caseSensitive) {
        if (caseSensitive != _caseSensitive) {
            _caseSensitive = caseSensitive;
            setModified(true);
        }
    }

    public void setDiffHighlight(final boolean diffHighlight) {
        if (diffHighlight != _diffHighlight) {
            _diffHighlight = diffHighlight;
            setModified(true);
        }
    }

    public void setExactMatch(final boolean exactMatch) {
        if (exactMatch != _exactMatch) {
            _exactMatch = exactMatch;
            setModified(true);
        }
    }

    public void setIncludePrivateTUs(final boolean includePrivateTUs) {
        if (includePrivateTUs != _includePrivateTUs) {
            _includePrivateTUs = includePrivateTUs;
            setModified(true);
        }
    }

    private void setModified(final boolean modified) {
        _modified = modified;
    }
}
