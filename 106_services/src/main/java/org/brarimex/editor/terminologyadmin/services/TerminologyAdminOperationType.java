/*
 * Three kinds of change to a term: adding, editing or removing it.
 */
package org.brarimex.editor.terminologyadmin.services;

public enum TerminologyAdminOperationType {
    ADD, EDIT, REMOVE;
}
