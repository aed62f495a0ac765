// Stand-in for the app's HTTP backend, one area of AppBackendServer: MDM: device registration, remote commands, wipe.
// The MDM client (com.lansalix) sends no access token: a device is known by its UDID and its user.
//   POST /mlink-mdm/services/deviceBaseInfo/     registers the device {UserId, UDID, IMEI, ModelName, OsType, ...}
//   POST /mlink-mdm/services/mdmDataWipe/detect  {UserId, UDID} -> {"Clear": true, "CmdId"} while a wipe of the
//                                                app's data is pending for the user, else {"Clear": false}
//   POST /mlink-mdm/services/mdmDataWipe/update  {CmdId}: the device has wiped the data
//   POST /mlink-mdm/services/command/            {UserId, UDID} -> the device's next command, a plist <dict> with
//                                                CommandUUID and RequestType (DeviceLock, ClearPasscode, EraseDevice,
//                                                RingDown, DeviceInformation, ...), a JSON policy with its CommandUUID
//                                                and PayloadType (Camera, RemoveProfile, ...), or an empty reply
//   POST /mlink-mdm/services/commandResult/      the device's plist result: CommandUUID and Status
package com.standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MdmApi implements AppBackendServer.Area {
    private static final String PATH = "/mlink-mdm/services/";
    private static final Pattern RESULT = Pattern.compile(
            "<key>CommandUUID</key>\\s*<string>([^<]*)</string>.*?<key>Status</key>\\s*<string>([^<]*)</string>", Pattern.DOTALL);

    private final AppBackendServer backend;
    /** UDID -> the device's last base information (with its UserId) */
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<String, JsonObject>();
    /** UDID -> commands not yet handed to the device: {CommandUUID, RequestType} */
    private final Map<String, List<String[]>> pending = new ConcurrentHashMap<String, List<String[]>>();
    /** username -> id of a wipe not yet done */
    private final Map<String, String> wipes = new ConcurrentHashMap<String, String>();
    /** command or wipe id -> the status the device returned ("Acknowledged"; "Done" for a wipe) */
    private final Map<String, String> statuses = new ConcurrentHashMap<String, String>();

    MdmApi(AppBackendServer backend) {
        this.backend = backend;
    }

    /**
     * Sends a command (its RequestType, or a JSON policy with its PayloadType and values) to every
     * device the user has registered; returns the command's id, or null while the user has no
     * registered device.
     */
    public synchronized String command(String username, String requestType) {
        String id = null;
        for (Map.Entry<String, JsonObject> device : devices.entrySet()) {
            if (username.equals(AppBackendServer.string(device.getValue(), "UserId"))) {
                id = id == null ? UUID.randomUUID().toString() : id;
                if (!pending.containsKey(device.getKey())) {
                    pending.put(device.getKey(), new ArrayList<String[]>());
                }
                pending.get(device.getKey()).add(new String[]{id, requestType});
            }
        }
        return id;
    }

    /** Asks the user's devices to wipe the app's data at their next login; returns the wipe's id. */
    public String wipe(String username) {
        String id = UUID.randomUUID().toString();
        wipes.put(username, id);
        return id;
    }

    /** What the device answered to a command or wipe ("Acknowledged", "Done"), or null before it has. */
    public String status(String id) {
        return statuses.get(id);
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) throws IOException {
        if (!path.startsWith(PATH)) {
            return null;
        }
        String action = path.substring(PATH.length());
        String user = AppBackendServer.string(request.json, "UserId");
        String udid = AppBackendServer.string(request.json, "UDID");
        if ("deviceBaseInfo/".equals(action)) {
            if (user == null || udid == null) {
                return AppBackendServer.result("400", "UserId and UDID needed", null);
            }
            devices.put(udid, request.json);
            return AppBackendServer.result("200", "ok", null);
        } else if ("mdmDataWipe/detect".equals(action)) {
            JsonObject reply = new JsonObject();
            String wipe = user == null ? null : wipes.get(user);
            reply.addProperty("Clear", wipe != null);
            if (wipe != null) {
                reply.addProperty("CmdId", wipe);
            }
            return reply;
        } else if ("mdmDataWipe/update".equals(action)) {
            String id = AppBackendServer.orKeep(AppBackendServer.string(request.json, "CmdId"), "");
            if (wipes.values().remove(id)) {
                statuses.put(id, "Done");
            }
            return AppBackendServer.result("200", "ok", null);
        } else if ("command/".equals(action)) {
            AppBackendServer.send(request.exchange, next(udid).getBytes("UTF-8"));
            return AppBackendServer.SENT;
        } else if ("commandResult/".equals(action)) {
            Matcher result = RESULT.matcher(new String(request.body, "UTF-8"));
            if (result.find()) {
                statuses.put(result.group(1), result.group(2));
            }
            return AppBackendServer.result("200", "ok", null);
        }
        return null;
    }

    /** The plist of the device's next command, or "" when it has none. */
    private synchronized String next(String udid) {
        List<String[]> commands = udid == null ? null : pending.get(udid);
        if (commands == null || commands.isEmpty()) {
            return "";
        }
        String[] command = commands.remove(0);
        if (command[1].startsWith("{")) {
            return "{\"CommandUUID\":\"" + command[0] + "\"," + command[1].substring(1);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>CommandUUID</key><string>" + command[0] + "</string>"
                + "<key>RequestType</key><string>" + command[1] + "</string></dict></plist>";
    }
}
