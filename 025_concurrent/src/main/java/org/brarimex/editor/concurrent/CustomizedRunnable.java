/*
 * Runnable with a name, which ThreadPoolImpl records for each running task.
 */
package org.brarimex.editor.concurrent;

public interface CustomizedRunnable extends Runnable, Named {
}
