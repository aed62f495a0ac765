/*
 * Sends the three face-to-face group requests (create, leave and join) through the shared
 * DimissionHttpManager and passes each reply back to the caller's listener. Each method wraps the
 * caller's listener in one typed to the expected result bean. It passes the request bean and the
 * matching path from Url to getServer, and forwards both finish and error. The instance is created
 * on the first getInstance call and reused after that.
 */
package com.garnonia.mo.client.module.mofriend.httpmanger;

import android.content.Context;

import com.garnonia.mo.client.commons.https.imhttp.base.DimissionHttpManager;
import com.garnonia.mo.client.commons.https.imhttp.base.MyHttpSimpleListener;
import com.garnonia.mo.client.module.mofriend.bean.ResultCodeBean;
import com.garnonia.mo.client.module.mofriend.bean.request.DelFaceToFaceGroupRequestBean;
import com.garnonia.mo.client.module.mofriend.bean.request.FaceToFaceCreateGroupRequestBean;
import com.garnonia.mo.client.module.mofriend.bean.request.JoinFaceToFaceGroupRequestBean;
import com.garnonia.mo.client.module.mofriend.bean.result.FaceToFaceCreateGroupResultBean;
import com.garnonia.mo.client.module.mofriend.bean.result.JoinFaceToFaceGroupResultBean;
import com.pingan.mo.volley.volley.base.HttpError;

public class FaceToFaceHttpManager {

    /**
     * Holds the single instance; it starts null and getInstance fills it.
     */
    private static class FaceToFaceHttpManagerInstance{
        private static com.garnonia.mo.client.module.mofriend.httpmanger.FaceToFaceHttpManager INSTANCE;
    }

    public static FaceToFaceHttpManager getInstance() {
        if(com.garnonia.mo.client.module.mofriend.httpmanger.FaceToFaceHttpManager.FaceToFaceHttpManagerInstance.INSTANCE == null)
            com.garnonia.mo.client.module.mofriend.httpmanger.FaceToFaceHttpManager.FaceToFaceHttpManagerInstance.INSTANCE = new FaceToFaceHttpManager();
        return com.garnonia.mo.client.module.mofriend.httpmanger.FaceToFaceHttpManager.FaceToFaceHttpManagerInstance.INSTANCE;
    }

    public <T> void createFaceToFaceGroup(Context context, FaceToFaceCreateGroupRequestBean bean, final MyHttpSimpleListener<T> listener){
        DimissionHttpManager.getInstance(context).getServer(new MyHttpSimpleListener<FaceToFaceCreateGroupResultBean>() {
            @Override
            public void onHttpFinish(FaceToFaceCreateGroupResultBean faceToFaceCreateGroupResultBean) {
                // The cast to T is unchecked, so the caller's T must be
                // FaceToFaceCreateGroupResultBean or a supertype. Otherwise a ClassCastException
                // appears where the caller uses the value.
                listener.onHttpFinish((T) faceToFaceCreateGroupResultBean);
            }

            @Override
            public void onError(HttpError error, String errorResponse) {
                // Errors are passed on unchanged, along with the error response string.
                listener.onError(error, errorResponse);
            }
        },bean,com.garnonia.mo.client.module.mofriend.httpmanger.FaceToFaceHttpManager.Url.CREATE_FACE_TO_FACE_GROUP.getUrl());
    }

    public <T> void delFace2FaceGroupMember(Context context, DelFaceToFaceGroupRequestBean bean, final MyHttpSimpleListener<T> listener){
        DimissionHttpManager.getInstance(context).getServer(new MyHttpSimpleListener<ResultCodeBean>() {
            @Override
            public void onHttpFinish(ResultCodeBean result) {
                // The same unchecked cast applies here: the caller's T has to fit ResultCodeBean.
                listener.onHttpFinish((T) result);
            }

            @Override
            public void onError(HttpError error, String errorResponse) {
                listener.onError(error, errorResponse);
            }
        },bean,com.garnonia.mo.client.module.mofriend.httpmanger.FaceToFaceHttpManager.Url.DEL_FACE_TO_FACE_GROUP_MEMBER.getUrl());
    }

    public <T> void joinFace2FaceGroup(Context context, JoinFaceToFaceGroupRequestBean bean, final MyHttpSimpleListener<T> listener){
        DimissionHttpManager.getInstance(context).getServer(new MyHttpSimpleListener<JoinFaceToFaceGroupResultBean>() {
            @Override
            public void onHttpFinish(JoinFaceToFaceGroupResultBean result) {
                // The same unchecked cast applies here: the caller's T has to fit
                // JoinFaceToFaceGroupResultBean.
                listener.onHttpFinish((T) result);
            }

            @Override
            public void onError(HttpError error, String errorResponse) {
                listener.onError(error, errorResponse);
            }
        },bean,com.garnonia.mo.client.module.mofriend.httpmanger.FaceToFaceHttpManager.Url.JOIN_FACE_TO_FACE_GROUP.getUrl());
    }

    /**
     * Maps each request to its server path. The constructor takes the label first and the path
     * second, and getUrl returns only the path.
     */
    private enum Url{
        CREATE_FACE_TO_FACE_GROUP("面对面建群创建","/mo/imcloud/increment/createFace2FaceGroup.do"),
        DEL_FACE_TO_FACE_GROUP_MEMBER("退出面对面建群","/mo/imcloud/increment/delFace2FaceGroupMember.do"),
        JOIN_FACE_TO_FACE_GROUP("加入面对面群","/mo/imcloud/increment/joinFace2FaceGroup.do");

        private String url;
        private String message;
        private Url(String message, String url){
            this.message = message;
            this.url = url;
        }

        public String getUrl(){
            return this.url;
        }
    }

}
