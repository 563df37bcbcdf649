package logevent;

/**
 * NORMAL events wait for the next regular delivery; HIGH events ask for delivery at once.
 */
public enum EventPriority {
    NORMAL,
    HIGH
}
