/*
 * Collects per-file XLIFF outcomes in insertion order and can merge another collection's outcomes
 * into its own. Callers read all entries through getXliffResultList, which returns the live list,
 * or use the filtered views, which are new lists split by each entry's error flag.
 */
package org.brarimex.editor.project.services.edit;

import java.util.ArrayList;
import java.util.List;

public class XliffCreationResult {

	private final List<SingleXliffCreationResult> _xliffResultList = new ArrayList<SingleXliffCreationResult>();

	/**
	 * Appends the other result's entries in their order; a null argument changes nothing.
	 */
	public void addResult(final XliffCreationResult resultToAdd) {
		if (resultToAdd != null) {
			getXliffResultListInternal().addAll(resultToAdd.getXliffResultList());
		}
	}

	public void addSingleXliffResult(final SingleXliffCreationResult result) {
		getXliffResultListInternal().add(result);
	}

	public void clearXliffResultList() {
		getXliffResultListInternal().clear();
	}

	/**
	 * Keeps only failed entries: of three results where one had a message, this returns that one
	 * and the good list returns the other two.
	 */
	public List<SingleXliffCreationResult> getErrorXliffResultList() {
		List<SingleXliffCreationResult> bad = new ArrayList<SingleXliffCreationResult>();

		for (SingleXliffCreationResult singleResult : getXliffResultListInternal()) {
			if (singleResult.isErrorOccurred()) {
				bad.add(singleResult);
			}
		}

		return bad;
	}

	/**
	 * Complement of getErrorXliffResultList; the two lists together hold every entry once.
	 */
	public List<SingleXliffCreationResult> getGoodXliffResultList() {
		List<SingleXliffCreationResult> good = new ArrayList<SingleXliffCreationResult>();

		for (SingleXliffCreationResult singleResult : getXliffResultListInternal()) {
			if (!singleResult.isErrorOccurred()) {
				good.add(singleResult);
			}
		}

		return good;
	}

	/**
	 * Returns the internal list itself, so changes through it change this result.
	 */
	public List<SingleXliffCreationResult> getXliffResultList() {
		return getXliffResultListInternal();
	}

	private List<SingleXliffCreationResult> getXliffResultListInternal() {
		return _xliffResultList;
	}

}
