/*
 * Unchecked error declared by the bilingual export and import service methods; it carries only a
 * message.
 */
package org.brarimex.editor.bilingualexport.services;

public class BilingualExportImportException extends RuntimeException {

    private static final long serialVersionUID = 4697097928349043551L;

    public BilingualExportImportException(String message) {
        super(message);
    }
}
