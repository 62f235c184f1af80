package org.brarimex.editor.terminologyadmin.services;

import java.util.List;

import org.brarimex.tm3.api.glossary.Term;

/**
 * Turns a page of terms into row objects for display, given the source language.
 */
public interface TerminologyAdminViewService {
    List<Object> transformPage(List<Term> terming, String sourceLanguage);
}
