package hashing;

/**
 * Bus event: the Bluetooth permission was granted.
 */
public final class PermissionGrantedEvent {
}
