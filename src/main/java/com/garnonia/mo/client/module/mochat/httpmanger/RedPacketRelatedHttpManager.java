/*
 * Builds POST requests against the red packet service and sends them through the inherited Volley
 * request method. Each call reads the host from MoEnvironment and appends a fixed path, so a host
 * change applies from the next request on. The query and open calls are asynchronous and report to
 * the caller's HttpSimpleListener, while getOrderStatus and sendMessage send synchronously and
 * return the HttpResponse. The release methods remove pending requests by their path constants.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.support.v4.util.ArrayMap;

import com.garnonia.mo.client.app.MoEnvironment;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.util.Map;

import org.json.JSONObject;

public class RedPacketRelatedHttpManager extends BaseHttpManager {

    private static final String TAG = RedPacketRelatedHttpManager.class.getSimpleName();

    private static final String SEND_MESSAGE_URL =  "/peimc_pay/rest/redenvelope/sendMsg";
    private static final String GET_ORDER_STATUS_URL = "/peimc_pay/rest/redenvelope/getOrderStatus";
    private static final String QUERY_AMOUNT_URL =  "/peimc_pay/rest/custom/queryAmount";

    //创建红包
    private static final String CREATE_RED_PACKET_URL = "/peimc_pay/rest/redenvelope/create";

    //查询剩余红包个数
    private static final String GET_REMAIN_SIZE_URL = "/peimc_pay/rest/redenvelope/getRemainSize";

    //领取红包
    private static final String OPEN_RED_PACKET_URL = "/peimc_pay/rest/redenvelope/receive";

    //查询红包领取明细
    private static final String QUERY_RED_PACKET_DETAIL_URL = "/peimc_pay/rest/redenvelope/getRedEnvelopeInfo";

    private String getHost() {
        return MoEnvironment.getInstance().getRedPacketHost();
    }

    /**
     * Error codes are kept as strings, so compare them with equals, not ==.
     */
    public static final String ERROR_CODE_RED_PACKET_ALL_ROBBED = "810";
    public static final String ERROR_CODE_ACCOUNT_NOT_OPEN = "820";
    public static final String ERROR_CODE_RED_PACKET_EXPIRED = "821";
    public static final String ERROR_CODE_BANK_UNBIND = "828";

    /**
     * 查询红包是否还有剩余。
     */
    public void queryRemainResult(String requestId, HttpSimpleListener httpSimpleListener) {
        String url = getHost() + GET_REMAIN_SIZE_URL;
        HttpActionRequestEx httpActionRequestEx = new HttpActionRequestEx("POST",
                url);
        // Every parameter value must already be a String, so numbers are converted before they are
        // put.
        Map<String, String> params = new ArrayMap<>();
        params.put("id", requestId);
        PALog.i(TAG, "queryRemainResult params: id:" + requestId);
        httpActionRequestEx.setParamData(params);
        httpActionRequestEx.setDataTransfersType(100);
        httpActionRequestEx.setHttpListener(httpSimpleListener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequestEx);
    }

    /**
     * 领取红包.
     * @param id itemid
     * @param msgType single/group
     * @param command command
     * @param httpSimpleListener
     */
    public void openRedPacket(String id, String msgType, String command,
            HttpSimpleListener httpSimpleListener) {
        String url = getHost() + OPEN_RED_PACKET_URL;
        HttpActionRequestEx httpActionRequestEx = new HttpActionRequestEx("POST",
                url);
        Map<String, String> params = new ArrayMap<>();
        params.put("id", id);
        params.put("msgType", msgType);
        params.put("command", command);
        PALog.i(TAG, "openRedPacket params: id:" + id + " msgType:" + msgType);

        // Unlike the other calls, this one sends its parameters as a JSONObject with transfer type
        // 300 rather than a plain map with type 100; the command value is sent but not logged.
        httpActionRequestEx.setParamData(new JSONObject(params));
        httpActionRequestEx.setDataTransfersType(300);
        httpActionRequestEx.setHttpListener(httpSimpleListener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequestEx);
    }

    /**
     * 查询红包领取明细
     * @param sendId 红包id
     * @param pageNo page number
     * @param pageNum the lines requested per page
     * @param maxSort max sort value
     */
    public void queryRedPacketDetail(String sendId, long pageNo, long pageNum, int maxSort,
            HttpSimpleListener httpSimpleListener) {
        String url = getHost() + QUERY_RED_PACKET_DETAIL_URL;
        HttpActionRequestEx httpActionRequestEx = new HttpActionRequestEx("POST",
                url);
        Map<String, String> params = new ArrayMap<>();
        params.put("sendId", sendId);
        // The wire keys are lower-case "pageno" and "pagenum", and numbers are sent as decimal
        // strings: pageNo 2, pageNum 20 and maxSort 0 send "2", "20" and "0".
        params.put("pageno", String.valueOf(pageNo));
        params.put("pagenum", String.valueOf(pageNum));
        params.put("maxSort", String.valueOf(maxSort));
        PALog.i(TAG, "queryRedPacketDetail params: sendId:" + sendId + " pageNo:" + pageNo + " pagenum:" + pageNum + " maxSort:" + maxSort);

        httpActionRequestEx.setParamData(params);
        httpActionRequestEx.setDataTransfersType(100);
        httpActionRequestEx.setHttpListener(httpSimpleListener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequestEx);
    }

    /**
     * 查询余额
     * @param httpSimpleListener
     */
    public void queryAmount(HttpSimpleListener httpSimpleListener) {
        String url = getHost() + QUERY_AMOUNT_URL;
        HttpActionRequestEx httpActionRequestEx = new HttpActionRequestEx("POST", url);
        Map<String, String> params = new ArrayMap<>();
        // No parameters are added; the empty map is still set on the request.
        httpActionRequestEx.setParamData(params);
        httpActionRequestEx.setDataTransfersType(100);
        httpActionRequestEx.setHttpListener(httpSimpleListener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequestEx);
    }

    /**
     * 通过红包id查询红包是否已经创建
     * @param requestId
     */
    public HttpResponse getOrderStatus(String requestId){
        String url = getHost() + GET_ORDER_STATUS_URL;
        HttpActionRequestEx httpActionRequestEx = new HttpActionRequestEx("POST",
                url);
        Map<String, String> params = new ArrayMap<>();
        params.put("id", requestId);

        httpActionRequestEx.setParamData(params);
        httpActionRequestEx.setDataTransfersType(100);

        // Synchronous: no listener is attached and the response comes back as the return value, so
        // the caller waits for it on the calling thread.
        return mVolleyMethodImpl.sendSyncHttpRequest(httpActionRequestEx);
    }

    /**
     * 红包创建后再通过此接口发送红包消息
     * @param requestId
     * @param msgType
     */
    public HttpResponse sendMessage(String requestId, String msgType) {
        String url = getHost() + SEND_MESSAGE_URL;
        HttpActionRequestEx httpActionRequestEx = new HttpActionRequestEx("POST",
                url);
        Map<String, String> params = new ArrayMap<>();
        params.put("id", requestId);
        params.put("msgType", msgType);

        httpActionRequestEx.setParamData(params);
        httpActionRequestEx.setDataTransfersType(100);

        // Like getOrderStatus, this returns the response directly; msgType is passed through
        // without checks.
        return mVolleyMethodImpl.sendSyncHttpRequest(httpActionRequestEx);
    }

    @Override
    public void releaseRequest() {
        VolleyMethod.getInstance().removeRequest(QUERY_AMOUNT_URL);
        VolleyMethod.getInstance().removeRequest(CREATE_RED_PACKET_URL);
        VolleyMethod.getInstance().removeRequest(GET_ORDER_STATUS_URL);
        VolleyMethod.getInstance().removeRequest(SEND_MESSAGE_URL);
    }

    public void releaseOpenRedPacketRequest(){
        VolleyMethod.getInstance().removeRequest(OPEN_RED_PACKET_URL);
    }

    public void releaseQueryDetailRequest(){
        VolleyMethod.getInstance().removeRequest(QUERY_RED_PACKET_DETAIL_URL);
    }

    public void releaseGetRemainSizeRequest(){
        VolleyMethod.getInstance().removeRequest(GET_REMAIN_SIZE_URL);
    }


}
