/*
 * Five window states, declared alphabetically, so ordinal order implies no sequence.
 */
package org.brarimex.editor.browserwindow.services;

public enum WindowState {

    CLOSED, FUNCTIONAL, INITIALIZING, START, SUSPENDED
}
