/*
 * A FontDescriptor that also carries language and locale strings. These setters never touch the
 * modified flag, and equals and hashCode ignore the two strings, so two such descriptors that
 * differ only in language compare as equal.
 */
package org.brarimex.editor.preferences.services.font;

public class GuiFontSpecificLanguageDescriptor extends FontDescriptor {

    private String _language;

    private String _locale;

    public GuiFontSpecificLanguageDescriptor(String font, int size, String language, String locale) {
        super(font, size);

        setLanguage(language);

        setLocale(locale);
    }

    public String getLanguage() {
        return _language;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLanguage(String language) {
        _language = language;
    }

    public void setLocale(String locale) {
        _locale = locale;
    }

}
