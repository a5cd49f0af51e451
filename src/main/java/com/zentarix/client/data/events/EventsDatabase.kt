/*
 * An abstract Room database whose only member returns an EventTypeDao.
 */
package com.zentarix.client.data.events

import androidx.room.RoomDatabase
import db.eventtype.EventTypeDao

abstract class EventsDatabase : RoomDatabase() {
  abstract fun getEventDao(): EventTypeDao
}
