/*
 * Ascending or descending order for the term list, given to getTerms.
 */
package org.brarimex.editor.blacklistadmin.services;

public enum BlacklistTermsSortOrderType {
	ASC, DESC;
}
