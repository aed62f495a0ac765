/*
 * Shows and hides a command tip view that is inflated lazily from a ViewStub inside the given root
 * view. The first show or hide inflates it, and the found container is kept for later calls.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.view.View;
import android.view.ViewStub;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

public class PublicCommandTipContainer {

	private View view;
	private View TipContainer;

	public PublicCommandTipContainer(View view) {
		this.view = view;
	}

	private void inflateTipContainerIfNeed() {
        if (this.TipContainer == null) {
        	// The stub is looked up only while TipContainer is null. If the stub is not found,
        	// TipContainer stays null.
        	ViewStub stub = (ViewStub) view.findViewById(R.id.chat_public_command_container_stub);
            if (stub != null) {
                stub.inflate();
                this.TipContainer = view.findViewById(R.id.chat_public_command_container);
            }
        }
    }
	
	public void showCommandTipView(){
		inflateTipContainerIfNeed();
		UiUtilities.setVisibilitySafe(this.TipContainer, View.VISIBLE);
	}
	
	public void hide() {
		inflateTipContainerIfNeed() ;
		UiUtilities.setVisibilitySafe(this.TipContainer, View.GONE);
	}

}
