/*
 * Mutable set of eight boolean switches, each naming a kind of word a spellcheck may skip: exact
 * and fuzzy term matches, untranslatable words, uppercase words, number words, URLs, emails and
 * file paths. Every switch starts false, as Java booleans do, so a new instance ignores nothing
 * until a setter turns a switch on. Unlike the configuration items, it keeps no modified flag; it
 * is handed to SpellcheckService.connect along with the options item.
 */
package org.brarimex.editor.spellcheck.services;

public class SpellcheckIgnoreConfiguration {

    private boolean _ignoreExactTermMatches;

    private boolean _ignoreFuzzyTermMatches;

    private boolean _ignoreUntranslatableWords;

    private boolean _ignoreUppercaseWords;

    private boolean _ignoreNumberWords;

    private boolean _ignoreUrls;

    private boolean _ignoreEmails;

    private boolean _ignoreFilePaths;

    /**
     * Accessors are plain reads and writes with no validation or change tracking, so a caller that
     * needs to notice an edit must compare values itself.
     */
    public boolean isIgnoreExactTermMatches() {
        return _ignoreExactTermMatches;
    }

    public void setIgnoreExactTermMatches(boolean ignoreExactTermMatches) {
        _ignoreExactTermMatches = ignoreExactTermMatches;
    }

    public boolean isIgnoreFuzzyTermMatches() {
        return _ignoreFuzzyTermMatches;
    }

    public void setIgnoreFuzzyTermMatches(boolean ignoreFuzzyTermMatches) {
        _ignoreFuzzyTermMatches = ignoreFuzzyTermMatches;
    }

    public boolean isIgnoreUntranslatableWords() {
        return _ignoreUntranslatableWords;
    }

    public void setIgnoreUntranslatableWords(boolean ignoreUntranslatableWords) {
        _ignoreUntranslatableWords = ignoreUntranslatableWords;
    }

    public boolean isIgnoreUppercaseWords() {
        return _ignoreUppercaseWords;
    }

    public void setIgnoreUppercaseWords(boolean ignoreUppercaseWords) {
        _ignoreUppercaseWords = ignoreUppercaseWords;
    }

    public boolean isIgnoreNumberWords() {
        return _ignoreNumberWords;
    }

    public void setIgnoreNumberWords(boolean ignoreNumberWords) {
        _ignoreNumberWords = ignoreNumberWords;
    }

    public boolean isIgnoreUrls() {
        return _ignoreUrls;
    }

    public void setIgnoreUrls(boolean ignoreUrls) {
        _ignoreUrls = ignoreUrls;
    }

    public boolean isIgnoreEmails() {
        return _ignoreEmails;
    }

    public void setIgnoreEmails(boolean ignoreEmails) {
        _ignoreEmails = ignoreEmails;
    }

    public boolean isIgnoreFilePaths() {
        return _ignoreFilePaths;
    }

    public void setIgnoreFilePaths(boolean ignoreFilePaths) {
        _ignoreFilePaths = ignoreFilePaths;
    }

}
