package org.brarimex.editor.tm.services;

import org.brarimex.tm3.api.LocaleAcceptanceLevel;

/**
 * How closely a TM's locales must agree with the project's when reading and writing; PARTIAL on
 * every side, as for glossaries and blacklists.
 */
public class TmLocaleAcceptanceLevelDescriptor {

    /**
     * All four levels are constants, so every instance answers alike; a change here applies to
     * every caller.
     */
    private static final LocaleAcceptanceLevel SOURCE_READ_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.PARTIAL;

    private static final LocaleAcceptanceLevel SOURCE_WRITE_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.PARTIAL;

    private static final LocaleAcceptanceLevel TARGET_READ_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.PARTIAL;

    private static final LocaleAcceptanceLevel TARGET_WRITE_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.PARTIAL;

    public LocaleAcceptanceLevel getSourceReadLocaleAcceptance() {
        return SOURCE_READ_LOCALE_ACCEPTANCE;
    }

    public LocaleAcceptanceLevel getSourceWriteLocaleAcceptance() {
        return SOURCE_WRITE_LOCALE_ACCEPTANCE;
    }

    public LocaleAcceptanceLevel getTargetReadLocaleAcceptance() {
        return TARGET_READ_LOCALE_ACCEPTANCE;
    }

    public LocaleAcceptanceLevel getTargetWriteLocaleAcceptance() {
        return TARGET_WRITE_LOCALE_ACCEPTANCE;
    }
}
