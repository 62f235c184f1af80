/*
 * Matches segments whose source, target or custom attributes contain a search string, chosen by a
 * fixed scope. The constructor compiles the pattern once, and every call to filter reuses it.
 * getRequiredFields names the segment fields that the chosen scope reads.
 */
package org.brarimex.editor.xliff.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.xliff.commons.filter.TableFilterSearchScope;

public class SearchFilter extends AbstractIndexFilter {

    private final Pattern _pattern;

    private final TableFilterSearchScope _scope;

    /**
     * Constructs filter search filter.
     * 
     * @param scope
     *            the search scope
     * @param regex
     *            is pattern regex
     * @param caseSensitive
     *            is pattern case sensitive
     * @param searchString
     *            the search string or pattern
     */
    public SearchFilter(TableFilterSearchScope scope, boolean regex,
            boolean caseSensitive, String searchString) {
        // In regex mode the search string is compiled as given with no flags, so caseSensitive has
        // no effect there and case handling must come from the pattern itself. An invalid regex
        // throws PatternSyntaxException here.
        int flags = 0;
        String regexString = null;
        if (regex) {
            regexString = searchString;
        } else {
            if (!caseSensitive) {
                flags |= Pattern.CASE_INSENSITIVE;
                flags |= Pattern.UNICODE_CASE;
            }
            // Quoting makes the text literal, so "a.b" matches only "a.b" and not "axb".
            // UNICODE_CASE above extends case-insensitive matching beyond ASCII letters.
            regexString = Pattern.quote(searchString);
        }
        Pattern pattern = Pattern.compile(regexString, flags);
        _pattern = pattern;
        _scope = scope;
    }

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig) {
        boolean result = false;
        switch (getScope()) {
        case SOURCE:
            Matcher matcher = getPattern().matcher(segmentContent.getSource());
            // find() accepts a match anywhere in the text, so "cat" matches "concatenate".
            result = matcher.find();
            break;
        case TARGET:
            matcher = getPattern().matcher(segmentContent.getTarget());
            result = matcher.find();
            break;
        case SOURCE_AND_TARGET:
            Matcher sourceMatcher = getPattern().matcher(
                    segmentContent.getSource());
            Matcher targetMatcher = getPattern().matcher(
                    segmentContent.getTarget());
            // Both source and target must contain a match.
            result = sourceMatcher.find() && targetMatcher.find();
            break;
        case SOURCE_OR_TARGET:
            matcher = getPattern().matcher(segmentContent.getSource());
            // Short-circuits, so the target is searched only when the source has no match.
            result = matcher.find()
                    || getPattern().matcher(segmentContent.getTarget()).find();
            break;
        case CUSTOM_ATTRIBUTES:
            String[] userAttributes = segmentContent.getUserAttributes();
            // Stops at the first matching attribute. An empty array leaves the result false.
            for (String userAttr : userAttributes) {
                if (getPattern().matcher(userAttr).find()) {
                    result = true;
                    break;
                }
            }
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    public SegmentField[] getRequiredFields() {
        // Returns the fields the matching scope reads in filter. An unknown scope needs no fields,
        // and filter returns false for it.
        switch (getScope()) {
        case SOURCE:
            return new SegmentField[] { SegmentField.SOURCE };
        case TARGET:
            return new SegmentField[] { SegmentField.TARGET };
        case SOURCE_AND_TARGET:
            return new SegmentField[] { SegmentField.SOURCE, SegmentField.TARGET };
        case SOURCE_OR_TARGET:
            return new SegmentField[] { SegmentField.SOURCE, SegmentField.TARGET };
        case CUSTOM_ATTRIBUTES:
            return new SegmentField[] { SegmentField.CUSTOM_ATTRIBUTES };
        default:
            return new SegmentField[0];
        }
    }

    @Override
    public boolean isMandatory() {
        return true;
    }

    private Pattern getPattern() {
        return _pattern;
    }

    private TableFilterSearchScope getScope() {
        return _scope;
    }
}
