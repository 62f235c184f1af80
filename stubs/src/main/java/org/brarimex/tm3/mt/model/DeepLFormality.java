// Stand-in for the maker's tm3 MT library: the formality a DeepL translation is asked for.
package org.brarimex.tm3.mt.model;

public enum DeepLFormality {
    DEFAULT, LESS, MORE
}
