/*
 * Overall outcome of a bilingual export or import run: aborted, failed or succeeded.
 */
package org.brarimex.editor.bilingualexport.services;

public enum BilingualExportImportResultType {

	ABORT, ERROR, SUCCESS;
}
