/*
 * Carries what ReplaceOperator needs for one replacement: the search pattern, the replacement
 * text, and the document holder used when the changed target is written back. The segment update
 * service is kept by the base class.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Pattern;

import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;

public class ReplaceParameter extends SegmentOperatorParameter {

    private Pattern            _pattern;
    /**
     * Used as is in literal mode. In regex mode it goes through Matcher.appendReplacement, so $
     * and backslash have special meaning there.
     */
    private String             _replacement;
    /**
     * Passed to DocumentUpdateParameter.createSimpleParameter when the changed target is saved.
     */
    private XliffDocumentHolder _xliffDocumentHolder;

    public ReplaceParameter(final SegmentUpdaterService segmentUpdaterService,
            Pattern pattern,
            String replacement,
            XliffDocumentHolder xliffDocumentHolder) {
        // The base class keeps the update service, which ReplaceOperator and the iterate loop's
        // paragraph update read back through getSegmentUpdateService.
        super(segmentUpdaterService);
        _pattern = pattern;
        _replacement = replacement;
        _xliffDocumentHolder = xliffDocumentHolder;
    }

    public Pattern getPattern() {
        return _pattern;
    }

    public String getReplacement() {
        return _replacement;
    }

    public XliffDocumentHolder getXliffDocumentHolder() {
        return _xliffDocumentHolder;
    }

    public void setPattern(final Pattern pattern) {
        _pattern = pattern;
    }

    public void setReplacement(final String replacement) {
        _replacement = replacement;
    }

    public void setXliffDocumentHolder(final XliffDocumentHolder xliffDocumentHolder) {
        _xliffDocumentHolder = xliffDocumentHolder;
    }
}
