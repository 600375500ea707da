/*
 * Stand-in for the MP3 voice recorder com.buihha.audiorecorder.Mp3Recorder, which cannot be had
 * (and the microphone is a device). startRecording() names the recording (talkSoundName =
 * "<time>u<patientId>.mp3") and reports a silent level (0.0) to the handler as what 1010;
 * stopRecording() writes, at MyConstants.FILE_DIR + talkSoundName (the path the app sends), an MP3 of silence as long as
 * the recording lasted (MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, at least one frame),
 * so the send path has a real file.
 */
package com.buihha.audiorecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.os.Handler;
import android.os.Message;

import com.fenmefen.common.utils.MyConstants;

public class Mp3Recorder {

	/** What of the volume message sent to the handler; obj is a Double. */
	public static final int MSG_VOLUME = 1010;

	/** File name of the last recording, in MyConstants.FILE_DIR. */
	public static String talkSoundName;

	/** Frame header: sync, MPEG-1 Layer III no CRC, 128 kbit/s, 44.1 kHz, no padding, mono. */
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0 };
	/** 144 * 128000 / 44100 bytes per frame. */
	private static final int FRAME_LENGTH = 417;
	/** 1152 samples at 44.1 kHz. */
	private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

	private String patientId;
	private Handler handler;
	private boolean recording = false;
	private long startTime;

	public Mp3Recorder(String patientId, Handler handler) {
		this.patientId = patientId;
		this.handler = handler;
	}

	public void startRecording() throws IOException {
		if (recording) {
			return;
		}
		talkSoundName = System.currentTimeMillis() + "u" + patientId + ".mp3";
		File dir = new File(MyConstants.FILE_DIR + talkSoundName).getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		startTime = System.currentTimeMillis();
		recording = true;
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_VOLUME, Double.valueOf(0.0));
			handler.sendMessage(msg);
		}
	}

	public void stopRecording() throws IOException {
		if (!recording) {
			return;
		}
		recording = false;
		long millis = System.currentTimeMillis() - startTime;
		int frames = Math.max(1, (int) (millis / FRAME_MILLIS));
		byte[] frame = new byte[FRAME_LENGTH];
		System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
		// The library's recorder writes encoded microphone sound to its file while recording runs.
		// Here the file is first written at stop, and it holds only silence.
		FileOutputStream out = new FileOutputStream(MyConstants.FILE_DIR + talkSoundName);
		try {
			for (int i = 0; i < frames; i++) {
				out.write(frame);
			}
		} finally {
			out.close();
		}
	}
}
