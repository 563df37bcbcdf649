package app.settings.navigation

/** A key used to store values into a savedStateHandle representing the result of a navigation. */
class ResultKey<T>(val id: String)
