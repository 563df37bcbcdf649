package ly.img.android.pesdk.backend.model.constant

import android.R
import android.os.Parcel
import android.os.Parcelable
import android.util.StateSet
import java.util.HashMap

/**
 * Represents valid Drawable States
 *
 * @see ColorStateList
 * @see StateListDrawable
 */
class DrawableState(vararg val states: Int) : Parcelable {

    /**
     * @suppress
     */
    constructor(array: Array<Int>) : this(*array.toIntArray())

    /**
     * Parcelable constructor
     */
    constructor(parcel: Parcel) : this(*parcel.createIntArray()!!)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The states are written as a single int array, which the Parcel constructor restores with
        // createIntArray.
        parcel.writeIntArray(states)
    }

    companion object DrawableStateCompanion {
        /**
         * Contains all attribute name's to possible values
         */
        @JvmField
        val stateMap = HashMap<String, Int>()

        /**
         * Find a matching DrawableState.
         *
         * @param state     the current DrawableState.
         * @param available Contains all available DrawableStates that can be matched.
         * @return the last matching DrawableState or null
         * @see StateSet
         */
        @JvmStatic
        fun findMatch(state: DrawableState, available: Array<DrawableState>): DrawableState? {
            return findMatchingState(state.states, available)
        }

        /**
         * Find a matching DrawableState.
         *
         * @param state     the current state values.
         * @param available Contains all available DrawableStates that can be matched.
         * @return the last matching DrawableState or null
         */
        fun findMatchingState(state: IntArray, available: Array<DrawableState>): DrawableState? {
            // The result stays null when available is empty or when no candidate matches.
            var match: DrawableState? = null
            for (candidate in available) {
                // A candidate matches when the state satisfies every entry of the candidate. An
                // empty candidate matches any state. Later matches overwrite earlier ones, so with
                // available = [[], [pressed]] and state [pressed] the result is [pressed].
                if (StateSet.stateSetMatches(candidate.states, state)) {
                    // Each entry of the candidate is looked up in the given state; the outcome is not used.
                    candidate.states.all { it in state }
                    match = candidate
                }
            }
            return match
        }

        /**
         * This init block runs after the stateMap initializer because they run in textual order.
         * It fills the map once with every android.R.attr field named state_*, for example
         * "state_pressed" mapped to its attribute id.
         */
        init {
            for (field in R.attr::class.java.fields) {
                val name = field.name
                if (name.startsWith("state_")) {
                    stateMap[name] = field.getInt(null)
                }
            }
        }

        /**
         * @suppress
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DrawableState> = object : Parcelable.Creator<DrawableState> {
            override fun createFromParcel(source: Parcel): DrawableState {
                return DrawableState(source)
            }

            override fun newArray(size: Int): Array<DrawableState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
