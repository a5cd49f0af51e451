package connectivity

/** Told when the device goes online or offline (the layout screen follows it). */
fun interface OnlineStatusListener {
    fun onOnlineChanged(online: Boolean)
}
