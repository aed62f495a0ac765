/*
 * Builds the chat screen's bottom input bar and switches it between several modes. The modes are a
 * text box, a hold-to-talk voice button, a voice-to-text editor, a long-voice panel, a shared
 * panel that holds either the function menu or the expression picker, an optional public-account
 * menu and a reply preview. Each child view reports to an internal adapter, which changes the
 * visibility here and then forwards to the single outer Callback given to setCallback. The panel
 * flag, the emoji insertion index and the input type are shared state kept in fields. The public
 * menu and the reply preview are inflated lazily from ViewStubs on first use. setCallback should
 * be called before the user can interact, and setChatType should be called before build.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.ComUIUtiles;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;

/**
 * 聊天底部的view，包含3块内容（表情3块view）：
 * 输入内容容器textInputContainer;
 * 输入语音容器voiceInputContainer;
 * 功能菜单container。
 * 外层为一个RelativeLayout:
 * 左侧：语音按钮（弹出语音录制view——voiceInputContainer）
 * 中间：输入容器（输入文本——textInputContainer）
 * 右侧：更多按钮（弹出功能菜单——functionContainer）
 * 共用部分：功能bottomContainer
 * 1.更多按钮（弹出bottomContainer container---显示功能菜单和表情）
 * 2.发送按钮。
 */
@Instrumented
public class ChatBottomView extends LinearLayout implements View.OnClickListener{
    /**
     * Delay in milliseconds before a panel appears when hiding the soft keyboard reported it as
     * visible, so the keyboard can close first. When no keyboard was showing, the delay is 0.
     */
    public static final int IMPUT_METHOD_DELAY_MILLIS = 200;
    private TextView replyContent;
    private TextView replyName;
    private ImageView replyIcon;
    /**
     * Set to true by the expression and "more" button adapters and set back to false by
     * hideFunctionMode, the menu-switching methods and hideFunctionContainer. Outside code reads
     * it through isFunctionContainerShow().
     */
    private boolean isFunctionContainerShow;
    private ImageView replayClose;
    private Callback callback;
    private View topDivideView;
    private ViewGroup functionContainer;
    private ViewGroup chatInputContainer;
    /**
     * Values stored in inputType: change2TextMode stores this one and change2VoiceMode stores
     * CHAT_INPUT_STYLE_VOICE.
     */
    public static final int CHAT_INPUT_STYLE_TEXT = 0;
    public static final int CHAT_INPUT_STYLE_VOICE = 1;
    private ChatBottomTextInputView textInputContainer;
    private ChatBottomVoiceInputView voiceInputContainer;
    private ChatVoiceToTxtView voiceToTxtView;
    private LongVoicePanel longVoicePanel;
    private RelativeLayout replyLayout;
    private LinearLayout chat_layout_penetrate;//禁言提示
    /**
     * 附加container，包含了功能菜单
     */
    private ChatFunctionMenuView functionMenuView;
    private ChatExpressionView expressionContainer;
    private int inputType;
    private Context context;
    /**
     * Cursor position in the text box, captured when the expression panel opens. It is -1 when the
     * panel is closed or after a message is sent.
     */
    private int emojiInsertIndex = -1;
    private String chatType;
    private View publicMenuShowButton;
    private View publicMenuHiddenButton;
    private ViewGroup publicMenuContainer;
    private ViewGroup publicMenuItemsContainer;
    private View publicMenuline;//公众号中 聊天列表底部分割线
    /**
     * Inflation constructor; all child lookups happen in init, so the child views exist once the
     * constructor returns.
     */
    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public void setChatType(String type) {
        this.chatType = type;
    }
    public void setEmojiInsertIndex(int index) {
        this.emojiInsertIndex = index;
    }
    public int getEmojiInsertIndex() {
        return emojiInsertIndex;
    }
    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public ViewGroup getFunctionContainer() {
        return functionContainer;
    }

    /**
     * Replaces only the reference used by the visibility toggles and the back-key handling. The
     * menu and expression child views are not looked up again.
     */
    public void setFunctionContainer(ViewGroup functionContainer) {
        this.functionContainer = functionContainer;
    }

    /**
     * Must run only after the public menu stub has been inflated. Before that these ids are not in
     * the hierarchy, and setOnClickListener on a null result would throw.
     */
    private void initPublicMenu() {
        publicMenuShowButton = findViewById(R.id.chat_public_menu_show_btn);
        publicMenuShowButton.setOnClickListener(this);
        publicMenuHiddenButton = findViewById(R.id.chat_public_menu_hidden_btn);
        publicMenuHiddenButton.setOnClickListener(this);
        publicMenuContainer = (ViewGroup) findViewById(R.id.chat_public_menu_container);
        publicMenuItemsContainer = (ViewGroup) findViewById(R.id.chat_public_menu_items);
        publicMenuline = findViewById(R.id.chat_public_menu_splid);
    }

    /**
     * A null publicMenuContainer marks the stub as not yet inflated. The stub is looked up again
     * only in that case, so repeated calls inflate it at most once.
     */
    private void inflatePublicMenuIfNeed() {
        if (publicMenuContainer == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.chat_public_menu_container_stub);
            if (viewStub != null) {
                viewStub.inflate();
                initPublicMenu();
            }
        }
    }

    /**
     * Inflates chat_content_bottom into this LinearLayout and caches its children. The more button
     * is not a direct child: it is taken from the text input container.
     */
    private void init() {
        inflate(getContext(), R.layout.chat_content_bottom, this);
        functionContainer = (ViewGroup) findViewById(R.id.chat_function_container);
        functionMenuView = (ChatFunctionMenuView) findViewById(R.id.chat_function);
        expressionContainer = (ChatExpressionView) findViewById(R.id.chat_expression_container);
        chatInputContainer = (ViewGroup) findViewById(R.id.chat_input_container);
        textInputContainer = (ChatBottomTextInputView) findViewById(R.id.character_text_container);
        moreButton = textInputContainer.getMoreButton();
        voiceInputContainer = (ChatBottomVoiceInputView) findViewById(R.id.voice_voice_container);
        chat_layout_penetrate = (LinearLayout) findViewById(R.id.chat_layout_penetrate);
        voiceToTxtView = (ChatVoiceToTxtView) findViewById(R.id.chat_voice_input);
        longVoicePanel = (LongVoicePanel) findViewById(R.id.long_voice_panel);
        topDivideView = findViewById(R.id.view_top_divide);
        // Only an ImBaseActivity supplies the root mask. It starts hidden and is handed to the
        // long-voice panel; with any other context the panel gets no mask.
        if (context instanceof ImBaseActivity) {
            ImBaseActivity imBaseActivity =(ImBaseActivity)context;
            View view = imBaseActivity.getRootMaskLayout();
            UiUtilities.setVisibilitySafe(view, GONE);
            longVoicePanel.setMaskView(view);
        }
    }

    /**
     * The menu and expression views receive the outer callback directly. The text, voice,
     * long-voice and voice-to-text views instead receive the adapters below, which update this
     * view's layout before forwarding. Several adapter paths call callback without checking for
     * null, for example onDeleteMemeber, onReminder, onVoiceInputSend and onChangeToEdit. The
     * callback therefore has to be set before those views can fire.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        functionMenuView.setCallback(callback);
        expressionContainer.setCallback(callback);
        textInputContainer.setCallback(textInputCallback);
        voiceInputContainer.setCallback(textVoiceCallback);
        longVoicePanel.setLongVoicePanelCallback(longVoicePanelCallback);
        voiceToTxtView.setCallback(chatVoiceInputCallback);
    }

    /**
     * 文本输入框容器的监听器
     */
    private ChatBottomTextInputView.Callback textInputCallback
            = new ChatBottomTextInputView.Callback() {
        @Override
        public void onTextInputFocusChange(View v, boolean gainFocus) {
            // Focusing the text box collapses any open panel, so the keyboard and a panel are not
            // shown at the same time.
            if (gainFocus) {
                hideFunctionMode();
            }
        }

        @Override
        public void onChange2VoiceMode() {
            change2VoiceMode();
        }

        @Override
        public void onChange2VoiceTextMode() {
        }

        @Override
        public void onExpressionBtnClick() {
            // The flag is raised before the toggle. If the toggle closes the expression panel,
            // change2TextMode reaches hideFunctionMode, which sets the flag back to false.
            isFunctionContainerShow = true;
            changeExpression();
        }

        @Override
        public boolean onDeleteMemeber(String memberName) {
            return callback.onDeleteMemeber(memberName);
        }

        @Override
        public void onSendMessage(CharSequence msg, int converType) {
            if (callback != null) {
                // The insertion point is dropped after a send, so the next emoji opening records a
                // fresh cursor position.
                emojiInsertIndex = -1;
                callback.onSendMessage(msg, converType);
            }
        }

        @Override
        public void onTextMoreClick() {
            // change2FunctionMode toggles the panel. When it ends up collapsing it,
            // hideFunctionMode clears this flag again.
            isFunctionContainerShow = true;
            change2FunctionMode();
        }

        @Override
        public void onReminder() {
            callback.onReminder();
        }
    };
    /**
     * 语音输入框容器的监听器
     */
    private ChatBottomVoiceInputView.Callback
            textVoiceCallback = new ChatBottomVoiceInputView.Callback() {

        @Override
        public void onChange2TextMode() {
            change2TextMode();
        }

        @Override
        public View.OnTouchListener getTalkTouchListener() {
            // Returns null until an outer callback is set, so the talk button then gets no touch
            // listener.
            return callback == null ? null : callback.getTalkTouchListener();
        }

        @Override
        public void onExpressionBtnClick() {
            // Switches back to text first so the input box is visible, then opens or closes the
            // expression panel.
            change2TextMode();
            changeExpression();
        }

        @Override
        public void onVoiceMoreClick() {
            // The flag is raised before change2TextMode, which clears it through hideFunctionMode.
            // change2FunctionMode then opens the panel with a delayed post, and nothing in that
            // path raises the flag again.
            isFunctionContainerShow=true;
            //收起语音框
            change2TextMode();
            change2FunctionMode();
        }
    };

    private LongVoicePanel.LongVoicePanelCallback longVoicePanelCallback = new LongVoicePanel.LongVoicePanelCallback() {
        @Override
        public void OnLongVoicePanelShow() {

        }
        @Override
        public void OnLongVoicePanelHide() {

            // Hiding the long-voice panel restores the normal input bar and closes the function
            // container.
            hideLongVoice();
        }
    };
    private ChatVoiceToTxtView.ChatVoiceInputCallback chatVoiceInputCallback = new ChatVoiceToTxtView.ChatVoiceInputCallback() {
        @Override
        public void onVoiceInputSend(CharSequence CharSequence) {

            // 语音转出的文字按文本消息发送
            callback.onSendMessage(CharSequence.toString(), 0);
            // The analytics event id is the chat-type prefix from ChatTDUtils followed by the
            // voice-input event string.
            String contentVoiceInput = ChatTDUtils.getType(context, chatType) + context.getString(R.string.eventid_chatmenu_gridview_voiceinput);
            MoTCAgent.onEvent(context,contentVoiceInput,context.getString(R.string.labelid_chatmenu_voiceinput_send));
        }

        @Override
        public void onVoiceInputHide() {

            hideVoiceInput();
        }

        @Override
        public void onRecordResult(SpannableStringBuilder builder, boolean isMaxTime) {

        }
        @Override
        public void onFinishRecord() {
        }

        @Override
        public void onChangeToEdit() {
            // Hands the recognized text and its cursor position to the outer callback, so editing
            // can continue with the text box contents.
            callback.onChangeToEdit(voiceToTxtView.getInputEdit().getText().toString(),voiceToTxtView.getInputEdit().getSelectionStart());
        }
    };

    /**
     * The back key collapses an open function container into text mode and consumes the event. Any
     * other key, or back with the container hidden, goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (functionContainer.getVisibility() == VISIBLE) {
                change2TextMode();
                handle = true;
            }
        }
        return handle ? true : super.onKeyUp(keyCode, event);
    }

    /**
     * 利用延时（如果需要），控制输入法显示和bottomContainer显示，
     * 视觉上减少焦点变化的闪烁，突出过渡效果。
     */
    private Runnable showFunctionRunable = new Runnable() {
        @Override
        public void run() {
            // The menu and the expression picker share functionContainer, so showing the menu also
            // hides the expressions.
            UiUtilities.setVisibilitySafe(functionContainer, VISIBLE);
            UiUtilities.setVisibilitySafe(functionMenuView, VISIBLE);
            UiUtilities.setVisibilitySafe(expressionContainer, GONE);
            UiUtilities.requestFocus(ChatBottomView.this);
            // The "on" background marks the more button as active. Every hide path resets it to
            // the plain background.
            moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg_on);
            if (callback != null) {
                callback.onMoreClick();
                callback.onPanelShow();

            }

        }
    };
    private ImageButton moreButton;
    /**
     * Recreated on each change2Expression call. The field keeps the latest instance so
     * onDetachedFromWindow can remove it, and it stays null until the first call.
     */
    private Runnable showExpressionRunable;
    /**
     * Returns the bar to its collapsed state: function container, expressions and voice-to-text
     * are hidden, and the long-voice panel is hidden and cleared if it was showing. The flag is
     * cleared and both button icons are reset.
     */
    private void hideFunctionMode() {
        moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg);
        UiUtilities.setVisibilitySafe(functionContainer, GONE);
        UiUtilities.setVisibilitySafe(expressionContainer, GONE);
        // The menu view is made visible again inside the hidden container, so the next opening
        // shows the menu rather than the expressions by default.
        UiUtilities.setVisibilitySafe(functionMenuView, VISIBLE);
        UiUtilities.setVisibilitySafe(voiceToTxtView,GONE);
        if(longVoicePanel.getVisibility() == VISIBLE) {
            longVoicePanel.setVisibility(GONE);
            longVoicePanel.clear();
        }
        isFunctionContainerShow=false;
        textInputContainer.setExpressionBtnSrc(R.drawable.chat_bottom_function_expression_btn_bg);
    }
    /**
     * Logs an analytics event, then handles three cases. If the container shows expressions, it
     * switches in place to the menu. If the container shows the menu, it collapses. If the
     * container is hidden, it hides the keyboard and posts showFunctionRunable.
     */
    private void change2FunctionMode() {

        //more 功能
        String labelidGridview = context.getResources().getString(R.string.labelid_chatmenu_gridview);
        MoTCAgent.onEvent(ChatBottomView.this.context, ChatTDUtils.getType(context, chatType), labelidGridview);
        if (functionContainer.getVisibility() == VISIBLE) {
            if(expressionContainer.getVisibility() == VISIBLE) {
                textInputContainer.setExpressionBtnSrc(R.drawable.chat_bottom_function_expression_btn_bg);
                UiUtilities.setVisibilitySafe(expressionContainer, GONE);
                UiUtilities.setVisibilitySafe(functionMenuView, VISIBLE);
                moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg_on);
            } else {
                hideFunctionMode();
            }
            return;
        }
        boolean isInputMethodVisible = UiUtilities.hideInputMethod(getContext(), getWindowToken());
        // If the keyboard was visible the runnable is posted after 200 ms, otherwise with 0 ms
        // delay, which still runs on a later pass of the message queue.
        postDelayed(showFunctionRunable, isInputMethodVisible ? IMPUT_METHOD_DELAY_MILLIS : 0);

    }

    /**
     * Always collapses the panel first and then shows the text box, whatever mode was active
     * before.
     */
    public void change2TextMode() {
        hideFunctionMode();
        //显示EditText，隐藏VoiceEdit，只要不是texttype直接切换到text。
        UiUtilities.setVisibilitySafe(chatInputContainer, VISIBLE);
        UiUtilities.setVisibilitySafe(textInputContainer, VISIBLE);
        UiUtilities.setVisibilitySafe(voiceInputContainer, GONE);
        // Focuses the text box. That focus gain reaches textInputCallback, which collapses the
        // panel again.
        UiUtilities.requestFocus(textInputContainer.getInputEditText());
        textInputContainer.setExpressionBtnSrc(R.drawable.chat_bottom_function_expression_btn_bg);
        setInputType(CHAT_INPUT_STYLE_TEXT);
    }
    public void onUpVoiceTalkButton() {
        voiceInputContainer.onUpVoiceTalkButton();
    }

    public void onDownVoiceTalkButton() {
        voiceInputContainer.onDownVoiceTalkButton();
    }

    public void setVoiceTalkViewBackground(int resid) {
        voiceInputContainer.setVoiceTalkViewBackground(resid);
    }

    /**
     * Rounds the event coordinates to whole pixels and asks the voice container whether they fall
     * on the talk button, passing failed through unchanged. The pressed or released button state
     * is then set to match, so dragging off the button shows it as released.
     */
    public boolean isTouchInView(MotionEvent event, int failed) {
        int touchX = Math.round(event.getX());
        int touchY = Math.round(event.getY());
        boolean isTouchIn = voiceInputContainer.isTouchInView(touchX, touchY, failed);
        if (isTouchIn) {
            onDownVoiceTalkButton();
        } else {
            onUpVoiceTalkButton();
        }
        return isTouchIn;
    }

    public int[] getVoiceTalkLocation() {
        return voiceInputContainer.getVoiceTalkLocation();
    }

    /**
     * Hides the keyboard before swapping the text box for the voice button. Unlike
     * change2TextMode, it leaves chatInputContainer's visibility as it is.
     */
    public void change2VoiceMode() {

        UiUtilities.hideInputMethod(getContext(), getWindowToken());
        hideFunctionMode();
        //显示VoiceEdit，隐藏EditText。
        UiUtilities.setVisibilitySafe(textInputContainer, GONE);
        UiUtilities.setVisibilitySafe(voiceInputContainer, VISIBLE);
        setInputType(CHAT_INPUT_STYLE_VOICE);

    }

    public EditText getInputEditText() {
        return textInputContainer.getInputEditText();
    }
    public ChatBottomTextInputView getTextInputContainer() {
        return textInputContainer;
    }

    public void clearSendText() {
        textInputContainer.clearSendText();
    }

    public String getInputContentText() {
        return textInputContainer.getInputContentText();
    }

    public void appendInputcontentText(String str) {
        textInputContainer.appendContentText(str);
    }
    public void setInputContentText(String str){
        textInputContainer.setInputContentText(str);
    }
    public void showSoftKeyBoardView() {
        textInputContainer.showSoftKeyBoardView();
    }
    /**
     * Hides the keyboard and posts a runnable that shows the expression picker in the shared
     * container and hides the menu. The runnable also resets the more button and sets the
     * expression button to the text icon, so the next tap returns to the keyboard. The analytics
     * event is logged at once, before the runnable runs.
     */
    public void change2Expression() {
        boolean isInputMethodVisible = UiUtilities.hideInputMethod(getContext(), getWindowToken());
        showExpressionRunable = new Runnable() {
            @Override
            public void run() {
                moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg);
                UiUtilities.setVisibilitySafe(expressionContainer, VISIBLE);
                UiUtilities.setVisibilitySafe(functionContainer, VISIBLE);
                UiUtilities.setVisibilitySafe(functionMenuView, GONE);
                UiUtilities.requestFocus(expressionContainer);
                textInputContainer.setExpressionBtnSrc(R.drawable.chat_bottom_function_text_btn_bg);
                 // The outer callback hears about the open only when the delayed runnable runs,
                 // not when this method is called.
                 if (callback !=null ) {
                     callback.onExpressionClick();
                 }
            }
        };
        postDelayed(showExpressionRunable, isInputMethodVisible ? IMPUT_METHOD_DELAY_MILLIS : 0);
        dealSkyEye();
    }

    /**
     * Records an analytics event for the expression button, keyed by the chat-type prefix.
     */
    private void dealSkyEye() {
        String labelerForemoji = context.getString(R.string.labeild_rightemoji);
        MoTCAgent.onEvent(ChatBottomView.this.context, ChatTDUtils.getType(context, chatType), labelerForemoji);
    }

    /**
     * Reads chatType, so setChatType has to be called first or the expression view receives null.
     */
    public void build() {
        functionMenuView.build();
        expressionContainer.preLoadData(true);
        expressionContainer.setConverType(chatType);
    }
    public void buildForReply(boolean replyMode) {

        functionMenuView.buildForReply(replyMode);

    }
    /**
     * Inflates the public menu stub if needed. Enabling it shows the public menu, its show button
     * and its split line, and hides the input bar and top divider; disabling reverses all four.
     * Both branches collapse the shared panel and clear the flag.
     */
    public void setPublicMenuEnabled(boolean enable) {
        inflatePublicMenuIfNeed();
        if (enable) {
            UiUtilities.setVisibilitySafe(publicMenuShowButton, VISIBLE);
            UiUtilities.setVisibilitySafe(publicMenuContainer, VISIBLE);
            UiUtilities.setVisibilitySafe(chatInputContainer, GONE);
            UiUtilities.setVisibilitySafe(functionContainer, GONE);
            UiUtilities.setVisibilitySafe(functionMenuView, VISIBLE);
            UiUtilities.setVisibilitySafe(expressionContainer, GONE);
            UiUtilities.setVisibilitySafe(publicMenuline,VISIBLE);
            UiUtilities.setVisibilitySafe(topDivideView, GONE);
        } else {
            UiUtilities.setVisibilitySafe(publicMenuShowButton, GONE);
            UiUtilities.setVisibilitySafe(publicMenuContainer, GONE);
            UiUtilities.setVisibilitySafe(chatInputContainer, VISIBLE);
            UiUtilities.setVisibilitySafe(functionContainer, GONE);
            UiUtilities.setVisibilitySafe(functionMenuView, VISIBLE);
            UiUtilities.setVisibilitySafe(expressionContainer, GONE);
            UiUtilities.setVisibilitySafe(publicMenuline,GONE);
            UiUtilities.setVisibilitySafe(topDivideView, VISIBLE);
        }
        isFunctionContainerShow = false;
    }

    /**
     * Like setPublicMenuEnabled, but the show and hidden buttons stay hidden in both branches, and
     * the split line and top divider are left unchanged.
     */
    public void setChatBottomMenuEnabled(boolean enable) {
        inflatePublicMenuIfNeed();
        if (enable) {
            UiUtilities.setVisibilitySafe(publicMenuShowButton, GONE);
            UiUtilities.setVisibilitySafe(publicMenuContainer, VISIBLE);
            UiUtilities.setVisibilitySafe(publicMenuHiddenButton, GONE);
            UiUtilities.setVisibilitySafe(chatInputContainer, GONE);
            UiUtilities.setVisibilitySafe(functionContainer, GONE);
            UiUtilities.setVisibilitySafe(functionMenuView, VISIBLE);
            UiUtilities.setVisibilitySafe(expressionContainer, GONE);
        } else {
            UiUtilities.setVisibilitySafe(publicMenuShowButton, GONE);
            UiUtilities.setVisibilitySafe(publicMenuContainer, GONE);
            UiUtilities.setVisibilitySafe(publicMenuHiddenButton, GONE);
            UiUtilities.setVisibilitySafe(chatInputContainer, VISIBLE);
            UiUtilities.setVisibilitySafe(functionContainer, GONE);
            UiUtilities.setVisibilitySafe(functionMenuView, VISIBLE);
            UiUtilities.setVisibilitySafe(expressionContainer, GONE);
        }
        isFunctionContainerShow = false;
    }

    public void setPublicMenuHiddenButtonVisible(boolean visible) {
        UiUtilities.setVisibilitySafe(publicMenuHiddenButton, visible ? VISIBLE : GONE);
    }
    /**
     * The show button also hides the keyboard, because the public menu replaces the input bar.
     */
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v,ChatBottomView.class);
        switch (v.getId()) {
            case R.id.chat_public_menu_show_btn:
                hideReplyLayout();//公众号与好友。回复同时只能显示一个
                setPublicMenuVisible(true);
                UiUtilities.hideInputMethod(getContext(), getWindowToken());
                break;
            case R.id.chat_public_menu_hidden_btn:
                //点击更多隐藏公众号的菜单时，如有待回复的消息则同样显示回复状态
                if(callback instanceof NewAbstractChatFragment){
                    NewAbstractChatFragment newAbstractChatFragment = (NewAbstractChatFragment) callback;
                    SourceMessage resultMessage =newAbstractChatFragment.currentSourceMessage;
                    if(resultMessage!=null){
                        change2ReplyMode(resultMessage);
                        buildForReply(true);
                    }
                }
                setPublicMenuVisible(false);
                break;

        }
    }

    /**
     * The public menu and the input bar are mutually exclusive, and the top divider follows the
     * input bar. The shared panel is always collapsed.
     */
    public void setPublicMenuVisible(boolean visible) {
        UiUtilities.setVisibilitySafe(publicMenuContainer, visible ? VISIBLE : GONE);
        UiUtilities.setVisibilitySafe(functionContainer, GONE);
        UiUtilities.setVisibilitySafe(functionMenuView, VISIBLE);
        UiUtilities.setVisibilitySafe(expressionContainer, GONE);
        UiUtilities.setVisibilitySafe(chatInputContainer, visible ? GONE : VISIBLE);
        UiUtilities.setVisibilitySafe(topDivideView, visible ? GONE : VISIBLE);
        isFunctionContainerShow = false;
    }
    public ViewGroup getAddPublicMenuContainer() {
        return publicMenuItemsContainer;
    }

    /**
     * A single flag controls both the more button and the voice-mode button together.
     */
    public void setMoreVoiceBtnVisible(boolean visible) {
        textInputContainer.setMoreButtonVisible(visible);
        textInputContainer.setVoiceModeButtonVisible(visible);
    }

    /**
     * Works as a toggle. If the picker is open, it returns to text mode, shows the keyboard,
     * notifies the callback and drops the insertion index. Otherwise it saves the cursor position
     * and opens the picker. For example, with the cursor at 5, opening sets emojiInsertIndex to 5,
     * and closing sets it back to -1. Both branches then report onPanelShow.
     */
    private void changeExpression() {

        if (expressionContainer.getVisibility() == View.VISIBLE) {
            change2TextMode();
            CommonUtils.showSoftKeyBoardView(getContext(), textInputContainer.getInputEditText());
            if (callback !=null) {
                callback.onExpressionClick();
            }
            emojiInsertIndex = -1;

        } else {
            emojiInsertIndex = textInputContainer.getEditTextStart();
            change2Expression();
        }
        if (callback != null) {
            callback.onPanelShow();
        }
    }
    /**
     * When the member is kicked, an overlay is shown that consumes every touch on the bar and
     * shows a toast when the finger is lifted. When not kicked, the overlay is only hidden.
     */
    public void dealGroupMemberKick(boolean isKicked) {
        if (isKicked) {
            UiUtilities.setVisibilitySafe(chat_layout_penetrate , VISIBLE);
            chat_layout_penetrate.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {

                        Toast.makeText(PMDataManager.getInstance().getContext(),
                                ChatBottomView.this.getResources().getString(R.string.group_member_iskick), Toast.LENGTH_SHORT).show();
                    }
                    // Returning true for every action keeps all touches from reaching the input
                    // views underneath.
                    return true;
                }
            });
        } else {
            UiUtilities.setVisibilitySafe(chat_layout_penetrate,GONE);
        }
    }
    /**
     * A null replyLayout marks the stub as not yet inflated. The close button sends null to
     * onReplayMessage and then hides the preview.
     */
    private void inflatereplyMsgLayout() {

        if (replyLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.bottom_chat_replay_layout);
            if (viewStub != null) {
                viewStub.inflate();
                replyLayout = (RelativeLayout) findViewById(R.id.bottom_reply_msg_container);
                replyIcon = (ImageView) findViewById(R.id.bottom_source_msg_icon);
                replayClose = (ImageView) findViewById(R.id.bottom_close_container);
                replyName = (TextView) findViewById(R.id.bottom_reply_from_name);
                replyContent = (TextView) findViewById(R.id.bottom_reply_msg_content);
                replyQuotes = (TextView) findViewById(R.id.reply_quotes);
                //关闭
                replayClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v,ChatBottomView.class);
                        callback.onReplayMessage(null);
                        hideReplyLayout();
                    }
                });
            }
        }
    }
    /**
     * Hides the preview, switches the function menu back to its non-reply layout and notifies the
     * callback if one is set.
     */
    public void hideReplyLayout() {

        ComUIUtiles.setVisibilitySafe(replyLayout, GONE);
        buildForReply(false);
        if (callback!=null){
            callback.onReplayHide();
        }

    }
    private TextView replyQuotes;
    /**
     * Closes the public menu and keyboard if the public menu is showing, inflates the preview,
     * then fills it according to the source message. Deleted or recalled messages show a status
     * text, audio and image messages show a placeholder text and an icon, and text messages show
     * the body inline. Any other content type only updates the name before the preview is shown.
     */
    public void change2ReplyMode(SourceMessage resultMessage) {
        if(publicMenuHiddenButton!=null&&publicMenuHiddenButton.getVisibility()==VISIBLE){
            setPublicMenuVisible(false);
            UiUtilities.hideInputMethod(getContext(), getWindowToken());
        }
        inflatereplyMsgLayout();//占位
        // LayoutParams here resolves to LinearLayout.LayoutParams, so replyQuotes must sit inside
        // a LinearLayout or this cast throws.
        LayoutParams layoutParams = (LayoutParams) replyQuotes.getLayoutParams();
        String nickName = resultMessage.getNickName();
        // getNickName must not return null, because concat is called on the result.
        String showNickName = nickName.concat(": ");
        replyName.setText(showNickName);//显示名字
        // Deletion is checked before recall, so a message marked both deleted and recalled shows
        // the deletion text.
        if ((resultMessage.getDeleteState()==1)||(resultMessage.getRecallState()==1)) {
            String replyText ="";
            if(resultMessage.getDeleteState()==1){
                replyText = context.getResources().getString(R.string.reply_msg_delete);
            }else {
                replyText = context.getResources().getString(R.string.reply_msg_recall);
            }
            // Without an icon the quote mark is moved down 4 dp. The icon branches below use -10
            // dp instead.
            layoutParams.topMargin = DensityUtil.dip2px(getContext(), 4.0f);//当无图标时间文字在居中位置
            replyQuotes.setLayoutParams(layoutParams);
            //显示XXX删除/撤回该消息
            String showDeleteText = showNickName + replyText;
            // The span starts after the name prefix. With the nickname "Ann", "Ann: " has length
            // 5, so only the characters from index 5 onward, the status text, get the color.
            int index = showNickName.length();
            SpannableStringBuilder deleteStyle = new SpannableStringBuilder(showDeleteText);
            deleteStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#151515")),
                    index, showDeleteText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            replyName.setText(deleteStyle);
            replyContent.setVisibility(GONE);
            replyIcon.setVisibility(GONE);
        }else if (MsgContentType.CONTENT_TYPE_AUDIO == resultMessage.getSourceMsgContentType()) {
            //语音

            layoutParams.topMargin = DensityUtil.dip2px(getContext(),-10.0f);
            replyQuotes.setLayoutParams(layoutParams);
            replyContent.setVisibility(VISIBLE);
            replyContent.setText(context.getString(R.string.message_notification_voice));
            replyIcon.setImageResource(R.drawable.reply_voice_left_anim_3);
            replyIcon.setVisibility(VISIBLE);
        } else if (MsgContentType.CONTENT_TYPE_IMAGE == resultMessage.getSourceMsgContentType()) {
            //图片

            layoutParams.topMargin = DensityUtil.dip2px(getContext(), -10.0f);
            replyQuotes.setLayoutParams(layoutParams);

            replyContent.setVisibility(VISIBLE);
            replyContent.setText(context.getString(R.string.message_notification_image));

            // The thumbnail is decoded as a 30 dp square and cropped, and reply_default_pic is
            // used as the fallback.
            ImageConfig imageConfig = new ImageConfig();
            imageConfig.mWidht=DensityUtil.dip2px(getContext(),30.0f);
            imageConfig.mHeight=DensityUtil.dip2px(getContext(),30.0f);
            imageConfig.isCut=true;
            imageConfig.isIMPic=true;
            imageConfig.mDefaultResId=R.drawable.reply_default_pic;

            // The placeholder is shown at once while the image loads.
            replyIcon.setImageResource(R.drawable.reply_default_pic);//占位

            // A local file path is used first. Without one, the message body is treated as the
            // image URL.
            if(!TextUtil.isEmpty(resultMessage.getSourceMsgFileLocalPath())){
                PAImage.getInstance().loadImageFile(resultMessage.getSourceMsgFileLocalPath(), imageConfig, replyIcon);
            }else {
                PALog.i("replyMsg", " bottom imageview 本地路径为空  网络下载：" + resultMessage.getSourceMsgBody());
                PAImage.getInstance().loadImageUrl(resultMessage.getSourceMsgBody(), imageConfig, replyIcon);
            }

            replyIcon.setVisibility(VISIBLE);
        }else if (resultMessage.getSourceMsgContentType() == MsgContentType.CONTENT_TYPE_TEXT) {
               //文本

               layoutParams.topMargin = DensityUtil.dip2px(getContext(),4.0f);
               replyQuotes.setLayoutParams(layoutParams);
               //显示回复 XXX
               String replyFrom = showNickName + resultMessage.getSourceMsgBody();
               // For example, "Ann: " plus the body "hi" gives "Ann: hi", and the span covers
               // indices 5 to 7, which is only the body.
               int index = showNickName.length();
               SpannableStringBuilder style = new SpannableStringBuilder(replyFrom);
               style.setSpan(new ForegroundColorSpan(Color.parseColor("#949BB7")), index, replyFrom.length(),
                       Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
               replyName.setText(style);
               replyContent.setVisibility(GONE);
               replyIcon.setVisibility(GONE);
        }

        ComUIUtiles.setVisibilitySafe(replyLayout, VISIBLE);

        // Called without a null check, so a callback must be set before reply mode is entered.
        callback.onReplayShow();

    }

    /**
     * Removes the pending panel runnables so they do not run after the view leaves the window, and
     * drops this view's focus and click listener.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
        clearFocus();
        setOnClickListener(null);
        removeCallbacks(showFunctionRunable);
        removeCallbacks(showExpressionRunable);
    }
    /**
     * Unlike hideFunctionMode, it also hides the menu view and leaves the button icons as they
     * are. It does nothing when the container is already gone.
     */
    public void hideFunctionContainer(){
        if (functionContainer.getVisibility()!=View.GONE) {
            UiUtilities.setVisibilitySafe(functionContainer, GONE);
            UiUtilities.setVisibilitySafe(expressionContainer, GONE);
            UiUtilities.setVisibilitySafe(functionMenuView, GONE);
            isFunctionContainerShow=false;
        }
    }
    public boolean getReplyLayoutIsShow() {
        return replyLayout != null && replyLayout.getVisibility() == VISIBLE;
    }
    public boolean isFunctionContainerShow() {
        return isFunctionContainerShow;
    }

    /**
     * Setting the flag also resets the more button to its inactive background, whatever value is
     * passed.
     */
    public void setIsFunctionContainerShow(boolean b) {
        isFunctionContainerShow=b;
        moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg);
    }

    /**
     * Restores the input bar and hides both voice panels and the function container. It does not
     * clear the long-voice panel.
     */
    public void change2ChatBottomNormal() {
        UiUtilities.setVisibilitySafe(chatInputContainer, VISIBLE);
        UiUtilities.setVisibilitySafe(voiceToTxtView,GONE);
        UiUtilities.setVisibilitySafe(longVoicePanel,GONE);
        UiUtilities.setVisibilitySafe(functionContainer,GONE);
    }

    /**
     * Replaces the input bar with the long-voice panel and resets the more button.
     * functionContainer's own visibility is left unchanged.
     */
    public void change2LongVoice() {
        moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg);
        UiUtilities.setVisibilitySafe(chatInputContainer, GONE);
        UiUtilities.setVisibilitySafe(functionMenuView,GONE);
        UiUtilities.setVisibilitySafe(longVoicePanel,VISIBLE);
    }

    /**
     * Same swap as change2LongVoice, but shows the voice-to-text view instead.
     */
    public void change2VoiceInput() {
        moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg);
        UiUtilities.setVisibilitySafe(chatInputContainer, GONE);
        UiUtilities.setVisibilitySafe(functionMenuView,GONE);
        UiUtilities.setVisibilitySafe(voiceToTxtView, VISIBLE);
    }

    /**
     * The reverse of change2LongVoice. It hides the panel without clearing it, while
     * stopLongVoicePanel also clears it.
     */
    public void hideLongVoice() {
        moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg);
        UiUtilities.setVisibilitySafe(chatInputContainer, VISIBLE);
        UiUtilities.setVisibilitySafe(longVoicePanel,GONE);
        UiUtilities.setVisibilitySafe(functionContainer,GONE);
    }

    public void hideVoiceInput() {
        moreButton.setBackgroundResource(R.drawable.chat_bottom_right_show_btn_bg);
        UiUtilities.setVisibilitySafe(chatInputContainer,VISIBLE);
        UiUtilities.setVisibilitySafe(voiceToTxtView, GONE);
        UiUtilities.setVisibilitySafe(functionContainer,GONE);
    }

    /**
     * Clears the panel's content before restoring the normal bar.
     */
    public void stopLongVoicePanel() {
        longVoicePanel.setVisibility(GONE);
        longVoicePanel.clear();
        change2ChatBottomNormal();
    }

    /**
     * If the function container is open, it collapses it; otherwise it only forwards onMoreClick
     * to the callback, if one is set.
     */
    private View.OnClickListener feedbackVoiceInputListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v,ChatBottomView.class);
            if (functionContainer.getVisibility() == VISIBLE) {
                hideFunctionMode();
            } else {
                if (callback !=null) {
                    callback.onMoreClick();
                }
            }
        }
    };

    public LongVoicePanel getLongVoicePanel() {
        return longVoicePanel;
    }

    public ChatVoiceToTxtView getVoiceToTxtView() {
        return voiceToTxtView;
    }

    /**
     * Releases the voice-to-text view's resources. The view should not be used for voice-to-text
     * after this call.
     */
    public void onDestory() {
        voiceToTxtView.release();
    }
    /**
     * Extends the expression and menu callbacks, so setCallback can hand the same object to those
     * child views.
     */
    public interface Callback  extends ChatExpressionView.Callback,ChatFunctionMenuView.Callback{
        /**
         * converType is 0 for sends that come from the voice-to-text view.
         */
        void onSendMessage(CharSequence msg, int converType);
        void onReminder();
        OnTouchListener getTalkTouchListener();
        void onExpressionClick();
        void onMoreClick();
        void onPanelShow();
        void onPanelHide();
        /**
         * A null argument means the reply was cancelled with the preview's close button.
         */
        void onReplayMessage(SourceMessage messages);
        void onReplayShow();
        void onReplayHide();
        boolean onDeleteMemeber(String name);
        /**
         * Receives the voice-to-text editor's text and its selection start.
         */
        void onChangeToEdit(String voiceToTxt,int index);
    }
}
