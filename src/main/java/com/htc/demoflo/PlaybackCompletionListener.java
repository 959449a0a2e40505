/*
 * Handles the end of a video in the demo activity. It reloads settings; if the schedule is enabled
 * and in its RED state, it releases the player and sends the task to the back. Otherwise it
 * releases the player and tells the installer package which video ended. It then marks playback
 * stopped and counts a cool-down step. Finally it either keeps the web-view menu up longer or
 * plays the next video.
 */
package com.htc.demoflo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.htc.demoflo.schedule.ScheduleService;
import com.htc.demoflo.util.LogUtils;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	final DemoFLOEx activity;

	PlaybackCompletionListener(final DemoFLOEx demoActivity) {
		super();
		this.activity = demoActivity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) { // video ended
		LogUtils.info("DemoFLOEx", "[OnCompletionListener]");
		DemoFLOEx.loadSettings();
		ScheduleService.ScheduleState scheduleState = DemoFLOEx.mPreference.getScheduleFlag();
		// While the schedule is on and its state is RED, playback stops and the task goes to
		// the back instead of looping.
		if (DemoFLOEx.sScheduleEnable && ScheduleService.ScheduleState.RED.equals(scheduleState)) {
			LogUtils.info("DemoFLOEx", "[OnCompletionListener] stopPlayback");
			activity.vex.releasePlayer();
			activity.moveTaskToBack(true);
		} else {
			activity.vex.releasePlayer();
			Intent i = new Intent("com.fema.endvideo");
			i.setPackage("com.htc.demoflopackageinstaller");
			String videoName = null;
			try {
				// Example: a path ending in /demo.mp4 gives demo.mp4. A parse failure is only
				// printed, and the intent is still sent without the extra.
				videoName = Uri.parse(activity.videoPath).getLastPathSegment();
				i.putExtra("VIDEONAME", videoName); // for DFPI
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.startService(i);
			LogUtils.info("DemoFLOEx",
					"[OnCompletionListener] start service \"com.fema.endvideo\" with videoName = "
							+ videoName + " for DFPI");
			DemoFLOEx.mbPlaying = false;

			activity.vex.releasePlayer();

			activity.incrementCoolDown();
			if (DemoFLOEx.sCoolDownCount == 1) {
				DemoFLOEx.clearAppProcess(activity);
			}
			if (activity.isTimeToCoolDown()) {
				activity.mWebViewMediaController.extendMenuShowTime();
			} else {
				activity.goPlayVideo();
			}
		}
	}
}
