// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): what the TMX reader and
// writer agree on.
package org.brarimex.tm3.solr.importer.reader.tm;

/**
 * TMX dates ("20240131T120000Z", UTC) and the props that carry a TU's context checksums.
 */
public final class TmxFormat {

    public static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

    public static final String PREVIOUS_CONTEXT = "x-context-pre";

    public static final String NEXT_CONTEXT = "x-context-post";

    private TmxFormat() {
    }
}
