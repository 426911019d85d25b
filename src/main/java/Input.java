/**
 * Key state for one frame. Keys pressed between frames are collected by press() and handed to the
 * frame by poll(); isPressed() then answers for the whole frame until clear() consumes them.
 * Masks: 1 up, 2 down, 4 left, 8 right, 16 key 0, 32 key 1, 64 key 3, 128 centre, 256 key 7,
 * 512 key 9, 1024 *, 2048 #, 4096 key 5, 8192 clear, 16384 left soft, 32768 right soft.
 */
public final class Input {

	private static int pending;
	private static int keys;

	/** Record a key mask pressed since the last frame. */
	public static synchronized void press(int mask) {
		pending |= mask;
	}

	/** Start a frame with the keys pressed since the last one. */
	public static synchronized void poll() {
		keys = pending;
		pending = 0;
	}

	/** True when any key of the mask was pressed for this frame. */
	public static boolean isPressed(int mask) {
		return (keys & mask) != 0;
	}

	/** Consume this frame's keys. */
	public static void clear() {
		keys = 0;
	}
}
