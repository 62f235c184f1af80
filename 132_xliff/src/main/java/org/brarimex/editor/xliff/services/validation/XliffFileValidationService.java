package org.brarimex.editor.xliff.services.validation;

import java.util.Collection;
import java.util.List;

public interface XliffFileValidationService {

	/**
	 * @return list of validation errors per file
	 */
	List<XliffValidationError> checkXliffFiles(Collection<String> fileNames);

	/**
	 * Returns the errors found in one file, each with a position.
	 */
	List<ValidationError> validateXliff(String fileName);
}
