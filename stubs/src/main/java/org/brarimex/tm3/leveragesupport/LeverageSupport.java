// Stand-in for the maker's tm3 leverage support library: what is worth looking up in a TM.
package org.brarimex.tm3.leveragesupport;

public interface LeverageSupport {

    /** True when the text holds something to translate: at least one letter. */
    boolean isLeveragable(String text);

    /** True when the text is only numbers (with their signs, separators and blanks). */
    boolean isNumber(String text);
}
