package com.amplitude.android.sessionreplay

import com.amplitude.DiagnosticsData
import com.google.gson.annotations.SerializedName

/**
 * Diagnostics exposes SDK internal state for debugging and telemetry purposes.
 * This object keeps a snapshot of SDK state that can be accessed
 * from anywhere in the codebase without requiring instance references.
 */
object Diagnostics {
    
    // Internal diagnostics data instance
    private val diagnosticsData = DiagnosticsData()
    
    /**
     * Track an error with stack trace information.
     *
     * @param throwable The error to track
     * @param source Source identifier
     */
    fun trackError(throwable: Throwable, source: String) {
        // Every call is forwarded to the one shared DiagnosticsData held by this object, so errors
        // from any caller end up in the same record that getLastError reads back.
        diagnosticsData.trackError(throwable, source)
    }
    
    /**
     * Track an error with a custom error message.
     *
     * @param errorMessage The error message or description
     * @param source Source identifier
     */
    fun trackError(errorMessage: String, source: String) {
        // This overload takes a plain message for callers that have no Throwable to pass; it
        // writes into the same shared record as the Throwable overload.
        diagnosticsData.trackError(errorMessage, source)
    }
    
    /**
     * Get the last error that was tracked.
     *
     * @return The last error string
     */
    fun getLastError(): String? {
        // This can be null, which callers should read as no error recorded yet. The value is read
        // straight from the shared data object each time rather than cached here, so the next
        // tracked error replaces it.
        return diagnosticsData.lastError
    }
    
    /**
     * Data class for configuration diagnostic information.
     */
    internal data class DiagnosticsConfig(
        @SerializedName("sampleRate") private val sampleRate: Double,
        @SerializedName("maskLevel") private val maskLevel: String,
        @SerializedName("lowMemoryMode") private val lowMemoryMode: Boolean,
        @SerializedName("maxStorageBytes") private val maxStorageBytes: Long,
        @SerializedName("maxBandwidthBytes") private val maxBandwidthBytes: Int
    )

    /**
     * Data class representing a snapshot of the SDK's internal state.
     */
    internal data class StateSnapshot(
        @SerializedName("sessionId") private val sessionId: String?,
        @SerializedName("version") private val version: String,
        @SerializedName("androidVersion") private val androidVersion: Int,
        @SerializedName("isComposeAvailable") private val isComposeAvailable: Boolean,
        @SerializedName("qualityProfile") private val qualityProfile: String,
        @SerializedName("totalRamBytes") private val totalRamBytes: Long,
        @SerializedName("cpuCoreCount") private val cpuCoreCount: Int,
        @SerializedName("cpuMaxFreqMHz") private val cpuMaxFreqMHz: Int?,
        @SerializedName("memoryClassMB") private val memoryClassMB: Int?,
        @SerializedName("deviceModel") private val deviceModel: String = android.os.Build.MODEL,
        @SerializedName("deviceManufacturer") private val deviceManufacturer: String,
        @SerializedName("deviceBrand") private val deviceBrand: String = android.os.Build.BRAND,
        @SerializedName("osVersion") private val osVersion: String = android.os.Build.VERSION.RELEASE,
        @SerializedName("config") private val config: DiagnosticsConfig,
        @SerializedName("totalStorageSize") private val totalStorageSize: Long,
        @SerializedName("percentOfQuota") private val percentOfQuota: Double,
        @SerializedName("maxHeapSize") private val maxHeapSize: Long,
        @SerializedName("availableHeapSize") private val availableHeapSize: Long,
        @SerializedName("pendingEvents") private val pendingEvents: Long,
        @SerializedName("lastUploadTimestamp") private val lastUploadTimestamp: Long?,
        @SerializedName("failedUploadCount") private val failedUploadCount: Int,
        @SerializedName("lastError") private val lastError: String?,
        @SerializedName("throttled") private val throttled: Boolean,
        @SerializedName("bytesSentToday") private val bytesSentToday: Int
    )
}
