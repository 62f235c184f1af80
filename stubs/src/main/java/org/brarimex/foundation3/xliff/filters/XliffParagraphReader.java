// Stand-in for the maker's foundation library (XLIFF filters): a filter that can read a file as XLIFF
// paragraphs (what the analyzer asks a content detector for).
package org.brarimex.foundation3.xliff.filters;

public interface XliffParagraphReader {
}
