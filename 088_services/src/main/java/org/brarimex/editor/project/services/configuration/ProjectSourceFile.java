/*
 * Describes a file-system source file of a project: name, path, type, a display type string,
 * whether it is supported, an error message, and whether its source was copied. Setters other than
 * setErrorMessage write only on a change and then mark the inherited modified flag, and they
 * ignore null for the string fields. copy rebuilds an instance through those setters. equals and
 * hashCode cover every field here plus the superclass state.
 */
package org.brarimex.editor.project.services.configuration;

public class ProjectSourceFile extends AbstractProjectSourceFile {

    /**
     * Passed to the superclass by the constructor.
     */
    private final static ProjectFileType PROJECT_FILE_TYPE = ProjectFileType.FILE;

    private boolean _copiedSource;

    private String _errorMessage;

    private String _name;

    private String _path;

    private String _prettyType;

    private boolean _supported;

    private FileType _type;

    public ProjectSourceFile() {
        super(PROJECT_FILE_TYPE);
    }

    @Override
    public ProjectSourceFile copy() {

        // Copying through the setters means null name, path or pretty type stay null, while each
        // non-default value calls setModified(true) on the copy. setErrorMessage copies null as
        // well.
        ProjectSourceFile copy = new ProjectSourceFile();
        copy.setId(getId());
        copy.setErrorMessage(getErrorMessage());
        copy.setName(getName());
        copy.setPath(getPath());
        copy.setPrettyType(getPrettyType());
        copy.setSupported(isSupported());
        copy.setType(getType());
        copy.setCopiedSource(isCopiedSource());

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
        ProjectSourceFile other = (ProjectSourceFile) obj;
        if (isCopiedSource() != other.isCopiedSource())
            return false;
        if (_errorMessage == null) {
            if (other._errorMessage != null)
                return false;
        } else if (!_errorMessage.equals(other._errorMessage))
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
        if (_prettyType == null) {
            if (other._prettyType != null)
                return false;
        } else if (!_prettyType.equals(other._prettyType))
            return false;
        if (_supported != other._supported)
            return false;
        if (_type != other._type)
            return false;
        return true;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getPath() {
        return _path;
    }

    public String getPrettyType() {
        return _prettyType;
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
        // 1231 and 1237 mirror Boolean.hashCode for true and false. Every field used in equals
        // appears here too, keeping equal objects on equal hashes.
        result = prime * result + (isCopiedSource() ? 1231 : 1237);
        result = prime * result + (_errorMessage == null ? 0 : _errorMessage.hashCode());
        result = prime * result + (_name == null ? 0 : _name.hashCode());
        result = prime * result + (_path == null ? 0 : _path.hashCode());
        result = prime * result + (_prettyType == null ? 0 : _prettyType.hashCode());
        result = prime * result + (_supported ? 1231 : 1237);
        result = prime * result + (_type == null ? 0 : _type.hashCode());
        return result;
    }

    public boolean isCopiedSource() {
        return _copiedSource;
    }

    public boolean isSupported() {
        return _supported;
    }

    public void setCopiedSource(boolean copySources) {
        if (copySources != _copiedSource) {
            _copiedSource = copySources;
            setModified(true);
        }
    }

    /**
     * Stores any value, null included, without marking the file modified. The message can
     * therefore be cleared, and setting it never makes the file modified.
     */
    public void setErrorMessage(String errorMessage) {
        _errorMessage = errorMessage;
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
     * null is ignored, so a pretty type once set cannot be cleared through this setter.
     */
    public void setPrettyType(String prettyType) {
        if (prettyType != null && !prettyType.equals(_prettyType)) {
            _prettyType = prettyType;
            setModified(true);
        }
    }

    public void setSupported(boolean supported) {
        if (supported != _supported) {
            _supported = supported;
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
