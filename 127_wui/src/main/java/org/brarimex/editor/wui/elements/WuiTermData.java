package org.brarimex.editor.wui.elements;

import org.brarimex.tm3.api.glossary.Term;

/**
 * A term together with a flag that says whether its content was updated.
 */
public class WuiTermData {

    public static final int NO_SEGMENT_ID = -1;

    /**
     * Stays null until setTermContent is called.
     */
    private Term _termContent;

    private boolean _termContentUpdated;

    /**
     * @return the term
     */
    public Term getTermContent() {
        return _termContent;
    }

    /**
     * @return the termContentUpdated
     */
    public boolean isTermContentUpdated() {
        return _termContentUpdated;
    }

    /**
     * @param termContent
     *            the term to set
     */
    public void setTermContent(Term termContent) {
        _termContent = termContent;
    }

    /**
     * @param termContentUpdated
     *            the termContentUpdated to set
     */
    public void setTermContentUpdated(boolean termContentUpdated) {
        _termContentUpdated = termContentUpdated;
    }

}
