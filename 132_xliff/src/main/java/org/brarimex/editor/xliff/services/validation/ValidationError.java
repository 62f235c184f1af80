/*
 * Mutable record of one validation problem in a file, located by row and column with a reason
 * text; validateXliff returns a list of these.
 */
package org.brarimex.editor.xliff.services.validation;

public class ValidationError {

	private int _column;

	private String _fileName;

	private String _reason;

	private int _row;

	public ValidationError(String fileName, int row, int column, String reason) {
		_fileName = fileName;
		_row = row;
		_column = column;
		_reason = reason;
	}

	public int getColumn() {
		return _column;
	}

	public String getFileName() {
		return _fileName;
	}

	public String getReason() {
		return _reason;
	}

	public int getRow() {
		return _row;
	}

	public void setColumn(int column) {
		_column = column;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public void setReason(String reason) {
		_reason = reason;
	}

	public void setRow(int row) {
		_row = row;
	}

	@Override
	public String toString() {
		// Builds localized text from four message keys: a prefix, then row, column and reason,
		// each after its own label; the file name is not included in the result.
		String result = Messages.getString("ValidationError.0"); //$NON-NLS-1$
		result += Messages.getString("ValidationError.1") + this.getRow(); //$NON-NLS-1$
		result += Messages.getString("ValidationError.2") + this.getColumn(); //$NON-NLS-1$
		result += Messages.getString("ValidationError.3") + this.getReason(); //$NON-NLS-1$
		return result;
	}
}
