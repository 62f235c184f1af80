/*
 * Mutable bean for one node of a file tree: path, name, type, size, date, filter details, a
 * support flag, error text and an array of child nodes, so items can nest to any depth.
 */
package org.brarimex.editor.project.commons;

public class FileParameterItem {

	/**
	 * Null until set; SourceFilesViewUtil.convert loops over a group's children without a null
	 * check, so groups passed there need a non-null array.
	 */
	private FileParameterItem[] _children;

	/**
	 * Primitive long, so an unset date reads as 0 rather than null.
	 */
	private long _date;

	private String _displayFilterName;

	private String _errorMessage;

	private boolean _expanded;

	/**
	 * Boxed so that it can be null; packFile puts null under the matching map key in every case.
	 */
	private Long _filterId;

	private String _filterType;

	private String _name;

	private String _path;

	/**
	 * Kept as text, not as a number, so no arithmetic or numeric sorting happens here.
	 */
	private String _size;

	private boolean _supported;

	private String _type;

	/**
	 * Returns the stored array itself, so writes into it change this item's children.
	 */
	public FileParameterItem[] getChildren() {
		return _children;
	}

	public long getDate() {
		return _date;
	}

	public String getDisplayFilterName() {
		return _displayFilterName;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public Long getFilterId() {
		return _filterId;
	}

	public String getFilterType() {
		return _filterType;
	}

	public String getName() {
		return _name;
	}

	public String getPath() {
		return _path;
	}

	public String getSize() {
		return _size;
	}

	public String getType() {
		return _type;
	}

	public boolean isExpanded() {
		return _expanded;
	}

	public boolean isSupported() {
		return _supported;
	}

	public void setChildren(FileParameterItem[] children) {
		_children = children;
	}

	public void setDate(long date) {
		_date = date;
	}

	public void setDisplayFilterName(String displayFilterName) {
		_displayFilterName = displayFilterName;
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public void setExpanded(boolean expanded) {
		_expanded = expanded;
	}

	public void setFilterId(Long filterId) {
		_filterId = filterId;
	}

	public void setFilterType(String filterType) {
		_filterType = filterType;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setPath(String path) {
		_path = path;
	}

	public void setSize(String size) {
		_size = size;
	}

	public void setSupported(boolean supported) {
		_supported = supported;
	}

	public void setType(String type) {
		_type = type;
	}

}
