/*
 * Runnables that cancel work records in a WorkDatabase, chosen by UUID, by tag or by unique name.
 * Each factory's execute calls workDatabase.f(), cancels every matching id and the ids chained
 * from it, then calls E(), with j() always run in a finally block, and afterwards calls reschedule
 * (forTag only when asked). run wraps execute and completes the future returned by getFuture with
 * either a success value or a failure holding the thrown Throwable.
 */
package app.work.tasks;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkDatabase;

import java.util.LinkedList;
import java.util.UUID;

import p2.b_2;
import p2.v_2;

public abstract class WorkCancelRunnable implements Runnable {

    /**
     * Completed exactly once, by run, after execute returns or throws.
     */
    private final androidx.work.impl.o_2 future = new androidx.work.impl.o_2();

    /**
     * Walks ids breadth-first from the given id, taking them from the head of the queue; records
     * already SUCCEEDED or FAILED keep their state, but the ids returned for them are still
     * queued. For example, A returning B and C processes A, then B, then C.
     */
    private void cancelWorkRecursively(WorkDatabase workDatabase, String inputWorkSpecId) {
        v_2 workSpecDao = workDatabase.M();
        b_2 dependencyDao = workDatabase.H();

        LinkedList<String> idsToProcess = new LinkedList<>();
        idsToProcess.add(inputWorkSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();
            androidx.work.v_2.a_2 state = workSpecDao.o(id);
            if (state != androidx.work.v_2.a_2.SUCCEEDED && state != androidx.work.v_2.a_2.FAILED) {
                workSpecDao.h(androidx.work.v_2.a_2.CANCELLED, id);
            }

            idsToProcess.addAll(dependencyDao.a(id));
        }
    }

    void cancelWorkInternal(@NonNull androidx.work.impl.e0_2 workManagerImpl,
                                    @NonNull String workSpecId) {
        WorkDatabase workDatabase = workManagerImpl.u();
        cancelWorkRecursively(workDatabase, workSpecId);

        // Runs only after the records are updated in the database: the id goes to r() on the
        // object from r(), then to e() on every scheduler from s().
        workManagerImpl.r().r(workSpecId);
        for (androidx.work.impl.t_2 scheduler : workManagerImpl.s()) {
            scheduler.e(workSpecId);
        }
    }

    void reschedule(@NonNull androidx.work.impl.e0_2 workManagerImpl) {
        androidx.work.impl.u_2.b(
                workManagerImpl.n(),
                workManagerImpl.u(),
                workManagerImpl.s());
    }

    /**
     * Work done by each factory's subclass; anything it throws is caught by run.
     */
    abstract void execute();

    @Override
    public void run() {
        try {
            execute();
            future.a(androidx.work.p_2.a);
        } catch (Throwable throwable) {
            future.a(new androidx.work.p_2.b_2.a_2(throwable));
        }
    }

    public static WorkCancelRunnable forId(
            final UUID id,
            final androidx.work.impl.e0_2 workManagerImpl) {
        return new WorkCancelRunnable() {
            @Override
            void execute() {
                WorkDatabase workDatabase = workManagerImpl.u();
                workDatabase.f();
                try {
                    cancelWorkInternal(workManagerImpl, id.toString());
                    // E() is reached only if every cancellation finished without throwing; j() in
                    // finally runs either way.
                    workDatabase.E();
                } finally {
                    workDatabase.j();
                }
                // reschedule is called after j(), outside the try block.
                reschedule(workManagerImpl);
            }
        };
    }

    public static WorkCancelRunnable forTag(
            final String tag,
            final androidx.work.impl.e0_2 workManagerImpl,
            final boolean shouldReschedule) {
        return new WorkCancelRunnable() {
            @Override
            void execute() {
                WorkDatabase workDatabase = workManagerImpl.u();
                workDatabase.f();
                try {
                    v_2 workSpecDao = workDatabase.M();
                    // Every id returned by n(tag) goes through the same recursive cancellation.
                    for (String id : workSpecDao.n(tag)) {
                        cancelWorkInternal(workManagerImpl, id);
                    }
                    workDatabase.E();
                } finally {
                    workDatabase.j();
                }
                // The caller chooses whether this tag-based cancel ends with reschedule.
                if (shouldReschedule) {
                    reschedule(workManagerImpl);
                }
            }
        };
    }

    public static WorkCancelRunnable forName(
            final String workName,
            final androidx.work.impl.e0_2 workManagerImpl) {
        return new WorkCancelRunnable() {
            @Override
            void execute() {
                WorkDatabase workDatabase = workManagerImpl.u();
                workDatabase.f();
                try {
                    v_2 workSpecDao = workDatabase.M();
                    for (String id : workSpecDao.t(workName)) {
                        cancelWorkInternal(workManagerImpl, id);
                    }
                    workDatabase.E();
                } finally {
                    workDatabase.j();
                }
                reschedule(workManagerImpl);
            }
        };
    }

    public androidx.work.p_2 getFuture() {
        return future;
    }
}
