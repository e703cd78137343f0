package com.bramevo.android.core.init;

/**
 * One named step of the app start, run by {@link InitTaskManager}.
 */
public abstract class InitTask {

    private final String name;

    public InitTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void execute();

    /**
     * Whether the start has to wait for this task.
     */
    public boolean isBlocking() {
        return false;
    }

    public boolean isHighPriority() {
        return false;
    }
}
