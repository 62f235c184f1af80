/*
 * Static helpers for the slash-separated, XPath-like paths that address SimpleXmlElement trees.
 * Each segment is an element name, optionally followed by a one-based index in brackets or by
 * [last()]. findElement walks such a path from a root, calculateFullPath appends one segment to a
 * parent path, getParentPath strips the last one, and validateName keeps the syntax characters out
 * of names.
 */
package org.brarimex.editor.configuration.service.impl;

import java.util.regex.Pattern;

import org.brarimex.editor.commons.utils.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleXPathProcessor {

    private static final String DELEMITER = "/";

    private static final String INDEX_CLOSE = "]";

    private static final String INDEX_OPEN = "[";

    private static final Logger LOG = LoggerFactory.getLogger(SimpleXPathProcessor.class);

    private static final String PATH_FUNCTION_LAST = "last()";

    private static final Pattern splitPattern = Pattern.compile(DELEMITER);

    private SimpleXPathProcessor() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * An index of zero or less adds no brackets: ("/a", "b", 0) gives "/a/b", while ("/a", "b", 2)
     * gives "/a/b[2]", which findElement reads as the second b.
     */
    public static String calculateFullPath(String parentPath, String elementName, int elementIndex) {
        String indexString = "";
        if (elementIndex > 0)
            indexString = INDEX_OPEN + elementIndex + INDEX_CLOSE;
        return parentPath + DELEMITER + elementName + indexString;
    }

    public static SimpleXmlElement findElement(String path, SimpleXmlElement root) {
        if (StringUtils.isEmpty(path))
            return root;

        // Leading, trailing or doubled slashes produce empty segments, which are skipped, so
        // "/a//b/" walks a and then b.
        String[] elements = splitPattern.split(path);

        SimpleXmlElement current = root;
        for (String el : elements) {
            if (!StringUtils.isEmpty(el)) {
                int childIndex = 0;
                boolean commandLast = false;

                String childName;
                int indexOpening = el.indexOf(INDEX_OPEN);
                if (indexOpening >= 0) {
                    childName = el.substring(0, indexOpening);
                    int indexClosing = el.indexOf(INDEX_CLOSE);
                    String indexString = el.substring(indexOpening + 1, indexClosing);
                    if (PATH_FUNCTION_LAST.equals(indexString)) {
                        // last()
                        commandLast = true;
                    } else {
                        // number
                        try {
                            // Path indexes are one-based, so b[1] selects position 0. A
                            // non-numeric index is logged and leaves the position at 0, the first
                            // child.
                            childIndex = Integer.parseInt(indexString) - 1;
                        } catch (NumberFormatException e) {
                            LOG.error(e.getMessage(), e);
                        }
                    }
                } else {
                    childName = el;
                }
                if (commandLast)
                    // if command was last(), reset index pointer
                    childIndex = current.getChildrenCount(childName) - 1;

                // An unknown child name returns null for the whole path, but a known name with an
                // out-of-range index makes getChild throw ConfigurationStoreException, which
                // propagates to the caller.
                SimpleXmlElement child = current.getChild(childName, childIndex);
                if (child == null) {
                    return null;
                }
                current = child;
            }
        }

        return current;
    }

    public static String getParentPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        int lastDelimiter = path.lastIndexOf(DELEMITER);
        if (lastDelimiter < 0) {
            return null;
        }

        // For "/a/b/" the last slash is at 4, so the search restarts from 3 and finds 2, giving
        // "/a".
        if (lastDelimiter == path.length() - 1 && path.length() > 1) {
            // case of trailing delimiter
            lastDelimiter = path.lastIndexOf(DELEMITER, lastDelimiter - 1);
        }

        return path.substring(0, lastDelimiter);
    }

    public static boolean validateName(String name) {
        // Rejects the separator and bracket characters that findElement parses, so a stored name
        // cannot be misread as path syntax.
        return name != null && !name.contains(DELEMITER) && !name.contains(INDEX_OPEN) && !name.contains(INDEX_CLOSE);
    }
}
