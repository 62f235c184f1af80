// Stand-in for the maker's tm3 MT library: the MT services reached through a translation-service login.
package org.brarimex.tm3.mt.translationservice;

public enum TranslationServiceType {
    WORLD_LINGO, GOOGLE, MICROSOFT, DEEPL, SYSTRAN, BABEL_FISH, CUSTOM
}
