/*
 * Collects SDK errors into one shared DiagnosticsData and defines the Gson-serialized shapes used
 * to report SDK state. Both trackError overloads hand their input, with a source label, to the
 * same recorder, and getLastError reads its lastError back. StateSnapshot embeds a
 * DiagnosticsConfig under the config key, so a snapshot serializes as one nested JSON object.
 */
package com.amplitude.android.sessionreplay

import android.os.Build
import com.amplitude.DiagnosticsData
import com.google.gson.annotations.SerializedName

/**
 * Diagnostics for the SDK.
 *
 * Wraps the shared [DiagnosticsData] (which provides [lastError]) and adds SDK-specific
 * state snapshot fields (device info, config, storage, heap, errors, throttle state).
 */
object Diagnostics {
    /**
     * Created once when the object is first used, and every trackError call writes here, so errors
     * from all callers land in one shared record.
     */
    private val diagnosticsData = DiagnosticsData()

    fun trackError(
        throwable: Throwable,
        source: String,
    ) {
        diagnosticsData.record(throwable, source)
    }

    fun trackError(
        message: String,
        source: String,
    ) {
        diagnosticsData.record(message, source)
    }

    /**
     * Evaluated on each call, so it returns the recorder's current lastError rather than a value
     * captured earlier.
     */
    fun getLastError(): String? = diagnosticsData.lastError

    data class DiagnosticsConfig(
        @SerializedName("sampleRate")
        val sampleRate: Double,
        @SerializedName("maskLevel")
        val maskLevel: String,
        @SerializedName("lowMemoryMode")
        val lowMemoryMode: Boolean,
        @SerializedName("maxStorageBytes")
        val maxStorageBytes: Long,
        @SerializedName("maxBandwidthBytes")
        val maxBandwidthBytes: Int,
    )

    /**
     * deviceModel, deviceBrand and osVersion default to Build values read when the snapshot is
     * constructed, while deviceManufacturer, placed between them, has no default, so callers must
     * use named arguments to rely on those defaults. Nullable fields are left out of the JSON
     * under Gson's default settings.
     */
    data class StateSnapshot(
        @SerializedName("sessionId")
        val sessionId: String?,
        @SerializedName("version")
        val version: String,
        @SerializedName("androidVersion")
        val androidVersion: Int,
        @SerializedName("isComposeAvailable")
        val isComposeAvailable: Boolean,
        @SerializedName("qualityProfile")
        val qualityProfile: String,
        @SerializedName("totalRamBytes")
        val totalRamBytes: Long,
        @SerializedName("cpuCoreCount")
        val cpuCoreCount: Int,
        @SerializedName("cpuMaxFreqMHz")
        val cpuMaxFreqMHz: Int?,
        @SerializedName("memoryClassMB")
        val memoryClassMB: Int?,
        @SerializedName("deviceModel")
        val deviceModel: String = Build.MODEL,
        @SerializedName("deviceManufacturer")
        val deviceManufacturer: String,
        @SerializedName("deviceBrand")
        val deviceBrand: String = Build.BRAND,
        @SerializedName("osVersion")
        val osVersion: String = Build.VERSION.RELEASE,
        // Configuration
        @SerializedName("config")
        val config: DiagnosticsConfig,
        // Storage
        @SerializedName("totalStorageSize")
        val totalStorageSize: Long,
        @SerializedName("percentOfQuota")
        val percentOfQuota: Double,
        // Memory
        @SerializedName("maxHeapSize")
        val maxHeapSize: Long,
        @SerializedName("availableHeapSize")
        val availableHeapSize: Long,
        // Upload Status
        @SerializedName("pendingEvents")
        val pendingEvents: Long,
        @SerializedName("lastUploadTimestamp")
        val lastUploadTimestamp: Long?,
        @SerializedName("failedUploadCount")
        val failedUploadCount: Int,
        // Errors
        @SerializedName("quotaExceededCount")
        val quotaExceededCount: Int,
        @SerializedName("lastError")
        val lastError: String?,
        // Throttling
        @SerializedName("throttled")
        val throttled: Boolean,
        @SerializedName("bytesSentToday")
        val bytesSentToday: Int,
    )
}
