/*
 * Declares a Koin module of app-wide singletons: repositories, session and preference stores, the
 * camera service, a refresh timer, bitmap statistics and two barcode string setups. Each is built
 * on first lookup and then reused.
 */
package com.zentarix.client.di

import org.koin.core.module.Module
import org.koin.dsl.module
import preferences.PreferencesStore
import session.SessionStore
import session.SessionStoreImpl
import vendors.VendorRepository
import app.camera.wifi.CameraWifiReconnectionRepository
import attachments.AttachmentRepository
import com.zentarix.client.network.CameraService
import com.zentarix.client.ui.wizard.barcode.scanbarcode.BarcodeStrings
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import org.koin.core.qualifier.named
import refresh.RefreshTimer
import statistics.BitmapStatistic

/**
 * Module Koin
 */
val serviceModule: Module = module(createdAtStart = false) {
    single { VendorRepository() }
    single { SessionStoreImpl() as SessionStore }
    single { PreferencesStore() }
    single { CameraWifiReconnectionRepository() }
    single { AttachmentRepository() }
    single { CameraService() }
    single { BarcodeStrings(ScanFormat.SerialNumber) }
    // The qualifier lets the DeviceModel setup live beside the unqualified SerialNumber one, and
    // lookups without named(...) get the SerialNumber instance.
    single(named("QrCodeFormatDisplaying")) { BarcodeStrings(ScanFormat.DeviceModel) }
    single { RefreshTimer() }
    single { BitmapStatistic() }
}
