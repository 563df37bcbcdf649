/*
 * Base for screenless events, fixing BaseEvent's name to "no_screen".
 */
package analytics2

public abstract class NoScreenEvent : BaseEvent(name = "no_screen")
