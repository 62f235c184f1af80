package org.brarimex.editor.terminologyadmin.services;

import java.util.List;

import org.brarimex.tm3.api.glossary.Term;

/**
 * Turns a page of terms into row objects for display, given the page number.
 */
public interface TerminologyAdminViewService {
    List<Object> transformPage(List<Term> terms, String pageNum);
}
