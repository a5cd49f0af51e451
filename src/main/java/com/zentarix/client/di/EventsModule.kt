/*
 * Registers the events feature in Koin: a Room database supplies the event-type DAO, which feeds
 * the repository, while the interactor, push manager, listener registry, updater and settings
 * helpers are wired from other singletons. Every definition is a single, so each type is built
 * once on first request and then shared.
 */
package com.zentarix.client.di

import androidx.room.Room
import com.zentarix.client.data.events.EventsDatabase
import com.zentarix.client.model.usecases.EventsInteractorImpl
import com.zentarix.client.model.usecases.EventsUpdater
import com.zentarix.client.model.usecases.EventsUpdaterImpl
import com.zentarix.client.utility.CameraEventMessages
import com.zentarix.client.utility.settings.FacesSettings
import com.zentarix.client.domain.account.AuthPopupsHost
import db.eventtype.EventTypeDao
import db.eventtype.EventsRepository
import app.archive.EventsSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import com.zentarix.client.services.firebase.fcm.PushEventsManager
import com.zentarix.client.services.firebase.fcm.handlers.EventListenersRegistry

val eventsModule: Module = module {
    single<EventsDatabase> {
        // The name "events-db" is the on-disk database file, so changing it makes Room open a new,
        // empty database.
        Room.databaseBuilder(
            androidContext(),
            EventsDatabase::class.java, "events-db"
        ).build()
    }
    single<EventTypeDao> {
        get<EventsDatabase>().getEventDao()
    }
    single<EventsRepository> {
        EventsRepository(get())
    }
    single<EventsInteractorImpl> {
        // Also bound to EventsSource, so a request for either type returns this same instance.
        EventsInteractorImpl(get(), get(), get(), get())
    } bind EventsSource::class
    single<PushEventsManager> { PushEventsManager(get()) }
    single<EventListenersRegistry> { EventListenersRegistry(get(), get()) }
    single<CameraEventMessages> { CameraEventMessages() }
    single<EventsUpdater> { EventsUpdaterImpl(get()) }
    single<FacesSettings> { FacesSettings(get()) }
    single<AuthPopupsHost> { AuthPopupsHost(get()) }
}
