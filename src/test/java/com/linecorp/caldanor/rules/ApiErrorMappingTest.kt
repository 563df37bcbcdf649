/*
 * Checks how ApiException turns HTTP responses, HttpExceptions and I/O failures into error kinds,
 * and how it reads error bodies. A Retrofit instance is built with the converter factory and JSON
 * set-up from NetworkModule, so body parsing goes through the same converter the app uses. The
 * response helper builds an error Response for a fixed URL with a given status, message and body.
 */
package com.linecorp.caldanor.rules

import app.di.NetworkModule
import app.network.ApiException
import app.network.ApiException.ErrorKind
import app.network.isValidationError
import app.network.toErrorResponse
import com.linecorp.caldanor.network.response.ErrorResponse
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/** HTTP status -> error kind, and reading the error body with the app's own JSON set-up. */
@RunWith(RobolectricTestRunner::class)
class ApiErrorMappingTest {
    private val network = NetworkModule()
    /**
     * No request is made through this instance; it only supplies converters for the error bodies.
     */
    private val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/")
        .addConverterFactory(network.provideConverterFactory(network.provideJson())).build()
    private val url = "http://127.0.0.1/api/v1/sticker_packages/7"

    /**
     * Defaults to message "Msg" and body "{}". The raw response carries the fixed URL, which the
     * tests expect back as e.url.
     */
    private fun response(code: Int, message: String = "Msg", body: String = "{}"): Response<Any> = Response.error(
        body.toResponseBody("application/json".toMediaType()),
        okhttp3.Response.Builder().code(code).message(message).protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url(url).build()).build(),
    )

    @Test
    fun statusCodesMapToKinds() {
        // 401 and 403 both map to UNAUTHENTICATED and 304 to DATA_NOT_MODIFIED. Statuses without a
        // kind of their own, such as 404, 409, 500 and 503, map to HTTP.
        mapOf(
            401 to ErrorKind.UNAUTHENTICATED, 403 to ErrorKind.UNAUTHENTICATED, 422 to ErrorKind.VALIDATION,
            400 to ErrorKind.BAD_REQUEST, 304 to ErrorKind.DATA_NOT_MODIFIED, 404 to ErrorKind.HTTP,
            409 to ErrorKind.HTTP, 500 to ErrorKind.HTTP, 503 to ErrorKind.HTTP,
        ).forEach { (code, kind) ->
            val resp = response(code, "Status $code")
            val e = ApiException.fromResponse(resp, retrofit)
            assertEquals("$code", kind, e.kind)
            // The message joins the status code and the response message with a space: 422 with
            // "Status 422" gives "422 Status 422".
            assertEquals("$code Status $code", e.message)
            assertEquals(url, e.url)
            assertSame(resp, e.response)
            // Wrapping the same response in an HttpException must give the same kind.
            assertEquals("$code", kind, ApiException.fromHttpException(HttpException(resp), retrofit).kind)
            // Only 422 counts as a validation error, and a plain IOException never does.
            assertEquals("$code", code == 422, e.isValidationError())
        }
        assertFalse(IOException("x").isValidationError())
        val offline = ApiException.createNetwork(IOException("offline"), retrofit)
        assertEquals(ErrorKind.NETWORK, offline.kind)
        // A network error takes its message from the cause.
        assertEquals("offline", offline.message)
    }

    @Test
    fun errorBodyIsParsedOrGivesNull() {
        val body = """{"message":"invalid","extra":1,"errors":[{"resource":"sticker_meta","field":"title",
            "code":"bad_word","message":"title contains a word","meta_field":"en"}]}"""
        // The unknown key extra does not stop parsing, and meta_field is read into metaField.
        val parsed = ApiException.fromResponse(response(422, body = body), retrofit).toErrorResponse()!!
        assertEquals("invalid", parsed.message)
        assertEquals(1, parsed.errors.size)
        with(parsed.errors[0]) {
            assertEquals("title", field); assertEquals("bad_word", code); assertEquals("en", metaField)
        }
        // A body without an errors key parses to an empty errors list, not null.
        assertEquals(emptyList<Any>(), ApiException.fromResponse(response(400, body = """{"message":"m"}"""), retrofit)
            .toErrorResponse()!!.errors)

        // not JSON, no converter for the type, no response, no retrofit: all null
        assertNull(ApiException.fromResponse(response(422, body = "<html>"), retrofit).toErrorResponse())
        // No converter exists for StringBuilder, so null comes back even for a valid body.
        assertNull(ApiException.fromResponse(response(422, body = body), retrofit).parseErrorBody(StringBuilder::class.java))
        assertNull(ApiException.createNetwork(IOException("offline"), retrofit).parseErrorBody(ErrorResponse::class.java))
        // An exception made only from a URL and a response has no retrofit to parse with.
        assertNull(ApiException.createUnauthenticated(url, response(401, body = body)).toErrorResponse())
    }
}
