/*
 * Collects element classes in two sets: plain WuiElement classes and multi-element classes built
 * from sub-elements. Adding a class that is already present keeps a single entry. Both getters
 * return the backing sets themselves, so a caller that edits the returned collection changes the
 * group. Only plain element classes have a remove method.
 */
package org.brarimex.editor.wui.elements;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiMultiElement;
import org.brarimex.editor.wui.services.WuiSubElement;

public class WuiElementGroup {

    private Set<Class<? extends WuiElement>> _editorElements;

    private Set<Class<? extends WuiMultiElement<? extends WuiSubElement>>> _editorMultiElements;

    public WuiElementGroup() {
        // A LinkedHashSet keeps plain element classes in the order they were first added, and
        // iteration follows that order.
        setEditor(new LinkedHashSet<Class<? extends WuiElement>>());
        // A HashSet gives no iteration order for multi-element classes.
        setEditorMultiElements(new HashSet<Class<? extends WuiMultiElement<? extends WuiSubElement>>>());
    }

    public void addEditorElement(final Class<? extends WuiElement> clazz) {
        getEditorElementsInternal().add(clazz);
    }

    public void addEditorMultiElement(final Class<? extends WuiMultiElement<? extends WuiSubElement>> clazz) {
        getEditorMultiElementsInternal().add(clazz);
    }

    /**
     * Returns the backing set itself, not a copy. Adding or removing through it changes this
     * group.
     */
    public Collection<Class<? extends WuiElement>> getEditorElements() {
        return _editorElements;
    }

    public Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> getEditorMultiElements() {
        return getEditorMultiElementsInternal();
    }

    /**
     * Removing a class that was never added leaves the set unchanged.
     */
    public void removeEditorElement(final Class<? extends WuiElement> clazz) {
        getEditorElementsInternal().remove(clazz);
    }

    private Set<Class<? extends WuiElement>> getEditorElementsInternal() {
        return _editorElements;
    }

    private Set<Class<? extends WuiMultiElement<? extends WuiSubElement>>> getEditorMultiElementsInternal() {
        return _editorMultiElements;
    }

    private void setEditor(final Set<Class<? extends WuiElement>> editor) {
        _editorElements = editor;
    }

    private void setEditorMultiElements(final Set<Class<? extends WuiMultiElement<? extends WuiSubElement>>> editorMultiElements) {
        _editorMultiElements = editorMultiElements;
    }

}
