/* Stand-in for the wiki server's API (not available here): carries the caller's thread-local state into tasks (there is none to carry here, so tasks run as given). */
package com.atlassian.sal.api.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class ThreadLocalDelegateExecutorFactory {
    public ExecutorService createExecutorService(ExecutorService delegate) {
        // Unwrapped here; the real factory wraps delegates to carry thread-local state.
        return delegate;
    }

    public Runnable createRunnable(Runnable delegate) {
        return delegate;
    }

    public <T> Callable<T> createCallable(Callable<T> delegate) {
        return delegate;
    }
}
