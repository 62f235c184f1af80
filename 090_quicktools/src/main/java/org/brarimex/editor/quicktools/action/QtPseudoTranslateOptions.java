/*
 * Holds pseudo-translation choices: three public flags for adding a suffix, choosing another
 * location and creating a pseudotranslated file, plus source and target strings whose accessors
 * are protected. No member checks a value or links one field to another.
 */
package org.brarimex.editor.quicktools.action;

public class QtPseudoTranslateOptions {

    /**
     * Booleans start false, so an instance built without any setter calls has every flag off.
     */
    private boolean _addPseudoSuffix;

    private boolean _chooseOtherLocation;

    private boolean _createPseudotranslatedFile;

    private String _source;

    private String _target;

    public boolean isAddPseudoSuffix() {
        return _addPseudoSuffix;
    }

    public boolean isChooseOtherLocation() {
        return _chooseOtherLocation;
    }

    public boolean isCreatePseudotranslatedFile() {
        return _createPseudotranslatedFile;
    }

    public void setAddPseudoSuffix(boolean addPseudoSuffix) {
        this._addPseudoSuffix = addPseudoSuffix;
    }

    public void setChooseOtherLocation(boolean chooseOtherLocation) {
        this._chooseOtherLocation = chooseOtherLocation;
    }

    public void setCreatePseudotranslatedFile(boolean createPseudotranslatedFile) {
        this._createPseudotranslatedFile = createPseudotranslatedFile;
    }

    /**
     * Unlike the flag accessors, this is protected, so only this package and subclasses can read
     * or set source and target.
     */
    protected String getSource() {
        return _source;
    }

    protected String getTarget() {
        return _target;
    }

    protected void setSource(String source) {
        this._source = source;
    }

    protected void setTarget(String target) {
        this._target = target;
    }

}
