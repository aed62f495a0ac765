/*
 * A voice-input panel that runs speech recognition through a SpeechHelper and collects the
 * recognized text into an EditText. It then passes that text, together with the callback name
 * given to start(), to PluginTools.onAddText for the WebView. The helper and its recognizer are
 * created in the constructor, while the child views are only looked up in onFinishInflate, so
 * start() and the listeners depend on inflation being finished. The recognizer callbacks set the
 * recognizing flag and the level of the image's drawable, and onEnd resets both. Touching the text
 * field switches the panel from voice mode to typing mode.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.webview.utils.PluginTools;
import com.garnonia.mo.client.plugin.helper.SpeechHelper;
import com.pingan.core.im.log.PALog;
import com.tencent.smtt.sdk.WebView;

/**
 * 语音转文字输入法
 */
public class Voice2TextInputView extends FrameLayout {

    private static final String TAG = "SpeechHelper";

    private WebView webView;

    private TextView tipView;

    private EditText editView;

    private View doneView;

    private ImageView imageView;

    private View toolsContainer;

    private View contentContainer;

    private SpeechHelper helper;

    private Toast toast;

    private String jsCallback;

    private boolean recognizing;

    /**
     * The recognizer is created here, before any child view exists, so the init callback only logs
     * its code and touches no view.
     */
    public Voice2TextInputView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new SpeechHelper(context);
        helper.createRecognizer(initListener);
    }

    /**
     * 开始语音输入
     */
    public void start(WebView webView, String jsCallback) {
        // Listening starts before the UI is reset to voice mode. The recognizing flag stays false
        // until onBeginOfSpeech fires, so a tap on the content area before then starts listening
        // again instead of stopping it.
        helper.start(recognizerListener);
        this.jsCallback = jsCallback;
        this.webView = webView;
        UiUtilities.setVisibilitySafe(contentContainer, View.VISIBLE);
        UiUtilities.setVisibilitySafe(toolsContainer, View.VISIBLE);
        UiUtilities.setVisibilitySafe(doneView, View.GONE);
        tipView.setText(R.string.rec_voice_stop_tip);
        UiUtilities.setVisibilitySafe(tipView, View.VISIBLE);
        // Text from an earlier session is cleared, so each start begins with an empty field.
        editView.setText(null);
        UiUtilities.requestFocus(editView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PALog.i(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PALog.i(TAG, "onDetachedFromWindow");
        // When the view leaves the window, the helper is stopped, then cancelled, then destroyed
        // in that order. The helper is only ever assigned in the constructor.
        helper.stop();
        helper.cancel();
        helper.destroy();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        PALog.i(TAG, "onWindowVisibilityChanged:" + visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        PALog.i(TAG, "onVisibilityChanged:" + visibility);
        super.onVisibilityChanged(changedView, visibility);
        // Hiding this view or one of its ancestors stops listening and resets the tip and level
        // through onEnd. That reset needs tipView and imageView, which exist only after inflation.
        if (visibility != View.VISIBLE && helper != null) {
            helper.stop();
            onEnd();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tipView = (TextView) findViewById(R.id.voice_to_text_tip);

        editView = (EditText) findViewById(R.id.voice_to_text_edit);
        editView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first press while the done button is hidden switches to typing mode.
                // Later presses leave the panel as it is.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (doneView.getVisibility() != View.VISIBLE) {
                        helper.stop();
                        onEnd();
                        UiUtilities.setVisibilitySafe(doneView, View.VISIBLE);
                        UiUtilities.setVisibilitySafe(toolsContainer, View.GONE);
                        UiUtilities.setVisibilitySafe(contentContainer, View.GONE);
                        UiUtilities.setVisibilitySafe(tipView, View.GONE);
                    }
                }
                // Returning false lets the EditText still handle the touch itself, so it can place
                // the cursor and open the keyboard.
                return false;
            }
        });

        imageView = (ImageView) findViewById(R.id.voice_to_text_image);

        contentContainer = findViewById(R.id.voice_to_text_content);
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, Voice2TextInputView.class);

                // The content area toggles listening based on the recognizing flag.
                if (recognizing) {
                    helper.stop();
                    onEnd();
                } else {
                    helper.start(recognizerListener);
                    tipView.setText(R.string.rec_voice_stop_tip);
                }
            }
        });

        toolsContainer = findViewById(R.id.voice_to_text_tool);

        View clearView = findViewById(R.id.voice_to_text_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, Voice2TextInputView.class);
                editView.setText(null);
            }
        });

        View sendView = findViewById(R.id.voice_to_text_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, Voice2TextInputView.class);
                onAddText();
            }
        });

        doneView = findViewById(R.id.voice_to_text_done);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, Voice2TextInputView.class);
                onAddText();
                // Done differs from send only in that it also closes the soft keyboard.
                UiUtilities.hideInputMethod(getContext(), getWindowToken());
            }
        });
    }

    private void onAddText() {
        // Each newline becomes the four literal characters backslash, r, backslash, n, so the text
        // can go into the script without a raw line break. For example, "a" newline "b" is sent as
        // a\r\nb, six characters.
        String text = editView.getText().toString().replaceAll("\\n", "\\\\r\\\\n");
        PluginTools.onAddText(webView, text, jsCallback);
        editView.setText(null);
        // After sending, the field is cleared and the whole panel is hidden.
        UiUtilities.setVisibilitySafe(this, View.GONE);
    }

    private void showToast(String msg) {
        // One Toast is created lazily and reused, so a new error message replaces the shown text
        // rather than queueing another toast.
        if (toast == null) {
            toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    private void onEnd() {
        recognizing = false;
        tipView.setText(R.string.rec_voice_play_tip);
        setLevel(0);
    }

    private void setLevel(int level) {
        // The cast requires the image's drawable to be a LevelListDrawable. Level 0 is the idle
        // image, and levels from 1 up show speech activity.
        LevelListDrawable drawable = (LevelListDrawable) imageView.getDrawable();
        drawable.setLevel(level);
    }

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int v) {
            // Raising the level to at least 1 keeps 0 for the idle state. A volume of 0 gives
            // level 1, and a volume of 7 gives level 7.
            setLevel(Math.max(1, v));
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            final String text = helper.parseResult(results.getResultString());
            PALog.i(TAG, "onResult " + isLast + "," + text);
            // Each result is inserted at the end of the current selection, so partial results
            // build up at the cursor and any text the user typed is kept.
            editView.getText().insert(editView.getSelectionEnd(), text);

            UiUtilities.setVisibilitySafe(toolsContainer, View.VISIBLE);
            if (isLast) {// 语音输入完毕，获取完整数据
                // Recognition is stopped after the final result.
                helper.stop();
                onEnd();
            }
        }

        @Override
        public void onError(SpeechError error) {
            PALog.i(TAG, String.format("onError %s/%s", error.getErrorCode(),error.getErrorDescription()));
            Voice2TextInputView.this.showToast(error.getErrorDescription());
            onEnd();
        }

        @Override
        public void onEndOfSpeech() {
            PALog.i(TAG, "onEndOfSpeech ");
            onEnd();
        }

        @Override
        public void onBeginOfSpeech() {
            PALog.i(TAG, "onBeginOfSpeech ");
            recognizing = true;
            setLevel(1);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            PALog.i(TAG, "onEvent " + eventType);
        }
    };

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            PALog.i(TAG, "onInit " + code);
        }
    };
}
