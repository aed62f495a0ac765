/*
 * Groups the pieces of one recording with two independent flags, one marking the recording
 * finished and one marking its task failed; the flags and the list are set separately and nothing
 * here keeps them consistent.
 */
package com.pingan.paimkit.module.chat.bean.message.audio;

import java.util.List;

public class RecordAudioInfo {

	private boolean isFinish;
	private boolean isTaskFailed;
	private List<BurstRecordAudio> recordAudios;
	public boolean isFinish() {
		return isFinish;
	}
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	public List<BurstRecordAudio> getRecordAudios() {
		return recordAudios;
	}
	public void setRecordAudios(List<BurstRecordAudio> recordAudios) {
		this.recordAudios = recordAudios;
	}
	public boolean isTaskFailed() {
		return isTaskFailed;
	}
	public void setTaskFailed(boolean isTaskFailed) {
		this.isTaskFailed = isTaskFailed;
	}
}
