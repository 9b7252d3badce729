/*
 * Wraps one MediaPlayer for voice clips and keeps a SeekBar in step with it. A Timer ticks every
 * second from construction; while audio plays and the bar isn't pressed, it posts a message whose
 * handler moves the bar. stop() ends both the timer and the player, after which the instance can't
 * play again. release() stops a player and dismisses a popup in one call.
 */
package com.ixroria.chebangtong.client.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放语音(网址或本地文件), 播放中每秒更新进度条
 */
public class Player {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private Timer mTimer = new Timer();

	private Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (mediaPlayer == null) {
				return;
			}
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// Multiplying before dividing keeps the fraction in integer math: with a max of
				// 100, a position of 500 ms and a duration of 2000 ms, the bar gets 100*500/2000 =
				// 25.
				skbProgress.setProgress(skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration);
			}
		}
	};

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Reads the field once, since stop() can set it to null while this timer task
				// runs.
				MediaPlayer mp = mediaPlayer;
				if (mp != null && mp.isPlaying() && !Player.this.skbProgress.isPressed()) {
					handleProgress.sendEmptyMessage(0);
				}
			}
		}, 0, 1000);
	}

	public void playUrl(String url) {
		try {
			// reset() returns the player to idle so a new source can be set even after an earlier
			// clip. Any failure is only printed, not rethrown.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/** Stops a player, if there is one, and closes its popup, as a screen that is left does. */
	public static void release(Player player, PopupWindow pop) {
		if (player != null) {
			player.stop();
		}
		if (pop != null) {
			pop.dismiss();
		}
	}

	public void stop() {
		// After this, mediaPlayer is null, so play(), pause() and playUrl() must not be called
		// again.
		mTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
