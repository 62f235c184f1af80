/*
 * Mutable cursor location inside a segment, made of a scope (source or target) and an integer
 * position. Equality and hashing both use these two fields, so an instance used as a map key or
 * set member must not be changed through its setters.
 */
package org.brarimex.editor.xliff.standalone;

public class SegmentCursorPosition
{

	private int _position;

	private SegmentScopeType _scope;

	/**
	 * Leaves scope null and position 0 until the setters are called.
	 */
	public SegmentCursorPosition()
	{
		super();
	}

	public SegmentCursorPosition(final SegmentScopeType scope, final int position)
	{
		super();
		_scope = scope;
		_position = position;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SegmentCursorPosition other = (SegmentCursorPosition) obj;
		if (_position != other._position)
			return false;
		// Scope is an enum, so comparing references is enough.
		if (_scope != other._scope)
			return false;
		return true;
	}

	public int getPosition()
	{
		return _position;
	}

	public SegmentScopeType getScope()
	{
		return _scope;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + _position;
		// A null scope hashes as 0, so a default-constructed instance still hashes without error.
		result = prime * result + (_scope == null ? 0 : _scope.hashCode());
		return result;
	}

	public void setPosition(final int position)
	{
		_position = position;
	}

	public void setScope(final SegmentScopeType scope)
	{
		_scope = scope;
	}

	@Override
	public String toString()
	{
		return "SegmentCursorPosition [" + getScope() + "/" + getPosition() + "]";
	}

}
