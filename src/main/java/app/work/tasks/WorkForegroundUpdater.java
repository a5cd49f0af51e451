/*
 * Implements a() by posting a task to the executor and returning the future at once. The task
 * looks up the work record for the id and fails the future with IllegalStateException when there
 * is no record or its b state reports finished; otherwise it passes the foreground info to the
 * processor, builds an Intent with foreground.b_2.d and starts the service, then completes the
 * future with null. If the future is already cancelled when the task runs, the lookup and service
 * start are skipped.
 */
package app.work.tasks;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkDatabase;

import java.util.UUID;

import p2.u_2;
import p2.v_2;
import p2.x_2;
import r2.c_2;

/**
 * Starts the foreground service for work that is still running.
 */
public class WorkForegroundUpdater implements androidx.work.h_2 {

    private static final String TAG = androidx.work.m_2.i("WMFgUpdater");

    final androidx.work.impl.foreground.a_2 foregroundProcessor;
    final v_2 workSpecDao;
    private final c_2 taskExecutor;

    public WorkForegroundUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull androidx.work.impl.foreground.a_2 foregroundProcessor,
            @NonNull c_2 workTaskExecutor) {

        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = workTaskExecutor;
        // Only the DAO from M() is kept; the database itself is not stored.
        this.workSpecDao = workDatabase.M();
    }

    @NonNull
    @Override
    public z4.a_2<Void> a(
            @NonNull final Context context,
            @NonNull final UUID workSpecId,
            @NonNull final androidx.work.g_2 foregroundInfo) {

        final androidx.work.impl.utils.futures.c_2<Void> future = androidx.work.impl.utils.futures.c_2.y();
        // Running on the executor keeps the caller's thread free; any throwable, including the
        // IllegalStateException below, goes into the future through v.
        taskExecutor.c(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!future.isCancelled()) {
                        String workSpecIdAsString = workSpecId.toString();
                        u_2 workSpec = workSpecDao.p(workSpecIdAsString);
                        // The null check must come first, since reading b on a missing record
                        // would throw a NullPointerException instead of the message below.
                        if (workSpec == null || workSpec.b.isFinished()) {
                            throw new IllegalStateException(
                                    "Calls to setForegroundAsync() must complete before a "
                                            + "ListenableWorker signals completion of work by "
                                            + "returning an instance of Result.");
                        }

                        // fire and forget!
                        foregroundProcessor.b(workSpecIdAsString, foregroundInfo);
                        Intent intent = androidx.work.impl.foreground.b_2.d(
                                context,
                                x_2.a(workSpec),
                                foregroundInfo);
                        // The service is started only after the processor has been handed the
                        // foreground info.
                        context.startService(intent);
                    }
                    // Reached both after a normal start and when the future was already cancelled.
                    future.u(null);

                } catch (Throwable throwable) {
                    future.v(throwable);
                }
            }
        });

        return future;
    }
}
