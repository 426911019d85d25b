import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The sound setting and the music. The setting is kept in the record store "ssrs"; the music
 * track t is the resource m<t>.wav, played in a loop while sound is on.
 */
public final class Settings {

	public static boolean enabled = true;
	private static javax.microedition.media.Player music;
	private static int track = -1;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void enable() {
		enabled = true;
		saveSetting();
	}

	public static void disable() {
		enabled = false;
		stopMusic();
		saveSetting();
	}

	/** Read the setting written by saveSetting; sound stays on when none was saved. */
	public static void loadSetting() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ssrs", false);
			enabled = rs.getRecord(1)[0] != 0;
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static void saveSetting() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ssrs", true);
			byte[] data = {(byte)(enabled ? 1 : 0)};
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, 1);
			} else {
				rs.setRecord(1, data, 0, 1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Start a music track; it plays only while sound is on. */
	public static void play(int t) {
		stopMusic();
		track = t;
		resume();
	}

	/** Stop the music; resume() starts the same track again. */
	public static void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	/** Start the last track again if sound is on and it is not playing. */
	public static void resume() {
		if (!enabled || track < 0 || music != null) return;
		try {
			music = Manager.createPlayer(GameCore.openStream("m" + track + ".wav"), "audio/x-wav");
			music.setLoopCount(-1);
			music.start();
		} catch (Exception e) {
			music = null;
		}
	}
}
