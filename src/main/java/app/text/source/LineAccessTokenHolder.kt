package app.text.source

import fusion.client.LineAccessTokenProvider

class LineAccessTokenHolder : LineAccessTokenProvider {
    private var text = ""

    /**
     * The token is the private text field, which nothing in this class reassigns.
     */
    override val lineAccessToken: String
        get() = text

}
