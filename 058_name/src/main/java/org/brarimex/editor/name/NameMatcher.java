package org.brarimex.editor.name;

import org.brarimex.editor.commons.string.FileNameString;

/**
 * Defines when two names count as the same for collision checks; the result is used as a map key,
 * so it needs consistent equality.
 */
public interface NameMatcher {

    /**
     * Extract the comparable content from a name. Repeated names will return in same content while different names will
     * return different string value
     * 
     * @param name name
     * @return content
     */
    FileNameString extractMatchContent(FileNameString name);
}
