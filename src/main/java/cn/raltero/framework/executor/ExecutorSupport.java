package cn.raltero.framework.executor;

import java.util.concurrent.Executor;

/**
 * The executor that every processor runs its work on; the application sets it up at start.
 */
public final class ExecutorSupport {
    private static volatile Executor sExecutor;

    public static Executor getExecutor() {
        return sExecutor;
    }

    public static void setExecutor(Executor executor) {
        sExecutor = executor;
    }
}
