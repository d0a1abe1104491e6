/*
 * Chooses a mask level for a Compose node from its semantics configuration, returning null when
 * nothing marks the node for masking. The checks run in a fixed order. Password or sensitive-data
 * flags, listed autofill content types and matching Android autofill hints all give LIGHT. Failing
 * those, editable or input text gives MEDIUM and plain text gives CONSERVATIVE. The first match
 * wins, so reordering the checks changes the result for nodes that match more than one rule.
 */
package com.amplitude

import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

import com.amplitude.android.sessionreplay.compose.instrumentation.SessionReplayContentTypeAccessor
import com.amplitude.android.sessionreplay.config.MaskLevel

object SemanticsMaskLevels {
    /**
     * Content types that map straight to LIGHT; membership uses list contains, so ContentType
     * equality decides a match.
     */
    val autofillContentTypes =
        listOf(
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
            ContentType.SmsOtpCode,
        )

    /**
     * Computed once, on first access, through AutofillHintsProvider.
     */
    private val androidAutofillHints by lazy(AutofillHintsProvider)

    fun maskLevelOf(
        semanticsConfiguration: SemanticsConfiguration,
    ): MaskLevel? {
        // The presence of the password property is enough; its value is never read.
        if (semanticsConfiguration.contains(SemanticsProperties.Password)) {
            return MaskLevel.LIGHT
        } else if (semanticsConfiguration.getOrNull(SemanticsProperties.IsSensitiveData) == true) {
            return MaskLevel.LIGHT
        } else {
            // A value that is not a ContentType is treated the same as having no content type.
            val contentType = semanticsConfiguration.getOrNull(SemanticsProperties.ContentType) as? ContentType
            if (contentType != null) {
                if (autofillContentTypes.contains(contentType)) {
                    return MaskLevel.LIGHT
                }
                // A content type not listed above can still give LIGHT when it exposes Android
                // autofill hints and any of those hints is in androidAutofillHints. Null or empty
                // hints skip this check.
                val contentTypeHints = (contentType as? SessionReplayContentTypeAccessor)?.sessionReplayGetAndroidAutofillHints()
                if (!contentTypeHints.isNullOrEmpty()) {
                    if (contentTypeHints.any { androidAutofillHints.contains(it) }) {
                        return MaskLevel.LIGHT
                    }
                }
            }
            // Any one of the three editable signals gives MEDIUM, for example IsEditable set to
            // true with no text present.
            if (semanticsConfiguration.getOrNull(SemanticsProperties.InputText) != null ||
                semanticsConfiguration.getOrNull(SemanticsProperties.EditableText) != null ||
                semanticsConfiguration.getOrNull(SemanticsProperties.IsEditable) == true
            ) {
                return MaskLevel.MEDIUM
            }
            // Reached only when no earlier rule matched, so non-editable text gives CONSERVATIVE.
            if (semanticsConfiguration.getOrNull(SemanticsProperties.Text) != null) {
                return MaskLevel.CONSERVATIVE
            }
        }

        return null
    }
}
