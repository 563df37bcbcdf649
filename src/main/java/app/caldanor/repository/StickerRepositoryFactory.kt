/*
 * Builds the sticker repository by handing the dispatcher, service, HTTP client and JSON parser
 * straight to DecoStickerRepositoryImpl, so callers see only the DecoStickerRepository type.
 */
package app.caldanor.repository

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

object StickerRepositoryFactory {
    fun create(
        ioDispatcher: CoroutineDispatcher,
        caldaNorService: SuspendableCaldaNorService,
        okHttpClient: OkHttpClient,
        json: Json,
    ): DecoStickerRepository {
        return DecoStickerRepositoryImpl(
            ioDispatcher = ioDispatcher,
            caldaNorService = caldaNorService,
            okHttpClient = okHttpClient,
            json = json,
        )
    }
}
