/*
 * Shows one chat message's text enlarged on its own screen with the header hidden. The text is
 * read from the "content" extra and passed through the emoji parser at the parser's expression
 * size. Tapping the text or the surrounding view, or pressing back, closes the screen.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.module.mochat.util.TextParserUtils;
import com.garnonia.mo.client.module.mochat.view.linkify.LinkifyTextView;

@Instrumented
public class ChatMagnifyTextShowActivity extends ImBaseActivity {
	public static final String KEY_CONTENT = "content";
	@Override
	public void handleMessage(Message msg) {

	}

	private LinkifyTextView content_text;
	private String content;
	private View main_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_message_magnifytext_view);
		content = getIntent().getStringExtra(KEY_CONTENT);
		initView();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	@Override
	protected void onResume() {
		// The resume trace calls wrap super.onResume, so the monitoring agent times the resume
		// step.
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		ActivityInfo.endResumeTrace(getClass().getName());
	}
	private void initView() {
		this.setHeadViewVisibility(View.GONE);
		content_text = (LinkifyTextView) findViewById(R.id.content_text);
		main_view = findViewById(R.id.main_view);
		// Both the background view and the text finish on tap, so a touch anywhere on the screen
		// dismisses it.
		main_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ChatMagnifyTextShowActivity.class);
				finish();
			}
		});
		content_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ChatMagnifyTextShowActivity.class);
				finish();
			}
		});
	}

	private void initData() {
		TextParserUtils textParserUtils = new TextParserUtils(ChatMagnifyTextShowActivity.this);
		// The parser gets the raw content plus its own expression size, and the view shows the
		// parser's result rather than the raw string.
		content_text.setText(textParserUtils.emojiParser(content, textParserUtils.getExpressionSize()));
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
