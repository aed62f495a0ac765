// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.SpeechUnderstanderListener): semantic
// understanding callbacks (the app only passes a listener through).
package com.iflytek.cloud;

public interface SpeechUnderstanderListener {
}
