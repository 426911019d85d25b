import javax.microedition.lcdui.Graphics;

/**
 * A set of animations, despite its name. Frames are sprite groups of ud.bin: animation a of the
 * track at group g draws frame f from group (g, a, f), and its mirror image from (g, a, n + f),
 * where n is the track's frame count. A state is {frame, finished}: 1 once the animation has
 * played through.
 */
public final class SoundTrack {

	private final int group;
	private final int frames;

	public SoundTrack(int group, int frames) {
		this.group = group;
		this.frames = frames;
	}

	public void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip) {
		GameMenuScreen.drawSprites(g, (group << 16) | (anim << 8) | (flip ? frames + frame : frame), x, y);
	}

	/** Draw the state's frame and step it on. */
	public void drawAnim(Graphics g, int anim, short[] state, int x, int y, boolean flip) {
		drawFrame(g, anim, state[0], x, y, flip);
		advance((short)anim, state);
	}

	public boolean isFinished(int anim, short[] state) {
		return state[1] != 0;
	}

	/** Step to the next frame, back to the first after the last. */
	public void advance(short anim, short[] state) {
		if (++state[0] >= frames) {
			state[0] = 0;
			state[1] = 1;
		}
	}
}
