/*
 * Holds the name, user-access flag, type and size of a resource file, all fixed at construction;
 * only the path can change afterwards. The two shorter constructors pass to the full one with an
 * empty path, and either a zero size or a false access flag.
 */
package org.brarimex.editor.project.services;

public abstract class AbstractResourceFile {

   private final boolean _accessibleByUser;

   private final String _name;

   /**
    * This is the only field that is not final, and both the constructor and setPath write it.
    */
   private String _path;

   private final long _size;

   private final ResourceFileType _type;

   protected AbstractResourceFile(String name, boolean accessibleByUser, ResourceFileType type) {
      this(name, "", accessibleByUser, type, 0L);
   }

   protected AbstractResourceFile(String name, ResourceFileType type, long size) {
      this(name, "", false, type, size);
   }

   protected AbstractResourceFile(String name, String path, boolean accessibleByUser, ResourceFileType type, long size) {
      // The path goes through setPath rather than a direct assignment, so any subclass override of
      // setPath also runs during construction.
      setPath(path);

      _name = name;
      _accessibleByUser = accessibleByUser;
      _type = type;
      _size = size;
   }

   public String getName() {
      return _name;
   }

   public String getPath() {
      return _path;
   }

   public long getSize() {
      return _size;
   }

   public ResourceFileType getType() {
      return _type;
   }

   public boolean isAccessibleByUser() {
      return _accessibleByUser;
   }

   public void setPath(String path) {
      _path = path;
   }
}
