/*
 * Helpers for spellcheck actions that apply the user's chosen replacements within segments. The
 * UI's replacements become the replacement list of an iterated spellcheck config. The segments the
 * service reports as changed are pushed back into the editor, and the offsets of the remaining
 * hits are shifted for text that a replacement shortened or lengthened.
 */
package org.brarimex.editor.xliff.spellcheck;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.actions.spellcheck.MisspelledWordReplacingData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckReplacement;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public abstract class AbstractSpellcheckSegmentAction extends AbstractPartialSpellcheckAction {

	/**
	 * Copies each replacement text with its offset and length, keeping the array order.
	 */
	private List<SpellcheckReplacement> convert(MisspelledWordReplacingData[] misspelledWordReplacements) {
		List<SpellcheckReplacement> replacement = new ArrayList<>();
		for (MisspelledWordReplacingData misspelledWordPosition : misspelledWordReplacements) {
			SpellcheckReplacement spellcheckReplacement = new SpellcheckReplacement(
					misspelledWordPosition.getReplacement(), misspelledWordPosition.getOffset(),
					misspelledWordPosition.getLength());
			replacement.add(spellcheckReplacement);
		}
		return replacement;
	}

	/**
	 * The config covers the holder's current index result and has reloading of segment hits
	 * switched off.
	 */
	protected IteratableSpellcheckConfig provideSpellcheckConfig(XliffDocumentHolderExtended holder,
			MisspelledWordReplacingData[] misspelledWordReplacements, ProcessMonitor processMonitor) {
		IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);
		config.setReplacement(convert(misspelledWordReplacements));
		config.setMonitor(processMonitor);
		config.setIndexResult(holder.getIndexResults());
		config.setReloadSegmentHits(false);
		return config;
	}

	/**
	 * The changed segments are handed to the segment preparator and the editor's state is
	 * republished only when the result lists some; otherwise nothing is sent.
	 */
	protected void updateSegment(final XliffEditor xliffEditor, final SingleXliffEditor singleXliffEditor,
			XliffDocumentHolderExtended holder, SpellcheckContinuousResult result) {
		List<DocumentSegmentHolder> updatedSegments = new ArrayList<>();
		updatedSegments.addAll(result.getUpdatedSegments());
		if (!updatedSegments.isEmpty()) {
			getSegmentPreparatorService().wuiUpdateSegments(holder, singleXliffEditor, updatedSegments, true);
			createState(xliffEditor);
		}
	}

	/**
	 * Rewrites the list in place, so it must be mutable. The accepted changes are taken from last
	 * to first. Each hit starting after a change moves by that change's length minus its
	 * replacement's length and is rebuilt as an error hit with the same length and suggestions,
	 * while other hits stay as they are. Example: a change at offset 5 of length 4 replaced by two
	 * letters moves a hit at 12 to 10.
	 */
	protected void updateSpellcheckHitsOffsets(List<SpellcheckHit> spellcheckHits,
			MisspelledWordReplacingData[] acceptedChangesHits) {
		if (!spellcheckHits.isEmpty() && ArrayUtils.isNotEmpty(acceptedChangesHits)) {
			for (int i = acceptedChangesHits.length - 1; i >= 0; i--) {
				final MisspelledWordReplacingData acceptedHit = acceptedChangesHits[i];
				final List<SpellcheckHit> updatedSpellcheckHits = new ArrayList<>();
				spellcheckHits.forEach(hit -> {
					if (hit.getOffset() > acceptedHit.getOffset()) {
						final int lengthDifference = acceptedHit.getLength() - acceptedHit.getReplacement().length();
						updatedSpellcheckHits.add(SpellcheckHit.CreateErrorHit(hit.getOffset() - lengthDifference,
								hit.getLength(), hit.getSuggestions()));
					} else {
						updatedSpellcheckHits.add(hit);
					}
				});
				spellcheckHits.clear();
				spellcheckHits.addAll(updatedSpellcheckHits);
			}
		}
	}

	/**
	 * Unlike the base class's private variant, this one ignores the preparator's response.
	 */
	protected void wuiPrepareSegment(XliffDocumentHolderExtended xliffHolder, XliffSegment segment, int docOrdinal, int indexOrdinal) throws SegmentPreparatorException {
		SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
		segmentPreparatorConfig.setProcessMonitor(null);
		segmentPreparatorConfig.setXliffHolder(xliffHolder);
		String filename = xliffHolder.getFilename();
		segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(segment, docOrdinal, indexOrdinal, filename));
		getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
	}

}
