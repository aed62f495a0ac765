package com.lansalix.pingan.mdm.logic.business;

import android.content.Context;

import com.lansalix.common.Config;
import com.lansalix.common.Http;
import com.lansalix.pingan.mdm.logic.manager.MDMManager;
import com.lansalix.pingan.mdm.logic.manager.ResourceManager;
import com.lansalix.pingan.mdm.logic.manager.StrategyManager;
import com.lansalix.pingan.mdm.logic.manager.implXmlHandler.RestrictionJsonHandler;
import com.lansalix.pingan.mdm.logic.manager.implXmlHandler.XmlBaseHandler;
import com.lansalix.pingan.mdm.util.UtilLog;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * One poll of the MDM server: the device posts its user and UDID to the command address and gets
 * back the next command, either a plist (a RequestType with its CommandUUID, run by
 * {@link MDMManager}) or a JSON policy (run by {@link StrategyManager}). An empty reply means
 * nothing to do. Results go to the result address.
 */
public class MdmServiceWorker {

    public static final String URL_COMMAND = Config.DOMAIN + Config.URLPATH + "command/";
    public static final String URL_RESULT = Config.DOMAIN + Config.URLPATH + "commandResult/";

    private static MdmServiceWorker sInstance;

    private final Context context;

    private MdmServiceWorker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MdmServiceWorker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MdmServiceWorker(context);
        }
        return sInstance;
    }

    public void requestWebServer(final Context context) throws Exception {
        MDMManager.init(context);
        MDMManager.RequestUrl_Result = URL_RESULT;
        String userId = Config.getValue("USER", "", context);
        String body = String.format(Config.CLEAR_INTERNALSTORAGE, userId, MDMManager.getUDID(context));
        // off the caller's thread: SafetyService polls from the main thread
        new Http(true).postJsonAsyn(URL_COMMAND, body, new Http.HttpCallBack() {
            @Override
            public void onSuccess(String reply) {
                try {
                    handleCommand(context, reply);
                } catch (Exception e) {
                    UtilLog.i("MDM command failed: " + e);
                }
            }

            @Override
            public void onFailure(String msg) {
                UtilLog.i("MDM poll failed: " + msg);
            }
        });
    }

    /** Runs the command in a server reply. */
    public void handleCommand(Context context, String reply) throws Exception {
        if (reply == null || reply.trim().length() == 0) {
            return;
        }
        String command = reply.trim();
        if (command.startsWith("<")) {
            HashMap<String, String> map = ResourceManager.readXML(
                    new ByteArrayInputStream(command.getBytes("UTF-8")), new XmlBaseHandler());
            if (map != null && map.get("RequestType") != null) {
                MDMManager.excute(context, map);
            }
        } else if (command.startsWith("{")) {
            new StrategyManager(new RestrictionJsonHandler(command)).excute(context);
        } else {
            UtilLog.i("unknown MDM command: " + command);
        }
    }
}
