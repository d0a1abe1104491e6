package com.amplitude

/**
 * The product of [ProviderFactoryLambda]: a new, empty provider per call.
 */
internal class SessionProvider
