package runtime.tasks;

/**
 * Runs maintenance tasks; a task runs at once, on the caller's thread.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    /**
     * Does nothing and returns at once.
     */
    public static void check() {
    }

    public static void run(Runnable task) {
        // Any exception from the task reaches the caller; a null task throws NullPointerException.
        task.run();
    }
}
