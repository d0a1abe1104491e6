/*
 * Sends one HTTP request through HttpURLConnection and collects the outcome into an
 * HttpResponseHandle. send opens the connection via openConnection, which appends encoded query
 * parameters and sets the timeouts and headers. It then writes the body if there is one, and reads
 * the status and body through readBody. Failures are logged rather than thrown, and the connection
 * is disconnected in the finally block.
 */
package com.amplitude

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@Suppress("TooGenericExceptionCaught")
internal class HttpRequest(
    private val method: String?,
    private val url: String,
    private val body: String?,
    private val headers: Map<String, String>,
    private val queryParams: List<QueryParam>,
    private val logger: SessionReplayLogger,
) {
    @Suppress("NestedBlockDepth")
    fun send(): HttpResponseHandle {
        val responseBuilder = HttpResponseHandle(null, 3)
        var connection: HttpURLConnection? = null
        try {
            connection = openConnection(url, headers, queryParams)
            val requestBody = body?.toByteArray(Charsets.UTF_8) ?: byteArrayOf()
            // An empty or null body skips opening the output stream, so nothing is written for
            // such requests.
            if (requestBody.isNotEmpty()) {
                connection.outputStream.use { outputStream ->
                    outputStream.write(requestBody)
                    outputStream.flush()
                }
            }
            // bytesSent counts UTF-8 bytes, not characters.
            responseBuilder.bytesSent = requestBody.size
            responseBuilder.code = connection.responseCode
            responseBuilder.body = connection.readBody()
            return responseBuilder
        } catch (error: Throwable) {
            // Any Throwable, including errors, is logged here. The handle is still returned with
            // whatever fields were set before the failure.
            logger.errorWithStack(error, ConnectionErrorMessage(error))
        } finally {
            // Runs on both success and failure, after the body has already been read.
            connection?.disconnect()
        }
        return responseBuilder
    }

    private fun openConnection(
        url: String,
        headers: Map<String, String>,
        queryParams: List<QueryParam>,
    ): HttpURLConnection {
        val fullUrl = buildString {
            append(url)
            // The first parameter gets a ? prefix and the rest get &. For url U and params (a, 1),
            // (b, "c d"), the result is U?a=1&b=c+d.
            queryParams.forEachIndexed { index, queryParam ->
                if (index == 0) {
                    append("?")
                } else {
                    append("&")
                }
                val encodedKey = URLEncoder.encode(queryParam.first, Charsets.UTF_8.name())
                val encodedValue = URLEncoder.encode(queryParam.second, Charsets.UTF_8.name())
                append("$encodedKey=$encodedValue")
            }
        }
        val connection = URL(fullUrl).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Output is enabled for every method other than GET, because writing a body requires it.
        connection.doOutput = method != "GET"
        connection.doInput = true
        // Timeouts are in milliseconds: 15 seconds to connect and 201 seconds to read.
        connection.connectTimeout = 15_000
        connection.readTimeout = 201_000
        headers.forEach { (key, value) ->
            connection.setRequestProperty(key, value)
        }
        return connection
    }

    private fun HttpURLConnection.readBody(): String {
        return try {
            val stream =
                if (responseCode in 200..299) {
                    inputStream
                } else {
                    errorStream ?: ByteArrayInputStream("Error: No stream available".toByteArray(Charsets.UTF_8))
                }
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { reader ->
                reader.readText()
            }
        } catch (error: Throwable) {
            // A read failure is logged and replaced by a placeholder string, so send still gets a
            // body.
            logger.errorWithStack(error, ResponseBodyErrorMessage())
            "Error: Unable to read response body"
        }
    }
}
