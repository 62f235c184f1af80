// Stand-in for the maker's foundation library: text differences by characters or by words.
package org.brarimex.foundation3.core.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Finds the shortest edit script between two texts (Myers' O(ND) algorithm) over characters or
 * over words, and can merge scattered small edits into readable chunks.
 */
public class DiffMatchPatch2 {

	public enum DiffOperation {
		DELETE, INSERT, EQUAL
	}

	public static class Diff {

		private final DiffOperation _operation;

		private String _text;

		public Diff(DiffOperation operation, String text) {
			_operation = operation;
			_text = text;
		}

		public DiffOperation getOperation() {
			return _operation;
		}

		public String getText() {
			return _text;
		}

		@Override
		public String toString() {
			return _operation + "(\"" + _text + "\")";
		}
	}

	/**
	 * Differences that turn text1 into text2, character by character. The line mode of the
	 * original is a speed-up only; the result is the same without it.
	 */
	public LinkedList<Diff> diffMain(String text1, String text2, boolean checkLines) {
		return diffTokens(toChars(text1), toChars(text2));
	}

	/** Differences that turn text1 into text2, where a word or a single other character is one unit. */
	public LinkedList<Diff> diffMainAtWordLevel(String text1, String text2) {
		return diffTokens(toWords(text1), toWords(text2));
	}

	/**
	 * Removes equalities that are no longer than the edits on both sides of them (they are turned
	 * into a deletion plus an insertion), then merges neighbouring edits of the same kind.
	 */
	public void diffCleanupSemantic(List<Diff> diffs) {
		boolean changed = true;
		while (changed) {
			changed = false;
			normalize(diffs);
			for (int i = 1; i < diffs.size() - 1; i++) {
				Diff diff = diffs.get(i);
				if (diff.getOperation() != DiffOperation.EQUAL) {
					continue;
				}
				int before = editLength(diffs, i, -1);
				int after = editLength(diffs, i, 1);
				int length = diff.getText().length();
				if (before > 0 && after > 0 && length <= before && length <= after) {
					diffs.set(i, new Diff(DiffOperation.DELETE, diff.getText()));
					diffs.add(i + 1, new Diff(DiffOperation.INSERT, diff.getText()));
					changed = true;
					break;
				}
			}
		}
	}

	/** Longer of the deleted and inserted text in the run of edits next to index i. */
	private int editLength(List<Diff> diffs, int i, int step) {
		int deleted = 0;
		int inserted = 0;
		for (int j = i + step; j >= 0 && j < diffs.size(); j += step) {
			Diff d = diffs.get(j);
			if (d.getOperation() == DiffOperation.EQUAL) {
				break;
			}
			if (d.getOperation() == DiffOperation.DELETE) {
				deleted += d.getText().length();
			} else {
				inserted += d.getText().length();
			}
		}
		return Math.max(deleted, inserted);
	}

	/**
	 * Between two equalities all deletions become one deletion followed by one insertion;
	 * neighbouring equalities are joined and empty entries dropped.
	 */
	private void normalize(List<Diff> diffs) {
		List<Diff> result = new ArrayList<>();
		StringBuilder deleted = new StringBuilder();
		StringBuilder inserted = new StringBuilder();
		StringBuilder equal = new StringBuilder();
		for (Diff d : diffs) {
			switch (d.getOperation()) {
			case DELETE:
				flush(result, DiffOperation.EQUAL, equal);
				deleted.append(d.getText());
				break;
			case INSERT:
				flush(result, DiffOperation.EQUAL, equal);
				inserted.append(d.getText());
				break;
			default:
				flush(result, DiffOperation.DELETE, deleted);
				flush(result, DiffOperation.INSERT, inserted);
				equal.append(d.getText());
				break;
			}
		}
		flush(result, DiffOperation.EQUAL, equal);
		flush(result, DiffOperation.DELETE, deleted);
		flush(result, DiffOperation.INSERT, inserted);
		diffs.clear();
		diffs.addAll(result);
	}

	private static void flush(List<Diff> result, DiffOperation operation, StringBuilder text) {
		if (text.length() > 0) {
			result.add(new Diff(operation, text.toString()));
			text.setLength(0);
		}
	}

	private static List<String> toChars(String text) {
		List<String> tokens = new ArrayList<>(text.length());
		for (int i = 0; i < text.length(); i++) {
			tokens.add(String.valueOf(text.charAt(i)));
		}
		return tokens;
	}

	private static List<String> toWords(String text) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		while (i < text.length()) {
			int start = i;
			if (Character.isLetterOrDigit(text.charAt(i))) {
				while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) {
					i++;
				}
			} else {
				i++;
			}
			tokens.add(text.substring(start, i));
		}
		return tokens;
	}

	private LinkedList<Diff> diffTokens(List<String> a, List<String> b) {
		int prefix = 0;
		while (prefix < a.size() && prefix < b.size() && a.get(prefix).equals(b.get(prefix))) {
			prefix++;
		}
		int suffix = 0;
		while (suffix < a.size() - prefix && suffix < b.size() - prefix
				&& a.get(a.size() - 1 - suffix).equals(b.get(b.size() - 1 - suffix))) {
			suffix++;
		}
		List<Diff> middle = myers(a.subList(prefix, a.size() - suffix), b.subList(prefix, b.size() - suffix));

		LinkedList<Diff> diffs = new LinkedList<>();
		diffs.add(new Diff(DiffOperation.EQUAL, String.join("", a.subList(0, prefix))));
		diffs.addAll(middle);
		diffs.add(new Diff(DiffOperation.EQUAL, String.join("", a.subList(a.size() - suffix, a.size()))));
		normalize(diffs);
		return diffs;
	}

	/** One diff per token, in order. */
	private static List<Diff> myers(List<String> a, List<String> b) {
		int n = a.size();
		int m = b.size();
		int max = n + m;
		List<Diff> reversed = new ArrayList<>();
		if (max == 0) {
			return reversed;
		}
		int offset = max + 1;
		int[] v = new int[2 * max + 3];
		// trace.get(d) holds v[-d..d] as it was before round d
		List<int[]> trace = new ArrayList<>();
		int finalD = -1;
		for (int d = 0; d <= max && finalD < 0; d++) {
			int[] snapshot = new int[2 * d + 1];
			System.arraycopy(v, offset - d, snapshot, 0, 2 * d + 1);
			trace.add(snapshot);
			for (int k = -d; k <= d; k += 2) {
				int x;
				if (k == -d || (k != d && v[offset + k - 1] < v[offset + k + 1])) {
					x = v[offset + k + 1];
				} else {
					x = v[offset + k - 1] + 1;
				}
				int y = x - k;
				while (x < n && y < m && a.get(x).equals(b.get(y))) {
					x++;
					y++;
				}
				v[offset + k] = x;
				if (x >= n && y >= m) {
					finalD = d;
					break;
				}
			}
		}

		int x = n;
		int y = m;
		for (int d = finalD; d >= 0; d--) {
			int[] snapshot = trace.get(d);
			int k = x - y;
			int prevK;
			if (d == 0) {
				prevK = 0;
			} else if (k == -d || (k != d && value(snapshot, d, k - 1) < value(snapshot, d, k + 1))) {
				prevK = k + 1;
			} else {
				prevK = k - 1;
			}
			int prevX = d == 0 ? 0 : value(snapshot, d, prevK);
			int prevY = prevX - prevK;
			int snakeStartX = d == 0 ? 0 : (prevK == k + 1 ? prevX : prevX + 1);
			while (x > snakeStartX && y > snakeStartX - k) {
				reversed.add(new Diff(DiffOperation.EQUAL, a.get(x - 1)));
				x--;
				y--;
			}
			if (d > 0) {
				if (prevK == k + 1) {
					reversed.add(new Diff(DiffOperation.INSERT, b.get(y - 1)));
				} else {
					reversed.add(new Diff(DiffOperation.DELETE, a.get(x - 1)));
				}
				x = prevX;
				y = prevY;
			}
		}
		Collections.reverse(reversed);
		return reversed;
	}

	/** v[k] from the snapshot taken before round d (which holds v[-(d-1)..d-1] in its middle). */
	private static int value(int[] snapshot, int d, int k) {
		int index = k + d;
		return index >= 0 && index < snapshot.length ? snapshot[index] : 0;
	}
}
