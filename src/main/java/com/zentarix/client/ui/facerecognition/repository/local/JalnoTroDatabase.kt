/*
 * Keeps received face notification records in a single Room database and passes each new record to
 * a handler. getDatabase builds the instance once, applies the 1→2 and 2→3 migrations, then runs
 * initDatabase on the instance's own single-thread dispatcher. initDatabase subscribes to logout
 * so that a true value triggers wipe, and prunes aged rows on IO. onNewJalnoTroReceived uses the
 * same dispatcher: it prunes at most hourly, inserts the record, then notifies the handler. Its
 * jobs are tracked so that wipe can cancel them before deleting every row and clearing
 * notifications.
 */
package com.zentarix.client.ui.facerecognition.repository.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import app.archive.AuthController

import com.zentarix.client.utility.kt.launchInScope

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

import logging.Logger

import jalnotro.JalnoTroHandler

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * DATABASE_VERSION must equal the end version of the last registered migration, so Room can
 * upgrade a file at version 1 or 2.
 */
@Database(entities = [JalnoTro::class], version = JalnoTroDatabase.DATABASE_VERSION)
abstract class JalnoTroDatabase : RoomDatabase(), KoinComponent {
    abstract fun jalnoTroDao(): JalnoTroDao

    private val logger: Logger by inject()

    /**
     * Work launched here runs one task at a time on a single thread, so prune checks,
     * lastPruneTime updates and inserts never overlap.
     */
    val scope: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val handler: JalnoTroHandler by inject()

    private val session: AuthController by inject()

    private var notificationJob: Job? = null

    private val pendingNotificationJobs = mutableListOf<Job>()

    /**
     * Starts at zero, so the first notification after the instance is created always prunes.
     */
    private var lastPruneTime = 0L

    private fun initDatabase() {
        val dao = jalnoTroDao()
        GlobalScope.launchInScope(Dispatchers.Main) {
            // observeForever must be called on the main thread, which is why this block is
            // launched on Dispatchers.Main.
            session.logoutLiveData.liveData.observeForever {
                if (it) {
                    wipe()
                }
            }
            withContext(Dispatchers.IO) {
                // The count is taken before pruning, so the logged hasAny reflects rows that
                // existed before old ones were deleted.
                val hasAny = dao.count() > 0
                logger.toast("FP_HUNT inited, hasAny = $hasAny")
                dao.deleteOlderThanAge()
                brief("JalnoTroDB - after prune, hasAnyRecord = $hasAny")
            }
        }
    }

    fun onNewJalnoTroReceived(value: JalnoTro) {
        // Jobs from notifications not yet completed are kept for wipe to cancel.
        notificationJob = GlobalScope.launchInScope(scope) {
            logger.toast("PUSH_HUNT notification received: ${value.id}, with face: ${value.personName}")
            val dao = jalnoTroDao()
            val now = System.currentTimeMillis()
            // Prune old records at most once per hour
            if (now - lastPruneTime > 3600000L) {
                dao.deleteOlderThanAge()
                brief("JalnoTroDB - prune on new message")
                lastPruneTime = now
            }
            dao.insert(value)
            // The handler is reached only after insert returns; if insert throws, the handler is
            // not called.
            handler.onNewEventReceived(value)
            brief("JalnoTroDB - new received - ${value.id}-${value.personName}")
            logger.toast("PUSH_HUNT notification handled: ${value.id}, with face: ${value.personName}")
        }.also { job ->
            synchronized(pendingNotificationJobs) {
                // Finished jobs are dropped on each add so the list holds only unfinished ones.
                // The lock is needed because wipe reads and clears the list from the main thread.
                pendingNotificationJobs.removeAll { it.isCompleted }
                pendingNotificationJobs.add(job)
            }
        }

    }

    fun wipe() {
        logger.toast("wiping database")
        GlobalScope.launchInScope(Dispatchers.Main) {
            notificationJob?.cancel()
            synchronized(pendingNotificationJobs) {
                pendingNotificationJobs.forEach { it.cancel() }
                pendingNotificationJobs.clear()
            }
            // deleteAll is queued on the same single-thread dispatcher after the cancels, so it
            // runs after any job already running there.
            GlobalScope.launchInScope(scope) {
                jalnoTroDao().deleteAll()
            }
            handler.clearNotifications()
        }
    }

    private suspend fun brief(message: String) {
        withContext(Dispatchers.IO) {
            // No diagnostic output is produced here.
        }
    }

    companion object {
        const val DATABASE_VERSION = 3

        /**
         * Each migration adds one nullable text column to face_notification.
         */
        class AddPersonDescriptionMigration : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table face_notification add column person_description text")
            }
        }

        class AddPersonUrlMigration : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("alter table face_notification add column person_url text")
            }
        }

        @Volatile
        private var INSTANCE: JalnoTroDatabase? = null

        fun getDatabase(applicationContext: Context): JalnoTroDatabase {
            // Double-checked locking: the @Volatile read skips the lock once the instance exists,
            // and the second check under the lock lets only one caller build it.
            return INSTANCE ?: synchronized(JalnoTroDatabase::class) {
                INSTANCE
                    ?: Room.databaseBuilder(
                        applicationContext.getApplicationContext(),
                        JalnoTroDatabase::class.java,
                        "JalnoTroDB"
                    ).addMigrations(AddPersonDescriptionMigration(), AddPersonUrlMigration()).build().also {
                        INSTANCE = it
                        // initDatabase runs asynchronously, so getDatabase returns before the
                        // logout observer is registered.
                        GlobalScope.launchInScope(it.scope) {
                            INSTANCE!!.brief("JalnoTroDB - on create")
                            INSTANCE!!.initDatabase()
                        }
                    }
            }
        }

    }
}
