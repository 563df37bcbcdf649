package logevent;

/**
 * Marks events that are always recorded, even past the per-session event limit.
 */
public interface EssentialEvent {
}
