package com.amplitude

import android.os.Build
import com.google.gson.annotations.SerializedName

/**
 * State Snapshot.
 * Contains critical system state and metrics.
 */
internal data class StateSnapshot(
    @SerializedName("sessionId")
    val sessionId: String?,
    @SerializedName("version")
    val version: String,
    // Device Information
    @SerializedName("androidVersion")
    val androidVersion: Int,
    @SerializedName("isComposeAvailable")
    val isComposeAvailable: Boolean,
    // Quality Profile & Hardware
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
    private val deviceModel: String = Build.MODEL,
    @SerializedName("deviceManufacturer")
    val deviceManufacturer: String,
    @SerializedName("deviceBrand")
    private val deviceBrand: String = Build.BRAND,
    @SerializedName("osVersion")
    private val osVersion: String = Build.VERSION.RELEASE,
    // Session Replay Configuration
    @SerializedName("config")
    val config: DiagnosticsConfig,
    // Storage & Cache State (within snapshot)
    @SerializedName("totalStorageSize")
    val totalStorageSize: Long,
    @SerializedName("percentOfQuota")
    val percentOfQuota: Double,
    // Heap Metrics
    @SerializedName("maxHeapSize")
    val maxHeapSize: Long,
    @SerializedName("availableHeapSize")
    val availableHeapSize: Long,
    // Upload Metrics (within snapshot)
    @SerializedName("pendingEvents")
    val pendingEvents: Long,
    @SerializedName("lastUploadTimestamp")
    val lastUploadTimestamp: Long?,
    @SerializedName("failedUploadCount")
    val failedUploadCount: Int,
    @SerializedName("lastError")
    val lastError: String?,
    // Bandwidth Metrics
    @SerializedName("throttled")
    val throttled: Boolean,
    @SerializedName("bytesSentToday")
    val bytesSentToday: Int,
)
