/*
 * Hands out Matchers for one fixed pattern and text. It creates either a fresh Matcher on every
 * call or, in single-instance mode, one Matcher made on first use and returned on every later
 * call.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatcherFactory {

    /**
     * Null until the first createMatcher call in single-instance mode.
     */
    private Matcher       _cachedMatcher;
    private final String  _content;
    private final Pattern _pattern;

    private final boolean _useSingleInstance;

    public MatcherFactory(final Pattern pattern, final String content,
            final boolean useSingleInstance) {
        super();
        _pattern = pattern;
        _content = content;
        _useSingleInstance = useSingleInstance;
    }

    public Matcher createMatcher() {
        Matcher matcher = null;
        // All callers share this one matcher, so a find made by one caller moves the position the
        // next caller sees; nothing here resets it.
        if (isUseSingleInstance()) {
            if (getCachedMatcher() == null) {
                setCachedMatcher(createMatcherInternal());
            }
            matcher = getCachedMatcher();
        } else {
            matcher = createMatcherInternal();
        }

        return matcher;
    }

    private Matcher createMatcherInternal() {
        return getPattern().matcher(getContent());
    }

    private Matcher getCachedMatcher() {
        return _cachedMatcher;
    }

    private String getContent() {
        return _content;
    }

    private Pattern getPattern() {
        return _pattern;
    }

    private boolean isUseSingleInstance() {
        return _useSingleInstance;
    }

    private void setCachedMatcher(final Matcher cachedMatcher) {
        _cachedMatcher = cachedMatcher;
    }
}
