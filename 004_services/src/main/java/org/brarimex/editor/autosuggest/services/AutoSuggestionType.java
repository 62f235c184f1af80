/*
 * Lists the sources that a suggestion entry can be tagged with.
 */
package org.brarimex.editor.autosuggest.services;

public enum AutoSuggestionType {
    GLOSSARY, MACHINE_TRANSLATION, PRIMARY_TM, PRIMARY_TM_SUBSEGMENT, SECONDARY_TM, SECONDARY_TM_SUBSEGMENT, SOURCE
}
