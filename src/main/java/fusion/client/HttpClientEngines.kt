package fusion.client

import io.ktor.client.engine.cio.CIO
import zu.j_2
import zu.l_2

/**
 * Unchecked cast: erased generics mean a mismatch only surfaces later, at use.
 */
@Suppress("UNCHECKED_CAST")
val cioEngine: l_2<j_2>
    get() = CIO as l_2<j_2>
