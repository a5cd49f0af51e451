/*
 * Holds a work database and task executor given at construction, for implementing
 * androidx.work.r_2, and declares no methods of its own.
 */
package app.work.tasks;

import androidx.work.impl.WorkDatabase;

import r2.c_2;

public class WorkProgressUpdater implements androidx.work.r_2 {

    final WorkDatabase workDatabase;
    final c_2 taskExecutor;

    static final String TAG = androidx.work.m_2
            .i("WorkProgressUpdater");

    public WorkProgressUpdater(
            WorkDatabase workDatabase,
            c_2 taskExecutor) {
        this.workDatabase = workDatabase;
        this.taskExecutor = taskExecutor;
    }
}
