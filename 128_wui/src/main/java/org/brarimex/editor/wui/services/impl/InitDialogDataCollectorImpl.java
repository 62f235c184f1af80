/*
 * Stores dialog start-up data per frequent dialog inside the current temporary context, so each
 * context has its own map, created the first time either public method runs there. addDialogInfo
 * rejects null arguments and stores the pair, and getInitDialogData looks the dialog up and
 * returns a new InitDialogData built from the stored one.
 */
package org.brarimex.editor.wui.services.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.InitDialogDataCollectorException;

public class InitDialogDataCollectorImpl implements InitDialogDataCollector {

	private class ContextData {

		private final Map<FrequentDialog, InitDialogData> map;

		private ContextData() {
			// Sizes the map to the number of FrequentDialog constants, the most entries it can
			// hold.
			int count = FrequentDialog.values().length;
			map = new HashMap<>(count);
		}
	}

	@Override
	public void addDialogInfo(FrequentDialog freqDialog,
			InitDialogData initDialogData) {
		if (freqDialog == null || initDialogData == null) {
			throw new InitDialogDataCollectorException("Null parameters", false);
		}
		// A second call for the same dialog replaces the earlier data.
		provideContext().map.put(freqDialog, initDialogData);
	}

	@Override
	public InitDialogData getInitDialogData(FrequentDialog freqDialog) {
		InitDialogData dialogData = provideContext().map.get(freqDialog);
		// do we need defencive copy?
		return new InitDialogData(dialogData);
	}

	private ContextData provideContext() {
		TemporaryContext tempContext = ContextHolder.getContext()
				.getTemporaryContext();
		Object item = tempContext
				.getItem(InitDialogDataCollectorImpl.class);

		// A null item also fails instanceof, so the first call in a context creates a ContextData
		// and stores it under this class as key.
		if (!(item instanceof ContextData)) {
			item = new ContextData();
			tempContext.setItem(InitDialogDataCollectorImpl.class, item);
		}

		return (ContextData) item;
	}

}
