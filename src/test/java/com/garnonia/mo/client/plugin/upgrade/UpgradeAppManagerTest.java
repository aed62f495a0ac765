/*
 * Checks how parseNewVersionResponse ranks a backend reply as no upgrade, advised or forced,
 * against an installed version 1.2.0 (code 120). The @Before method writes that version into
 * Robolectric's package info. state() builds a reply with a base version, update status,
 * special-version list and optional minimum version, and returns the upgradeState the singleton
 * manager derives from it. The cases: the same version gives nothing; a newer version with status
 * "0" is advised; status "1", an installed version named in the special list, or a minimum above
 * 1.2.0 each force the upgrade; a null reply yields null.
 */
package com.garnonia.mo.client.plugin.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.garnonia.mo.client.plugin.upgrade.bean.AppUpgrade;
import com.garnonia.mo.client.plugin.upgrade.bean.AppUpgradeBaseVersionBean;
import com.garnonia.mo.client.plugin.upgrade.bean.AppUpgradeMinVersionBean;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeInfoResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the reply of the upgrade check turns into none, optional or forced (installed: 1.2.0, code 120). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAppManagerTest {

    @Before
    public void installedVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // The package info is the one the package manager returns for the app, so the versions set
        // here are the installed ones.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.2.0";
        info.versionCode = 120;
    }

    private static int state(String version, String updateStatus, String specialVersion, String minVersion) {
        UpgradeInfoResult result = new UpgradeInfoResult();
        result.body = new AppUpgrade();
        result.body.baseVersion = new AppUpgradeBaseVersionBean();
        result.body.baseVersion.version = version;
        result.body.baseVersion.updateStatus = updateStatus;
        result.body.baseVersion.specialVersion = specialVersion;
        result.body.baseVersion.updateUrl = "http://127.0.0.1/app.apk";
        // Without a minimum version the reply has no minVersion object at all.
        if (minVersion != null) {
            result.body.minVersion = new AppUpgradeMinVersionBean();
            result.body.minVersion.version = minVersion;
        }
        // The same singleton manager parses every case.
        return UpgradeAppManager.getInstance().parseNewVersionResponse(result).upgradeState;
    }

    @Test
    public void serverStatusDecidesUnlessTheInstalledVersionIsTooOldOrSpecial() {
        assertEquals(UpgradeAppManager.STATUS_UPGRADE_NOTHING, state("1.2.0", "0", null, null));
        // The minimum 1.1.0 is below the installed 1.2.0, so the upgrade stays advised.
        assertEquals(UpgradeAppManager.STATUS_UPGRADE_ADVISE, state("1.2.1", "0", null, "1.1.0"));
        assertEquals(UpgradeAppManager.STATUS_UPGRADE_FORCE, state("1.2.1", "1", null, null));
        // The special list is comma-separated and names the installed 1.2.0.
        assertEquals(UpgradeAppManager.STATUS_UPGRADE_FORCE, state("1.2.1", "0", "1.1.9,1.2.0", null));
        // The minimum 1.2.1 is above the installed 1.2.0.
        assertEquals(UpgradeAppManager.STATUS_UPGRADE_FORCE, state("1.2.1", "0", null, "1.2.1"));
        assertTrue(UpgradeAppManager.getInstance().parseNewVersionResponse(null) == null);
    }
}
