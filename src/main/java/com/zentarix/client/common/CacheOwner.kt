package com.zentarix.client.common

/** Owner of persisted caches (the user data cache); bound in Koin under this type. */
interface CacheOwner
