package org.brarimex.editor.quicktools.files.pseudotranslate;

/**
 * Add-folder parameter that declares no members; only the first inherited file path is used.
 */
public class QtPseudotranslateAddFolderParameter extends AbstractPseudotranslateAddFilesParameter {
}
