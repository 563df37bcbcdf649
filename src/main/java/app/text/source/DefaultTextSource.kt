package app.text.source

import fusion.client.Labeled

class DefaultTextSource : Labeled {
    private var text = ""

    /**
     * The label is the private text field, which nothing in this class reassigns.
     */
    override val label: String
        get() = text

}
