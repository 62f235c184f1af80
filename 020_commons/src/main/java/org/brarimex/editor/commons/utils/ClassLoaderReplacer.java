package org.brarimex.editor.commons.utils;

/**
 * Temporarily replaces the thread context class loader while {@link #internallCall()} runs,
 * and restores the previous one afterwards.
 *
 * @param <V> result type of the call
 */
public abstract class ClassLoaderReplacer<V> {

    private final ClassLoader _classLoader;

    protected ClassLoaderReplacer(ClassLoader classLoader) {
        _classLoader = classLoader;
    }

    /**
     * The restore runs in finally, so the previous loader comes back even when internallCall
     * throws.
     */
    public V call() {
        ClassLoader oldCl = null;
        try {
            // The previous loader must be captured before the swap; otherwise there would be
            // nothing to restore.
            oldCl = changeClassLoader();
            return internallCall();
        } finally {
            revertClassLoader(oldCl);
        }
    }

    public abstract V internallCall();

    private ClassLoader changeClassLoader() {
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(_classLoader);
        return oldCl;
    }

    private void revertClassLoader(ClassLoader oldCl) {
        if (oldCl != null) {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }
}
