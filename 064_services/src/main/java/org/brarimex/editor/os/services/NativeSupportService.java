package org.brarimex.editor.os.services;

/**
 * Each method either completes or throws NativeSupportException; none returns a status value, so
 * callers detect failure only by catching the exception.
 */
public interface NativeSupportService
{
	/**
	 * Open specified URL using system default platform browser
	 * 
	 * @param url
	 *            URL to open
	 * @throws NativeSupportException
	 *             if any error occurs during URL opening
	 */
	public void openURL(String url) throws NativeSupportException;

	/**
	 * Opens a file or a directory using default system application.
	 * 
	 * @param document
	 *            File to open
	 * @throws NativeSupportException
	 *             if any error occurs during document opening
	 */
	public void openDocument(String document) throws NativeSupportException;

	/**
	 * Executes the specified command. Command can be file or directory or system
	 * executable command.
	 * 
	 * @param command
	 *            Command to execute
	 * @throws NativeSupportException
	 *             if any error occurs during command execution
	 */
	public void execute(String command) throws NativeSupportException;
}
