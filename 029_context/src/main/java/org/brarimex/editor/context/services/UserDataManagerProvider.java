/*
 * Gives components access to a UserDataManager instance.
 */
package org.brarimex.editor.context.services;

public interface UserDataManagerProvider
{
    public UserDataManager getUserDataManager();

}
