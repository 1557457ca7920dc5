/*
 * Builds Volley requests from a method string, a URL, text parameters and optional file paths, and
 * hands them to the app's shared request queue. Each request carries the caller's tag id, so one
 * listener can tell which call a body or an error belongs to. Without files, Volley form-encodes
 * the text parameters. With files, getBody writes a multipart body using a boundary fixed when the
 * request is created. Success bodies are decoded with the response charset. Error bodies that look
 * like a JSON object pass through unchanged; anything else is wrapped in a result/status/msg
 * object.
 */
package com.garlaren.acquisition.async

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.garlaren.acquisition.AppController
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.Utils
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLConnection

/**
 * Sends the presenters' requests through AppController's Volley queue. Volley answers on the main
 * thread: onRequestCompletion with the body, or onRequestCompletionError with a JSON error body.
 */
class AsyncInteractor {

    /**
     * Passes null files, so the request uses Volley's form encoding; any method other than
     * AppConstants.methodGet is sent as POST.
     */
    fun validateCredentialsAsync(listener: OnRequestListener, method: String, tagId: Int, url: String,
                                 params: Map<String, String?>? = null) {
        AppController.getInstance()!!.addToRequestQueue(ApiRequest(listener, method, tagId, url, params, null))
    }

    /**
     * A null files map becomes an empty one, so the request still goes out as multipart, with text
     * parts only.
     */
    fun validateCredentialsMultipartAsync(listener: OnRequestListener, method: String, tagId: Int, url: String,
                                          params: Map<String, String?>?, files: Map<String, String>?) {
        AppController.getInstance()!!.addToRequestQueue(ApiRequest(listener, method, tagId, url, params, files ?: HashMap()))
    }

    /**
     * A form request, or a multipart one when files is non-null: each file path goes as a file part
     * under its key (paths that name no file are left out). Null text values are left out.
     */
    private class ApiRequest(private val listener: OnRequestListener, method: String, private val tagId: Int, url: String,
                             private val params: Map<String, String?>?, private val files: Map<String, String>?) :
        Request<String>(if (method == AppConstants.methodGet) Request.Method.GET else Request.Method.POST, url, null) {

        /**
         * Computed once per request, so the Content-Type header and the body framing use the same
         * value.
         */
        private val boundary = "----AcquisitionBoundary" + System.currentTimeMillis()
        /**
         * Read from shared preferences once, when the request is built, with empty as the default;
         * a token saved after that is not seen by this request.
         */
        private val token = ACU.MySP.getSPString(AppController.getInstance(), ACU.USER_TOKEN, "")

        init {
            // Volley stores no response for this request.
            setShouldCache(false)
        }

        /**
         * Sent on GET and POST alike; each !! throws if Utils returns null for that value.
         */
        override fun getHeaders(): MutableMap<String, String> =
            hashMapOf("Authorization" to Utils.getAUTH()!!, "app_key" to Utils.getAPP_KEY()!!, "user_token" to token)

        /**
         * Drops null values, because Volley's form encoding takes non-null strings; e.g. {a=1,
         * b=null} sends only a=1. Volley builds a body only for POST, so on GET these params go
         * nowhere.
         */
        override fun getParams(): MutableMap<String, String> {
            val map = HashMap<String, String>()
            params?.forEach { (k, v) -> if (v != null) map[k] = v }
            return map
        }

        /**
         * With files, the header names the same boundary that getBody writes between parts.
         */
        override fun getBodyContentType(): String =
            if (files == null) super.getBodyContentType() else "multipart/form-data; boundary=$boundary"

        override fun getBody(): ByteArray? {
            // With null files, Volley builds the form body from getParams.
            if (files == null) return super.getBody()
            val out = ByteArrayOutputStream()
            // Each text part is a delimiter line, a disposition naming the key, a blank line, the
            // value and a CRLF.
            getParams().forEach { (k, v) ->
                out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray())
            }
            files.forEach { (k, path) ->
                val file = File(path)
                // Missing paths and directories are skipped without error.
                if (file.isFile) {
                    // Guessed from the file name's extension; an unknown extension falls back to
                    // octet-stream.
                    val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                    out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"; filename=\"${file.name}\"\r\n" +
                            "Content-Type: $type\r\n\r\n").toByteArray())
                    // The whole file is read into memory, so the full body is held in memory at
                    // once.
                    out.write(file.readBytes())
                    out.write("\r\n".toByteArray())
                }
            }
            // The closing delimiter, with its trailing two dashes, is written even when no part
            // was added.
            out.write("--$boundary--\r\n".toByteArray())
            return out.toByteArray()
        }

        /**
         * Uses the charset from the Content-Type header, or UTF-8 when none is given.
         */
        override fun parseNetworkResponse(response: NetworkResponse): Response<String> =
            Response.success(String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))),
                HttpHeaderParser.parseCacheHeaders(response))

        override fun deliverResponse(response: String) {
            listener.onRequestCompletion(tagId, response)
        }

        override fun deliverError(error: VolleyError) {
            // With no network response, as on a timeout or no connection, body is null.
            val body = error.networkResponse?.data?.let { String(it, Charsets.UTF_8) }
            // A body starting with { after trimming passes through as is. Anything else, e.g. an
            // HTML page, becomes {"result":{"status":"error","msg":...}}. The msg is that body, or
            // the error's message when the body is blank.
            val json = if (body != null && body.trim().startsWith("{")) body
            else JSONObject().put("result", JSONObject().put("status", "error")
                .put("msg", if (body.isNullOrBlank()) error.message ?: error.toString() else body)).toString()
            listener.onRequestCompletionError(tagId, json)
        }
    }
}
