/*
 * Ascending or descending order for the page that getTerms returns.
 */
package org.brarimex.editor.terminologyadmin.services;

public enum TermsSortOrderType {
    ASC, DESC;
}
