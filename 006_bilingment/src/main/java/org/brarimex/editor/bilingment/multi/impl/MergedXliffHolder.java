/*
 * Pairs one XliffBilingment with the int index given at construction, and both stay fixed. The
 * editor options and the registered notification listener are set later through setters and are
 * read back exactly as they were stored.
 */
package org.brarimex.editor.bilingment.multi.impl;

import org.brarimex.editor.bilingment.impl.XliffBilingment;
import org.brarimex.editor.bilingment.model.BilingmentEditorOptions;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;

public class MergedXliffHolder {

	private XliffBilingment _bilingment;
	private BilingmentEditorOptions _editorOptions;
	private int _index;

	/**
	 * Null until setRegisteredListener is called; the holder only stores the listener and never
	 * registers or removes it itself.
	 */
	private XliffNotificationListener _registeredListener;

	public MergedXliffHolder(XliffBilingment bilingment, int index) {
		_bilingment = bilingment;
		_index = index;
	}

	public XliffBilingment getBilingment() {
		return _bilingment;
	}

	public BilingmentEditorOptions getEditorOptions() {
		return _editorOptions;
	}

	public int getIndex() {
		return _index;
	}

	public XliffNotificationListener getRegisteredListener() {
		return _registeredListener;
	}

	public void setEditorOptions(BilingmentEditorOptions editorOptions) {
		_editorOptions = editorOptions;
	}

	public void setRegisteredListener(XliffNotificationListener registeredListener) {
		_registeredListener = registeredListener;
	}
}
