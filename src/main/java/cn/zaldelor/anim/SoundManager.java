/*
 * Process-wide singleton holding five music track slots and a map of sound effects keyed by file
 * name. The playing flag gates playback: enable sets it and starts track 0, and pauseAll clears it
 * and pauses every track. restartTrack and playSound do nothing while it is false. Files are read
 * from the internal data/ folder, and loading a track into a filled slot disposes the old one
 * first.
 */
package cn.zaldelor.anim;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;
import lib.collection.SimpleMap;

import java.util.Collection;
import java.util.Iterator;

public final class SoundManager {
	private SimpleMap sounds;
	/**
	 * Fixed at five slots; slot 0 is the one that enable starts on its own.
	 */
	private com.badlogic.gdx.audio.Music[] tracks;
	private boolean playing;

	private static final SoundManager instance = new SoundManager();

	private SoundManager() {
		sounds = new SimpleMap();
		tracks = new com.badlogic.gdx.audio.Music[5];
	}

	public static SoundManager getInstance() {
		return instance;
	}

	public final void stopTrack(int index) {
		// Pausing rather than stopping lets a later play resume from the same position.
		if (index < tracks.length && tracks[index] != null) {
			tracks[index].pause();
		}
	}

	public final void restartTrack(int index) {
		if (playing && index < tracks.length && //
				tracks[index] != null) {
			tracks[index].setLooping(true);
			tracks[index].setVolume(1f);
			tracks[index].play();
		}
	}

	public final boolean isPlaying() {
		return playing;
	}

	public final void enable() {
		this.playing = true;
		if (tracks[0] != null) {
			// Track 0 is only set up and started when it is not already playing, so a second
			// enable leaves it running as it is.
			if (!tracks[0].isPlaying()) {
				tracks[0].setLooping(true);
				tracks[0].setVolume(1f);
				tracks[0].play();
			}
		}
	}

	public final void loadTrack(int index, String fileName) {
		if (index < tracks.length) {
			if (tracks[index] != null) {
				// The old track is disposed before its slot is replaced, so its native audio
				// resources are released.
				tracks[index].dispose();
			}

			tracks[index] = com.badlogic.gdx.Gdx.audio.newMusic(com.badlogic.gdx.Gdx.files.internal("data/"
					+ fileName));
		}
	}

	public final void playSound(String fileName) {
		if (!playing || sounds == null)
			return;

		com.badlogic.gdx.audio.Sound sound = (com.badlogic.gdx.audio.Sound) sounds.get(fileName);
		if (sound != null) {
			sound.play();
		}
	}

	/**
	 * Runs even when paused. Sounds are disposed but stay in the map, so playSound after this
	 * and after enable would use disposed sounds.
	 */
	public final void disposeAll() {
		playing = false;

		for (com.badlogic.gdx.audio.Music music : tracks) {
			if (music != null) {
				music.stop();
				music.dispose();
			}
		}

		Collection<com.badlogic.gdx.audio.Sound> vals = (Collection<com.badlogic.gdx.audio.Sound>) sounds.values();
		Iterator<com.badlogic.gdx.audio.Sound> it = vals.iterator();
		while (it.hasNext()) {
			com.badlogic.gdx.audio.Sound sound = it.next();
			sound.dispose();
		}
	}

	public final void pauseAll() {
		// Returns early when already paused, so a repeated call does nothing.
		if (!playing)
			return;

		playing = false;

		for (com.badlogic.gdx.audio.Music music : tracks) {
			if (music != null) {
				music.pause();
			}
		}
	}

	public final void loadSounds(ConfigElement soundFiles) {
		if (soundFiles == null || soundFiles.size() <= 0)
			return;

		for (int i = 1; i <= soundFiles.size(); i++) {
			// Entries are read from index 1 through size, as in a Lua list. Each file has its own
			// try, so one file that fails to load is skipped and the rest still load.
			try {
				String fileName = DataUtils.asString(soundFiles
						.get(i));

				com.badlogic.gdx.audio.Sound sound = com.badlogic.gdx.Gdx.audio.newSound(com.badlogic.gdx.Gdx.files.internal("data/"
						+ fileName));
				sounds.put(fileName, sound);
			} catch (Exception e) {
			}
		}
	}
}
