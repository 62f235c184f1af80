/*
 * Holds the values of one controller request as a mutable bean: a memory id, a unit id with its
 * edit status and index ordinal, a parallel set of jump id, status and ordinal, an array of
 * content items, an int navigation value and three tag-handling flags. Each field has only a plain
 * getter and setter, so nothing is checked or converted and no call order is needed.
 */
package org.brarimex.editor.tmadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.xliff.services.TranslatableContentItem;

public class UpdateTUParam extends AbstractWuiControllerParameter {
	
	/**
	 * The three boolean flags start false and navigation starts at 0, so an unset value cannot be
	 * told apart from an explicit false or zero.
	 */
	private boolean _alwaysDeleteBadTags;
	
    private TranslatableContentItem[] _content;
    
    private boolean _deleteBadTags;    
    
    private String _editStatus;    
    
    /**
     * Ordinals are boxed Long, so unlike the flags they stay null until set, and callers that
     * unbox them must check for null first.
     */
    private Long _indexOrdinal;
    
    private String _jumpEditStatus;
    
    private Long _jumpIndexOrdinal;
    
    private String _jumpTuId;
    
    private boolean _manallyFixingTags;
    
    private int _navigation;    
    
	private String _tmId;
	
	private String _tuId;
	
    public boolean isAlwaysDeleteBadTags() {
		return _alwaysDeleteBadTags;
	}
    
    /**
     * Returns the same array reference given to setContentItems, not a copy, so any change to its
     * elements is seen by every holder of it.
     */
    public TranslatableContentItem[] getContentItems() {
        return _content;
    }
    
    public String getEditStatus() {
        return _editStatus;
    }
    
    public Long getIndexOrdinal() {
		return _indexOrdinal;
	}
    
    public String getJumpEditStatus() {
		return _jumpEditStatus;
	}

    public Long getJumpIndexOrdinal() {
		return _jumpIndexOrdinal;
	}
    
    public String getJumpTuId() {
        return _jumpTuId;
    }

    public int getNavigation() {
        return _navigation;
    }
    
    public String getTmId() {
		return _tmId;
	}

    public String getTuId() {
		return _tuId;
	}

    public boolean isDeleteBadTags() {
		return _deleteBadTags;
	}
    
    public boolean isManallyFixingTags() {
		return _manallyFixingTags;
	}
    
    public void setAlwaysDeleteBadTags(boolean alwaysDeleteBadTags) {
		_alwaysDeleteBadTags = alwaysDeleteBadTags;
	}

    public void setContentItems(TranslatableContentItem[] content) {
        _content=content;
    }
    
    public void setDeleteBadTags(boolean deleteBadTags) {
		_deleteBadTags = deleteBadTags;
	}    
    
    public void setEditStatus(String editStatus) {
        _editStatus = editStatus;
    }

    public void setIndexOrdinal(Long indexOrdinal) {
		_indexOrdinal = indexOrdinal;
	}

    public void setJumpEditStatus(String jumpEditStatus) {
		_jumpEditStatus = jumpEditStatus;
	}

    public void setJumpIndexOrdinal(Long jumpIndexOrdinal) {
		_jumpIndexOrdinal = jumpIndexOrdinal;
	}
    
    public void setJumpTuId(String jumpTuId) {
		_jumpTuId = jumpTuId;
	}

    public void setManallyFixingTags(boolean manyallyFixingTags) {
        _manallyFixingTags = manyallyFixingTags;
    }
    
    /**
     * Any int is stored as given, since no range is checked here.
     */
    public void setNavigation(int navigation) {
        _navigation=navigation;
    }
    
    public void setTmId(String tmId) {
		_tmId = tmId;
	}

    public void setTuId(String tuId) {
		_tuId = tuId;
	}

}
