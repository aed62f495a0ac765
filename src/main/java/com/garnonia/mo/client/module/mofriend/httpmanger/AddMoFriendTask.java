/*
 * Adds a contact as a friend on a background thread and reports the outcome to an optional
 * callback. The constructor puts the friend identifier into a static set that all tasks share.
 * isAddingContact reads that set so other code can tell that an add is still running, and
 * onSuccess and onCancelled take the identifier out again.
 */
package com.garnonia.mo.client.module.mofriend.httpmanger;

import android.content.Context;

import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.listener.TaskCallback;
import com.garnonia.mo.client.module.mofriend.bean.AddImcloudFriendRequest;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.http.FriendsHttpManager;
import com.pingan.paimkit.module.contact.http.UserUtil;

import java.util.HashSet;

public class AddMoFriendTask extends MoAsyncTask<Void, Void, Boolean[]> {

    public interface AddMoFriendTaskCallback extends TaskCallback{
    	
    	public void onSuccess(boolean success,boolean exist);
    }
    
    private static HashSet<String> addings = new HashSet<String>();
    private long accountId;
    private Context context;
    private String uid;
    private String name;
    private String borrowOrg;
    private AddImcloudFriendRequest request;
    private AddMoFriendTaskCallback callback;

    public AddMoFriendTask(MoAsyncTask.Tracker tracker, Context context,long accountId,AddImcloudFriendRequest request,AddMoFriendTaskCallback callback) {
        super(tracker);
        this.context = context;
        this.accountId = accountId;
        this.request = request;
        this.callback = callback;
        // The identifier enters the set at construction, before the task runs, so isAddingContact
        // is already true while the task waits to start.
        addings.add(request.getFriendUm());
    }

    @Override
    protected void onPreExecute() {
        if (callback != null){
            callback.onPreExecute();
        }
    }

    @Override
    protected Boolean[] doInBackground(Void... params) {
        // The add counts as done only when the processed server response reports result code 200;
        // any other code gives false.
        boolean taken = new UserUtil().processAddFriendResponse(FriendsHttpManager.getInstance().addFriend(request.getFriendUm(),
                request.getSurName(), request.getContactsGroupId(), null, null, null), new FriendsContact(), null, null, null).getmResultCode() == 200;
        // The second element is always true, so callbacks always receive exist as true.
        return new Boolean[]{taken,true};
    }

    @Override
    protected void onCancelled(Boolean[] result) {
        addings.remove(request.getFriendUm());
    }

    @Override
    protected void onSuccess(Boolean[] success) {
        addings.remove(request.getFriendUm());
        if (callback != null){
            // Both callback forms run in turn: first the one-argument onSuccess from TaskCallback,
            // then the two-argument form with the exist flag.
            callback.onSuccess(success[0]);
            callback.onSuccess(success[0], success[1]);
        }
    }

    public static boolean isAddingContact(String uid){
        return addings.contains(uid);
    }
}
