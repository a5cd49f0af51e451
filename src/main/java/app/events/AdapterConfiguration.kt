package app.events

// an adapter configuration for a certain events list
// for example, Events by one camera, events for multiple cameras, ...
sealed class AdapterConfiguration(open val needToShowAds: Boolean)
