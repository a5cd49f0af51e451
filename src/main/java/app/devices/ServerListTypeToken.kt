/*
 * Carries the generic type List<ServerSlice> so that Gson can parse the server list JSON.
 */
package app.devices

import com.google.gson.reflect.TypeToken

class ServerListTypeToken : TypeToken<List<ServerSlice>>()
