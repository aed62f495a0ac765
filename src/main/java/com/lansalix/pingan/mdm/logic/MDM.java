package com.lansalix.pingan.mdm.logic;

import android.content.Context;
import android.content.Intent;

import com.lansalix.pingan.mdm.SafetyService;
import com.lansalix.pingan.mdm.YLPPSubService;
import com.lansalix.pingan.mdm.logic.manager.MDMManager;

/**
 * Starts the MDM client: the ids are read, one poll of the server runs now
 * ({@link SafetyService}) and the periodic job ({@link YLPPSubService}) keeps polling.
 */
public class MDM {

    public static void start(Context context) {
        MDMManager.init(context);
        context.startService(new Intent(context, SafetyService.class));
        context.startService(new Intent(context, YLPPSubService.class));
    }
}
