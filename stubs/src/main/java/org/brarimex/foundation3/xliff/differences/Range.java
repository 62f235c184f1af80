// Stand-in for the maker's foundation library (XLIFF differences): a stretch of segment text, given by
// its offset and length in characters.
package org.brarimex.foundation3.xliff.differences;

public class Range {

	private final int _offset;

	private final int _length;

	public Range(int offset, int length) {
		_offset = offset;
		_length = length;
	}

	public int getLength() {
		return _length;
	}

	public int getOffset() {
		return _offset;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Range && ((Range) obj)._offset == _offset && ((Range) obj)._length == _length;
	}

	@Override
	public int hashCode() {
		return 31 * _offset + _length;
	}

	@Override
	public String toString() {
		return "[" + _offset + ", " + _length + "]";
	}
}
