/*
 * Immutable holder that ties a selection range to the segment scope (source or target) and mode
 * (plain text or text with tags) it applies to. All fields are final and set only by the
 * constructor.
 */
package org.brarimex.editor.xliff.standalone;

public class CursorPosition
{

	private final SegmentModeType _mode;

	private final SelectionRange _range;

	private final SegmentScopeType _scope;

	public CursorPosition( final SelectionRange selectionRange, final SegmentScopeType scope, final SegmentModeType mode )
	{
		super();
		_range = selectionRange;
		_scope = scope;
		_mode = mode;
	}

	public SegmentModeType getMode()
	{
		return _mode;
	}

	public SelectionRange getRange()
	{
		return _range;
	}

	public SegmentScopeType getScope()
	{
		return _scope;
	}

}
