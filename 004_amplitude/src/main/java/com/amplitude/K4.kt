/*
 * Sends one HTTP request through HttpURLConnection and collects its status code and body into a
 * SimpleUrlResponse. execute has openConnection build the URL with the encoded query string and
 * set the method, timeouts and headers. It then writes any body, reads the status, and passes the
 * connection to readResponseBody. Failures are logged rather than thrown, and the connection is
 * disconnected once it was opened.
 */
package com.amplitude

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal class HttpRequest(
    private val httpMethod: String,
    private val url: String,
    private val requestBody: String?,
    private val headers: Map<String, String>,
    private val queryParams: List<KeyValueEntry>,
    private val logger: DiagnosticLogger
) {

    /**
     * Never throws. Any Throwable is logged and the partly filled response is returned, so fields
     * not reached before the failure keep whatever SimpleUrlResponse starts with.
     */
    fun execute(): SimpleUrlResponse {
        var connection: HttpURLConnection? = null
        val httpResponse = SimpleUrlResponse()
        try {
            connection = openConnection(
                url = url,
                headers = headers,
                queryParams = queryParams
            )
            val requestBytes =
                requestBody?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
            // A null or empty body writes nothing, so the output stream is opened only when there
            // is data to send.
            if (requestBytes.isNotEmpty()) {
                connection.outputStream.use { os ->
                    os.write(requestBytes)
                    os.flush()
                }
            }
            val size = requestBytes.size
            httpResponse.attempts = size
            val code = connection.responseCode
            httpResponse.code = code
            val body = readResponseBody(connection)
            httpResponse.body = body
        } catch (e: Throwable) {
            logger.errorWithThrowable(e, ConnectionErrorMessage(e))
        } finally {
            connection?.disconnect()
        }
        return httpResponse
    }

    private fun openConnection(
        url: String,
        headers: Map<String, String>,
        queryParams: List<KeyValueEntry>,
    ): HttpURLConnection {
        val finalUrl = buildString {
            append(url)
            // The first pair gets "?" and later pairs get "&", with each key and value
            // form-encoded as UTF-8. For example, url "base" with (a, "1 2") and (b, "c") gives
            // "base?a=1+2&b=c".
            queryParams.forEachIndexed { index, (key, value) ->
                val prefix = if (index == 0) "?" else "&"
                val encodedKey = URLEncoder.encode(key, Charsets.UTF_8.name())
                val encodedValue = URLEncoder.encode(value, Charsets.UTF_8.name())
                append("$prefix$encodedKey=$encodedValue")
            }
        }

        val connection = URL(finalUrl).openConnection() as HttpURLConnection
        connection.run {
            requestMethod = httpMethod
            // Only GET leaves output off, so every other method may carry a body.
            doOutput = httpMethod != "GET"
            doInput = true
            connectTimeout = 15_000
            // Gives a read timeout of 201,000 ms, against a 15 s connect timeout.
            readTimeout = 1000 * 200 + 1000
            headers.forEach { (key, value) ->
                setRequestProperty(key, value)
            }
        }
        return connection
    }

    private fun readResponseBody(
        connection: HttpURLConnection
    ): String {
        return try {
            val responseCode = connection.responseCode
            // A 2xx code reads the normal stream. Other codes read errorStream, which can be null,
            // so a fixed message stands in for it.
            val inputStream = if (responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream ?: "Error: No stream available".byteInputStream()
            }

            inputStream.bufferedReader().use { reader ->
                reader.readText()
            }
        } catch (e: Throwable) {
            // Read failures return a placeholder text instead of propagating, so execute still
            // stores a body string.
            logger.errorWithThrowable(e, ResponseBodyErrorMessage())
            "Error: Unable to read response body"
        }
    }
}
