/*
 * Runtime exception that carries an OkHttp Response as errorResponse.
 */
package app.caldanor.repository

import okhttp3.Response

internal class StickerUsageHttpException(val errorResponse: Response) : RuntimeException()
