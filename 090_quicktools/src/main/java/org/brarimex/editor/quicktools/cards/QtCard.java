package org.brarimex.editor.quicktools.cards;

// Marker interface for the state of a quick tools tab, kept by QtCardsHolder.
public interface QtCard {
}
