/*
 * Carries the options of a request to close open documents: a close-all flag, a force flag, an
 * optional save-on-close choice, and per-document descriptors that pair a document id with a save
 * flag. The descriptor list can be set directly or built from untyped objects, where each element
 * is read as a map.
 */
package org.brarimex.editor.xliff.actions;

import java.util.Map;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class FileCloseActionParameter extends AbstractXliffActionParameter {

    private boolean _closeAll;

    private Descriptor[] _descriptorList;

    private boolean _forceClose;

    /**
     * Boxed, so it can hold null as well as true or false, unlike the two primitive flags.
     */
    private Boolean _saveOnClose;

    public static class Descriptor {
        private String _docId;
        private boolean _save;
        public String getDocId() {
            return _docId;
        }
        public boolean isSave() {
            return _save;
        }
        public void setDocId(String docId) {
            _docId = docId;
        }
        public void setSave(boolean save) {
            _save = save;
        }
    }

    public Descriptor[] getDescriptorList() {
        return _descriptorList;
    }

    public Boolean getSaveOnClose() {
        return _saveOnClose;
    }

    public boolean isCloseAll() {
        return _closeAll;
    }

    public boolean isForceClose() {
        return _forceClose;
    }

    public void setCloseAll(boolean closeAll) {
        _closeAll = closeAll;
    }

    public void setDescriptorList(Descriptor[] descriptorList) {
        _descriptorList = descriptorList;
    }

    /**
     * Builds one Descriptor per element, in the same order, from the "docId" and "save" map
     * entries. A non-map element throws ClassCastException, a missing or null "save" entry throws
     * NullPointerException on unboxing, and an empty array gives an empty list.
     */
    public void setDescriptorObjectList(Object[] descriptorList) {
        Descriptor[] descriptors = new Descriptor[descriptorList.length];
        for (int i=0; i < descriptorList.length; ++i) {
            Descriptor d = new Descriptor();
            Map<String, Object> map = (Map<String, Object>) descriptorList[i];
            d.setDocId((String) map.get("docId"));
            d.setSave((Boolean) map.get("save"));
            descriptors[i] = d;
        }
        setDescriptorList(descriptors);
    }

    public void setForceClose(boolean forceClose) {
        _forceClose = forceClose;
    }

    public void setSaveOnClose(Boolean saveOnClose) {
        _saveOnClose = saveOnClose;
    }
}
