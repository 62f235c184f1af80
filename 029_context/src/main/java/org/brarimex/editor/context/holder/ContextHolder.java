/*
 * Keeps one UserContext per thread: set it when work starts, read it anywhere on that thread, and
 * clear it when the work is done.
 */
package org.brarimex.editor.context.holder;

public class ContextHolder {

    private static ThreadLocal<UserContext> context = new ThreadLocal<UserContext>();

    private ContextHolder() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Removing the value stops a reused pool thread from handing the previous user's context to
     * its next task.
     */
    public static void clearContext() {
        context.remove();
    }

    public static UserContext getContext() {
        return context.get();
    }

    public static void setContext(UserContext userContext) {
        context.set(userContext);
    }

}
