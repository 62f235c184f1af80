/*
 * Immutable record of a bundle: id, name, version, description, path and a deprecated DuType. The
 * four-argument constructor delegates to the full one and leaves id and description null.
 */
package org.brarimex.editor.preferences.services.items;

public class BundleDescriptor {

	/**
	 * Still set by both constructors, and read only through the deprecated getDuType.
	 */
	@Deprecated
	private final DuType _duType;
	private final String _id;
	private final String _name;
	private final String _path;
	private final String _version;
	private final String _description;

	public BundleDescriptor(String name, String version, DuType duType, String path) {
		this(null, name, version, null, duType, path);
	}

	public BundleDescriptor(String id, String name, String version, String description, DuType duType, String path) {
		_id = id;
		_name = name;
		_version = version;
		_description = description;
		_duType = duType;
		_path = path;
	}

	public String getDescription() {
		return _description;
	}

	@Deprecated
	public DuType getDuType() {
		return _duType;
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public String getPath() {
		return _path;
	}

	public String getVersion() {
		return _version;
	}
}
