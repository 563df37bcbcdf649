package analytics3;

/**
 * Something the tracker is told about besides logged events.
 */
interface TrackerEvent {
}
