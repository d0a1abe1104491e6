/*
 * Runs a batchable work source across a fixed-size daemon thread pool, giving each batch its own
 * transaction. The public entry point builds a pool, hands it to the private run and shuts the
 * pool down afterwards. The private run submits one job for each batch the work source reports.
 * Each job pulls its own batch, applies the task to every item and returns the exceptions it
 * caught. The results are then gathered in submission order into one list.
 */
package net.customware.confluence.plugin.composition.admin.impl;

import com.atlassian.confluence.content.render.xhtml.migration.BatchException;
import com.atlassian.confluence.content.render.xhtml.migration.BatchTask;
import com.atlassian.confluence.content.render.xhtml.migration.BatchableWorkSource;
import com.atlassian.core.util.ProgressMeter;
import com.atlassian.core.util.ProgressWrapper;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import io.atlassian.util.concurrent.ThreadFactories;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CustomWorkSourceBatchRunner<T> {

    private final TransactionTemplate transactionTemplate;
    private final int numThreads;
    private final String threadName;
    /**
     * When set, batch completion is reported against the work source's batch count; when null,
     * progress reporting is skipped.
     */
    private ProgressMeter progress;

    public CustomWorkSourceBatchRunner(String threadName, int numThreads, TransactionTemplate transactionTemplate)
    {
        this.transactionTemplate = transactionTemplate;
        this.numThreads = numThreads;
        this.threadName = threadName;
    }

    private List<Exception> run(final BatchableWorkSource<T> workSource, final BatchTask<T> task, ExecutorService executor) throws ExecutionException, InterruptedException
    {
        // numberOfBatches is read here, for the wrapper and on every loop test, so the source's
        // count must stay fixed while jobs are submitted.
        final List<Future<List<Exception>>> futures = new ArrayList<Future<List<Exception>>>(workSource.numberOfBatches());

        final ProgressWrapper wrapper = progress != null ? new ProgressWrapper(progress, workSource.numberOfBatches()) : null;

        for (int i = 0; i < workSource.numberOfBatches(); i++)
        {
            futures.add(executor.submit(() -> {
                final List<Exception> exceptions = new ArrayList<Exception>(1);

                transactionTemplate.execute(() -> {
                    // Jobs are not given a fixed batch; each asks the shared work source for the
                    // next one, so the source must hand out batches correctly across threads.
                    final List<T> batch = workSource.getBatch();
                    try
                    {

                        // Item failures are caught one at a time so a bad item does not stop the
                        // rest of its batch. Failures from getBatch or from the transaction itself
                        // are not caught here; they surface later from future.get as an
                        // ExecutionException.
                        for (int batchIndex = 0, size = batch.size(); batchIndex < size; batchIndex++)
                        {
                            try
                            {
                                task.apply(batch.get(batchIndex), batchIndex, batch.size());
                            }
                            catch (BatchException e)
                            {
                                // A BatchException carries several failures, so they are added one
                                // by one rather than stored as a single entry.
                                exceptions.addAll(e.getBatchExceptions());
                            }
                            catch (Exception e)
                            {
                                exceptions.add(e);
                            }
                        }
                    }
                    finally
                    {
                        // Incremented in finally so a batch counts as done even when the loop
                        // throws.
                        if (null != wrapper)
                        {
                            wrapper.incrementCounter();
                        }
                    }
                    return null;
                });
                return exceptions;
            }));
        }

        final List<Exception> allExceptions = new ArrayList<Exception>(1);
        for (Future<List<Exception>> future : futures)
        {
            // get blocks until each job finishes, in submission order; the first job that failed
            // outside the item loop stops the gathering with an ExecutionException.
            allExceptions.addAll(future.get());
        }

        if (wrapper != null)
        {
            wrapper.setStatus("Finished");
        }

        return allExceptions;
    }

    /**
     * Creates and shuts down a pool per call; returns the exceptions collected by the inner run.
     */
    protected List<Exception> run(final BatchableWorkSource<T> workSource, final BatchTask<T> task) throws ExecutionException, InterruptedException
    {
        // The threads are daemons named from threadName, so an unfinished pool does not keep the
        // JVM alive.
        final ExecutorService executor = Executors.newFixedThreadPool(numThreads, ThreadFactories.namedThreadFactory(threadName, ThreadFactories.Type.DAEMON));
        try
        {
            return run(workSource, task, executor);
        }
        finally
        {
            // shutdown only stops new submissions; on a normal return every future has already
            // been read.
            executor.shutdown();
        }
    }
}
