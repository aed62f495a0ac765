/*
 * Static helpers around installed components. subUnitResTocompant maps server SubUnitRes entries
 * to Compant models, and movePackageFiles unzips a component package into app storage via a
 * staging folder on the SD card, then records it in the MoComponet table. getTypeBySubID maps
 * known subunit ids to fixed integer types, and checkADBMode warns when USB debugging and mock
 * locations are both on.
 */
package com.garnonia.mo.client.module.moworkmain.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.bean.SubUnitRes;
import com.garnonia.mo.client.module.moworkmain.db.MoComponet;
import com.garnonia.mo.client.plugin.navigation.Compant;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ComponetUtil {



    /**
     * 将格式转换为componet
     *
     * @param subUnits
     * @return
     */
    public static List<Compant> subUnitResTocompant(Context ctx ,List<SubUnitRes> subUnits , String totalVersion) {
        // Null or empty input gives null, not an empty list; a list in which every version fails
        // to parse gives an empty list.
        if (subUnits == null || subUnits.size() == 0) {
            return null;
        }
        List<Compant> compants = new ArrayList<>();
        // One try covers the whole loop. An entry whose version Float.parseFloat rejects is
        // skipped, and the remaining entries are still converted.
        try {
            for (SubUnitRes subUnit : subUnits) {
                Compant compant = new Compant();
                compant.setC_size(subUnit.getJarSize());
                compant.setC_title(subUnit.getSubUnitName());
                compant.setSub_index(subUnit.getUnitUrl());
                // Icon file name from the page key, e.g. key abc gives /abc.png, later appended to
                // sub_path in movePackageFiles.
                compant.setSub_picName("/" + subUnit.getUnitPageIobsKey() + ".png");
                try {
                    // Version as float, so "1.10" and "1.1" both become 1.1 and compare equal;
                    // LoadLocalCompentManager compares stored versions as floats too.
                    compant.setSubUnitVersion(Float.parseFloat(subUnit.getSubUnitVersion()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }
                if (!TextUtils.isEmpty(subUnit.getUnitPageUri())) {
                    // UTF-8 is a charset every Java platform must support, so the outer
                    // UnsupportedEncodingException catch is not expected to run; if it did, the
                    // loop would end and only the entries built so far would be returned.
                    compant.setC_picUrl(URLDecoder.decode(subUnit.getUnitPageUri(), "UTF-8"));
                }
                if (!TextUtils.isEmpty(subUnit.getPkgUri())) {
                    compant.setDownloadUrl(URLDecoder.decode(subUnit.getPkgUri(), "UTF-8"));
                }

                compant.setC_description(subUnit.getSubUnitDesc() + "\n" + subUnit.getUpdateContent());
                // e.g. subUnit EOA gives /EOA, the folder name used under both the SD card root
                // and getFilesDir in movePackageFiles.
                compant.setSub_path("/" + subUnit.getSubUnit());


                compant.setSubUnit(subUnit.getSubUnit());



                compant.setSubUnitStatus(subUnit.getSubUnitStatus());


                //设置totalVersion;
                compant.setTotalVersion(totalVersion);
                //设置更新按钮点击状态
                compant.updating = subUnit.updating;
                compants.add(compant);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return compants;
    }


    /**
     * With a null context nothing is done. With a null zip no files move, but a database row is
     * still written with an empty unit directory.
     */
    public static void movePackageFiles(Context context,File locationZipFile, Compant componet) throws IOException {
        if (context != null) {
            String target = CommFileUtil.getSDCardPath() + componet.getSub_path();
            if (null != locationZipFile) {
                File targetFolder = new File(target);
                String imComponet = context.getFilesDir() + componet.getSub_path();
                File originFolder = new File(imComponet);
                // Canonical-path checks reject a sub_path such as /../x that would reach outside
                // the SD card root or getFilesDir, before any file is touched.
                if (!isInsideFolder(new File(CommFileUtil.getSDCardPath() + File.separator), targetFolder)
                        || !isInsideFolder(context.getFilesDir(), originFolder)) {
                    throw new IOException("Invalid component path: " + componet.getSub_path());
                }
                // Order matters: unzip into the staging folder, delete the old installed copy so
                // stale files do not survive, copy the staging folder into getFilesDir keeping its
                // name (so /EOA lands at files/EOA), then delete the staging folder.
                CommFileUtil.unZipFiles(locationZipFile.getPath(), target);
                FileUtils.deleteDirectory(originFolder);
                FileUtils.copyDirectoryToDirectory(targetFolder, context.getFilesDir());
                FileUtils.deleteDirectory(targetFolder);
            }
            // 完成插件包的解压后，更新数据库
            MoComponet contact = new MoComponet();
            // 定义在ComponetFactory内的icon，需要以此来区分是否需要从本地解析图片
            contact.setBackgroundimageresid("icon_dig");
            // 对应小区域组件此项为空
            contact.setIconiobskey("");
            contact.setJarversion("");
            contact.setUniturl(componet.getSub_index());
            contact.setUnitpageiconiobskey("");
            // 图标路径
            contact.setIcondirpath(componet.getSub_path() + componet.getSub_picName());

            // This type is always replaced below, either by the existing row's type or by a new
            // one.
            contact.setUnittype(componet.getSub_type());

            // 子项目名称
            contact.setSubunitname(componet.getC_title());
            // 子项目标识
            contact.setSubunit(componet.getSubUnit());

            if (null != locationZipFile) {
                contact.setUnitdirpath(componet.getSub_path());
            } else {
                contact.setUnitdirpath("");
            }
            // 子项目版本，即插件包的版本
            contact.setSubunitvesion(String.valueOf(componet.getSubUnitVersion()));
            // 插件包状态
            contact.setUnithashupdate(1);


            List<MoComponet> MoComponets = MoComponet.restoreWithSubunit(context, componet.getSubUnit());
            // PS only gets its version updated and is never saved as a row; its icon path is
            // cleared first.
            if ("PS".equals(componet.getSubUnit())) {
                //PS组件特殊处理: 只更新版本
                contact.setIcondirpath("");
                contact.updateSubUnitVersion(context, "PS");
            }
            if (MoComponets != null && MoComponets.size() > 0) {
                //在插入新的数据之前，首先判断一下数据库中是否已存在，如果已存在，则使用原有数据的componet_type
                contact.setId(MoComponets.get(0).getId());
                contact.setUnittype(MoComponets.get(0).getUnittype());
            } else {
                // A new component gets a type one above the current maximum, e.g. 20 gives 21.
                contact.setUnittype(MoComponet.getMaxComponetType(context) + 1);
            }
            // PS组件不存库，其他组件保存
            if (!"PS".equals(componet.getSubUnit())) {
                contact.save(context);
            }
        }
    }


    /**
     * The trailing separator stops a sibling such as /data/files2 from matching base /data/files;
     * canonical paths resolve .. segments and symbolic links first.
     */
    private static boolean isInsideFolder(File base, File child) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return child.getCanonicalPath().startsWith(basePath);
    }


    /**
     * 根据不同的subunitId获取不同的type
     *
     * @return
     */
    public static int getTypeBySubID(String subId) {
        int type = -1;
        if (TextUtils.isEmpty(subId)) {
            return type;
        }
        switch (subId) {
            case "zztj-mobile":
                //知知天机
                type = 17;
                break;
            case "EOA":
                //人事
                type = 0;
                break;
            case "TYPE_LIVE":
                //企业号活动
                type = -8;
                break;
            case "LOTTER":
                //企业号抽奖
                type = -4;
                break;
            case "PAFC":
                type = -12;
                break;
            case "DTMM":
                type = -17;
                break;
            case "YYZS":
                type = -11;
                break;
            case "DHHY":
                type = 13;
                break;
            case "SPHY":
                type = 1;
                break;

            case "ZSHY":
                type = -13;
                break;

            case "GWGG":
                type = 6;
                break;
            case "CK":
                type = 4;
                break;
            case "HDQ":
                type = 14;
                break;
            case "PS":
                type = 8;
                break;
            case "HYYD":
                type = 15;
                break;
            case "YZ":
                type = -9;
                break;
            case "YDDK":
                type = -7;
                break;
            case "PACH":
                type = -1;
                break;
            case "PADT":
                type = -5;
                break;

            case "PW_REDPACKET":
                type = -19;
                break;
            //云企+
            case "YQBRN":
                type = -16;
                break;

            case "SDB_AMS":
                type = -18;
                break;

            case "YJGL":
                type = 16;
                break;

            case "PUBLIC_ACCOUNT":
                type = -14;
                break;

            case "VIDEO_MEETING":
                type = -21;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Returns true and shows a toast only when ADB and mock locations are both enabled. The
     * mock-location setting is read only up to API 22 (LOLLIPOP_MR1); on later versions
     * isOpenMockLocation is false, so the method returns false.
     */
    public static boolean checkADBMode(Activity homeActivity) {
        boolean isOpenADB = Settings.Secure.getInt(homeActivity.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) > 0;

        boolean isOpenMockLocation =
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                        Settings.Secure.getInt(homeActivity.getContentResolver(),
                                Settings.Secure.ALLOW_MOCK_LOCATION, 0) > 0;

        if (isOpenADB && isOpenMockLocation) {
            CommToastUtil.show(homeActivity, homeActivity.getString(R.string.mock_location_toast));
            return true;
        }
        return false;
    }
}
