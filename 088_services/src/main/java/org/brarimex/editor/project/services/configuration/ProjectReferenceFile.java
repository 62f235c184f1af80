/*
 * Describes a file-system reference file or folder as a tree node with a name, path, file or
 * directory type, icon, expanded state and child nodes. The constructors fill these from a
 * java.io.File or a path string and check isDirectory once. The setters mark the inherited
 * modified flag only on real changes and ignore null strings. copy carries over the id and every
 * field, and equals and hashCode cover the superclass state plus all fields here, child arrays
 * included.
 */
package org.brarimex.editor.project.services.configuration;

import java.io.File;
import java.util.Arrays;

public class ProjectReferenceFile extends AbstractProjectReferenceFile {

    /**
     * Passed to the superclass by every constructor.
     */
    private final static ProjectFileType PROJECT_FILE_TYPE = ProjectFileType.FILE;

    private ProjectReferenceFile[] _children;

    private boolean _expanded;

    private String _icon;

    private String _name;

    private String _path;

    private FileType _type;

    public ProjectReferenceFile() {
        super(PROJECT_FILE_TYPE);
    }

    /**
     * getAbsolutePath makes even a relative File absolute. A path that does not exist reports
     * isDirectory false and is typed FileType.FILE.
     */
    public ProjectReferenceFile(File file) {
        super(PROJECT_FILE_TYPE);

        setPath(file.getAbsolutePath());
        setName(file.getName());
        setType(file.isDirectory() ? FileType.DIR : FileType.FILE);
    }

    /**
     * Unlike the File constructor, the path is kept exactly as given, not made absolute. Name and
     * type come from new File(path), so a missing path is typed FILE.
     */
    public ProjectReferenceFile(String path) {
        super(PROJECT_FILE_TYPE);

        setPath(path);

        File file = new File(path);

        setName(file.getName());
        setType(file.isDirectory() ? FileType.DIR : FileType.FILE);
    }

    @Override
    public AbstractProjectReferenceFile copy() {

        // Built through the change-tracking setters, so every non-default value calls
        // setModified(true) on the copy. Null name, path or icon stay null because those setters
        // ignore null. The children array is assigned by reference, so both nodes share one array.
        ProjectReferenceFile copy = new ProjectReferenceFile();
        copy.setId(getId());
        copy.setChildren(_children);
        copy.setExpanded(_expanded);
        copy.setName(_name);
        copy.setPath(_path);
        copy.setType(_type);
        copy.setIcon(_icon);

        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals runs before the class check, so it has to return false for null, or
        // obj.getClass() below would throw.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProjectReferenceFile other = (ProjectReferenceFile) obj;
        // Arrays.equals compares children pairwise with this same equals, so the comparison
        // descends through the whole subtree; two null arrays count as equal.
        if (!Arrays.equals(_children, other._children))
            return false;
        if (_expanded != other._expanded)
            return false;
        if (_icon == null) {
            if (other._icon != null)
                return false;
        } else if (!_icon.equals(other._icon))
            return false;
        if (_name == null) {
            if (other._name != null)
                return false;
        } else if (!_name.equals(other._name))
            return false;
        if (_path == null) {
            if (other._path != null)
                return false;
        } else if (!_path.equals(other._path))
            return false;
        if (_type != other._type)
            return false;
        return true;
    }

    public ProjectReferenceFile[] getChildren() {
        return _children;
    }

    public String getIcon() {
        return _icon;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getPath() {
        return _path;
    }

    public FileType getType() {
        return _type;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(_children);
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (_expanded ? 1231 : 1237);
        result = prime * result + (_icon == null ? 0 : _icon.hashCode());
        result = prime * result + (_name == null ? 0 : _name.hashCode());
        result = prime * result + (_path == null ? 0 : _path.hashCode());
        result = prime * result + (_type == null ? 0 : _type.hashCode());
        return result;
    }

    public boolean isExpanded() {
        return _expanded;
    }

    /**
     * Stores the array as given, null included, and leaves the modified flag alone.
     */
    public void setChildren(ProjectReferenceFile[] children) {
        _children = children;
    }

    public void setExpanded(boolean expanded) {
        if (expanded != _expanded) {
            _expanded = expanded;
            setModified(true);
        }
    }

    /**
     * null is ignored, so once an icon is set it cannot be cleared through this setter.
     */
    public void setIcon(String icon) {
        if (icon != null && !icon.equals(_icon)) {
            _icon = icon;
            setModified(true);
        }
    }

    public void setName(String name) {
        if (name != null && !name.equals(_name)) {
            _name = name;
            setModified(true);
        }
    }

    public void setPath(String path) {
        if (path != null && !path.equals(_path)) {
            _path = path;
            setModified(true);
        }
    }

    /**
     * Enum constants are compared by identity, and null is accepted as a change.
     */
    public void setType(FileType type) {
        if (type != _type) {
            _type = type;
            setModified(true);
        }
    }
}
