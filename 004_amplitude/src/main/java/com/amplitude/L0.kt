/*
 * Maps a Compose node's semantics to a MaskLevel by checking properties in a fixed order, where
 * the first match wins. Password or sensitive-data flags, listed autofill content types and
 * matching Android autofill hints give LIGHT. Input or editable state gives MEDIUM, plain text
 * gives CONSERVATIVE, and anything else gives null. The Android hint set is built lazily and
 * shared by every call.
 */
package com.amplitude

import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayContentTypeAccessor
import com.amplitude.android.sessionreplay.config.MaskLevel

/**
 * Decides how much a Compose semantics node needs to be masked.
 */
internal object LayoutRegistry {
    /**
     * Built by AutofillHintsCollector on the first read of value. That read happens only when a
     * content type outside the list exposes non-empty Android hints, and later calls reuse the
     * same result.
     */
    private val autofillHints = lazy(AutofillHintsCollector)

    /**
     * Each entry is compared with the node's ContentType by equality. Any match yields LIGHT
     * before hints or input state are looked at.
     */
    private val autofillContentTypes = listOf(
        ContentType.EmailAddress,
        ContentType.Username,
        ContentType.Password,
        ContentType.NewUsername,
        ContentType.NewPassword,
        ContentType.PostalAddress,
        ContentType.PostalCode,
        ContentType.CreditCardNumber,
        ContentType.CreditCardSecurityCode,
        ContentType.CreditCardExpirationDate,
        ContentType.CreditCardExpirationMonth,
        ContentType.CreditCardExpirationYear,
        ContentType.CreditCardExpirationDay,
        ContentType.AddressCountry,
        ContentType.AddressRegion,
        ContentType.AddressLocality,
        ContentType.AddressStreet,
        ContentType.AddressAuxiliaryDetails,
        ContentType.PostalCodeExtended,
        ContentType.PersonFullName,
        ContentType.PersonFirstName,
        ContentType.PersonLastName,
        ContentType.PersonMiddleName,
        ContentType.PersonMiddleInitial,
        ContentType.PersonNamePrefix,
        ContentType.PersonNameSuffix,
        ContentType.PhoneNumber,
        ContentType.PhoneNumberDevice,
        ContentType.PhoneCountryCode,
        ContentType.PhoneNumberNational,
        ContentType.Gender,
        ContentType.BirthDateFull,
        ContentType.BirthDateDay,
        ContentType.BirthDateMonth,
        ContentType.BirthDateYear,
        ContentType.SmsOtpCode
    )

    /**
     * Determine the mask level for a semantics configuration.
     * Returns null when the element is recordable without an additional override.
     */
    fun resolveMaskLevel(configuration: SemanticsConfiguration): MaskLevel? {
        // Checked first, so a password field that is also editable gets LIGHT rather than MEDIUM.
        if (configuration.contains(SemanticsProperties.Password)) return MaskLevel.LIGHT
        if (configuration.getOrNull(SemanticsProperties.IsSensitiveData) == true) return MaskLevel.LIGHT

        val contentType = configuration.getOrNull(SemanticsProperties.ContentType)
        if (contentType != null) {
            if (autofillContentTypes.contains(contentType)) return MaskLevel.LIGHT
            // A content type that does not implement the accessor gives null hints, so this check
            // is skipped for it.
            val androidHints = (contentType as? SessionReplayContentTypeAccessor)
                ?.sessionReplayGetAndroidAutofillHints()
            // One matching hint is enough. For example, hints [x, y] with only y in the collected
            // set still return LIGHT.
            if (!androidHints.isNullOrEmpty() && androidHints.any { it in autofillHints.value }) {
                return MaskLevel.LIGHT
            }
        }

        // Any one of the three signals counts as input.
        val hasInput = configuration.getOrNull(SemanticsProperties.InputText) != null ||
            configuration.getOrNull(SemanticsProperties.EditableText) != null ||
            configuration.getOrNull(SemanticsProperties.IsEditable) == true

        if (hasInput) return MaskLevel.MEDIUM

        // Reached only by nodes without input, so an editable field that shows text stays MEDIUM.
        val hasStaticText = configuration.getOrNull(SemanticsProperties.Text) != null
        if (hasStaticText) return MaskLevel.CONSERVATIVE

        return null
    }
}
