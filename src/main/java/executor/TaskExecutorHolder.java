/*
 * Process-wide singleton, created when the class loads, that gives every caller the same
 * MainThreadExecutor and so the same lock and handler.
 */
package executor;

/**
 * Holds the app-wide executors; only the main-thread one is used.
 */
public final class TaskExecutorHolder {
    private static final TaskExecutorHolder INSTANCE = new TaskExecutorHolder();
    public final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    private TaskExecutorHolder() {
    }

    public static TaskExecutorHolder getInstance() {
        return INSTANCE;
    }
}
