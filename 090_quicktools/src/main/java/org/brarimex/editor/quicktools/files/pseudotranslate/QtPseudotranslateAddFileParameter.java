/*
 * Add-files parameter that declares nothing of its own; getFilePaths comes from its base class.
 */
package org.brarimex.editor.quicktools.files.pseudotranslate;

public class QtPseudotranslateAddFileParameter extends AbstractPseudotranslateAddFilesParameter {
}
