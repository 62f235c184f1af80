// Stand-in for the maker's MS Office filter library (filters3): how inline tags show in the
// bilingual table: left out, as numbered placeholders, or as the formatting they stand for.
package org.brarimex.filters3.msoffice.preview;

public enum WordDocumentPreviewerFormatting {
	NO_TAG, PLACEHOLDER, WYSIWYG
}
