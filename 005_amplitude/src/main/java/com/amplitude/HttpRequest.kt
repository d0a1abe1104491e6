/*
 * Performs one HTTP call with HttpURLConnection. execute builds the URL with encoded query
 * parameters, configures the connection, and writes the body if it is non-empty. It then reads the
 * status code and the response text into a SimpleUrlResponse. Failures are logged instead of
 * thrown, and the connection is disconnected in every case, so callers always get a response
 * object that may keep its default values.
 */
package com.amplitude

import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal class HttpRequest(
    private val method: String,
    private val url: String,
    private val body: String?,
    private val headers: Map<String, String>,
    private val queryParams: List<KeyValue>,
    private val logger: LoggerWrapper,
) {
    fun execute(): SimpleUrlResponse {
        var urlConnection: HttpURLConnection? = null
        val response = SimpleUrlResponse()
        try {
            urlConnection = openConnection(url, headers, queryParams)
            val bytes = body?.toByteArray() ?: byteArrayOf()
            if (bytes.isNotEmpty()) {
                urlConnection.outputStream.use { outputStream ->
                    outputStream.write(bytes)
                    outputStream.flush()
                }
            }
            response.retryCount = bytes.size

            response.code = urlConnection.responseCode
            response.body = readResponseBody(urlConnection)
        } catch (ex: Throwable) {
            logger.errorWithThrowable(ex, ConnectionErrorLog(ex))
        } finally {
            urlConnection?.disconnect()
        }
        return response
    }

    private fun openConnection(
        url: String,
        headers: Map<String, String>,
        queryParams: List<KeyValue>,
    ): HttpURLConnection {
        val urlBuilder = StringBuilder(url)
        // The first pair starts the query with ? and later pairs join with &. Names and values are
        // form-encoded as UTF-8, so the params a=1 and q=x y give url?a=1&q=x+y.
        queryParams.forEachIndexed { index, kv ->
            val prefix = if (index == 0) "?" else "&"
            val key = URLEncoder.encode(kv.name, Charsets.UTF_8.name())
            val value = URLEncoder.encode(kv.value, Charsets.UTF_8.name())
            urlBuilder.append("$prefix$key=$value")
        }
        val url = URL(urlBuilder.toString())
        val connection = url.openConnection() as HttpURLConnection
        connection.apply {
            requestMethod = this@HttpRequest.method
            // Output is enabled for every method except GET, so that execute can write a body
            // stream.
            doOutput = this@HttpRequest.method != "GET"
            doInput = true
            connectTimeout = 15000
            readTimeout = 201000
            headers.forEach { (key, value) ->
                connection.setRequestProperty(key, value)
            }
        }
        return connection
    }

    private fun readResponseBody(connection: HttpURLConnection): String =
        try {
            val inputStream =
                if (connection.responseCode in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream ?: ByteArrayInputStream("Error: No stream available".toByteArray())
                }

            inputStream.bufferedReader().use { it.readText() }
        } catch (ex: Throwable) {
            logger.errorWithThrowable(ex, ResponseBodyErrorLog())
            "Error: Unable to read response body"
        }
}
