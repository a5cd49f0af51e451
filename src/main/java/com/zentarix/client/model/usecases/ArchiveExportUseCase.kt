/*
 * Starts a system download of an exported record's video and returns the DownloadManager id for
 * it. requestExport loads the record from the repository, then resolveRedirects follows redirects
 * one hop at a time to reach the final address. That address is enqueued for download into the
 * public Movies folder. Redirects are handled by hand so the access token is added only on hops to
 * the starting host. All of this runs on the IO dispatcher.
 */
package com.zentarix.client.model.usecases

import android.app.DownloadManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.zentarix.client.utility.appendAccessToken
import app.ext2.awaitResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.api.ExportedRecordsRepository
import storage.ExportedArchiveSubPathProvider

class ArchiveExportUseCase : KoinComponent {
    private val downloadManager: DownloadManager by inject()
    private val galleTecSubPathProvider: ExportedArchiveSubPathProvider by inject()
    private val galleTecRepository: ExportedRecordsRepository by inject()

    private suspend fun resolveRedirects(uri: Uri): Uri {
        // Automatic redirects are off so that each Location header can be inspected and the token
        // decided per hop.
        val httpClient = OkHttpClient.Builder()
            .followRedirects(false)
            .build()

        var nextLocationUri = uri.appendAccessToken()
        var response = httpClient.newCall(
            Request.Builder()
                .url(nextLocationUri.toString())
                .build()
        ).awaitResponse()

        // Follow "Location" headers manually until the final address is reached
        while (true) {
            val location = response.header("Location")
            // The header is read before closing, and closing frees the connection before the next
            // hop is requested.
            response.close()
            if (location.isNullOrBlank()) {
                return nextLocationUri
            } else {
                // A relative location is resolved against the address that answered with it.
                val locationUri = Uri.parse(response.request.url.resolve(location)?.toString() ?: location)
                // Only hops on the starting host get the access token, so a redirect to another
                // host is requested exactly as given.
                nextLocationUri = if (locationUri.host.equals(uri.host, ignoreCase = true)) {
                    locationUri.appendAccessToken()
                } else {
                    locationUri
                }
                response = httpClient.newCall(
                    Request.Builder()
                        .url(nextLocationUri.toString())
                        .build()
                ).awaitResponse()
            }
        }
    }

    suspend fun requestExport(recordId: String): Long = withContext(Dispatchers.IO) {
        val videoUri = galleTecRepository.getArchiveExportRecord(recordId).videoUrl?.let(Uri::parse)
            ?: error("Video url is null")
        val redirectedVideoUri = resolveRedirects(videoUri)

        val request = DownloadManager.Request(redirectedVideoUri)
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_MOVIES,
                "${galleTecSubPathProvider.getSubPath()}${redirectedVideoUri.lastPathSegment}"
            )

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.allowScanningByMediaScanner()
        }

        // enqueue returns the id of the queued download, and that id is the result of
        // requestExport.
        downloadManager.enqueue(request)
    }
}
