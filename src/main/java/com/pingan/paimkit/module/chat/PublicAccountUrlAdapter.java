/*
 * Rewrites public-account URLs so that internal hosts become external ones. setPublicAccountDomain
 * stores a JSON mapping in shared preferences and clears a one-entry static cache.
 * getPublicAccountDomain reads that mapping, swaps a matching host, and remembers its last input
 * and result. switchFileUrl runs that lookup and then swaps the file-storage host.
 * filterPublicAccountWebUrl does not use the stored mapping: it swaps fixed hosts chosen by the
 * PAConfig tag and adds query markers to "pubmoout" links, and the cache fields are static and
 * shared by all callers.
 */
package com.pingan.paimkit.module.chat;

import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.utils.SharedPreferencesUtil;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：替换公众号链接类，用于替换公众号的基础数据什么的
 */
public class PublicAccountUrlAdapter {

    private static final String KEY_PUBLIC_ACCOUNT_DOMAIN = "key_public_account_domain";

    private static final String NAME_PUBLIC_ACCOUNT_DOMAIN = "name_public_account_domain";

    /**
     * Last input seen by getPublicAccountDomain; with mPublicAccountDomain it forms the cache key
     * and value.
     */
    private static String mPublicAccountReplaceDomain = "";

    /**
     * Result computed for mPublicAccountReplaceDomain; it equals the input when no mapping
     * matched.
     */
    private static String mPublicAccountDomain = "";


    /**
     * 保存域名替换配置的json，供解析替换用
     */
    public static void setPublicAccountDomain(String domain) {

        // Saving a new config clears the cached result, so the next request resolves it again.
        SharedPreferencesUtil.setValue(AppGlobal.getInstance().getApplicationContext(), NAME_PUBLIC_ACCOUNT_DOMAIN,
                KEY_PUBLIC_ACCOUNT_DOMAIN, domain);
        mPublicAccountReplaceDomain = "";
        mPublicAccountDomain = "";
    }

    /**
     * 这里需要过滤所有公众号域名
     */
    public static String getPublicAccountDomain(String domain) {
        // Accepts a whole URL or a bare host. Empty or null input returns an empty string and
        // leaves the cache untouched.
        if (TextUtils.isEmpty(domain)) {
            return "";
        }

        //如果不是第一次，且传递进来的Domain跟第一次是一样的，那么第一次解析过了
        //并且解析过的值肯定是域名不是原文的地址
        //所以保存下来，后续直接返回
        if (!TextUtils.isEmpty(mPublicAccountReplaceDomain)
                && mPublicAccountReplaceDomain.equals(domain)
                && !TextUtils.isEmpty(mPublicAccountDomain)
                && !mPublicAccountDomain.equals(mPublicAccountReplaceDomain)) {
            // The cache only serves a lookup that actually changed the value. When nothing
            // matched, the result equals the input, so each repeat call reads preferences and
            // parses the JSON again.
            return mPublicAccountDomain;
        }
        //第一次进来或者这次获取的跟上次获取的不是一个，相反的，那么重新解析
        mPublicAccountReplaceDomain = domain;
        // Seeding the result with the input means every early exit below returns the input
        // unchanged.
        mPublicAccountDomain = domain;

        String publicAccountDomainJson = (String) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(),
                NAME_PUBLIC_ACCOUNT_DOMAIN, KEY_PUBLIC_ACCOUNT_DOMAIN, "");

        if (!TextUtils.isEmpty(publicAccountDomainJson)) {
            try {
                JSONObject jsonObject = new JSONObject(publicAccountDomainJson);
                // Mappings are read only when resultCode is 200; any other code falls through and
                // returns the input.
                if (200 == jsonObject.optInt("resultCode")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("value");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJSONObject = jsonArray.optJSONObject(i);
                            // Each entry pairs an internal "domainKey" with an external
                            // "outAddress". Entries missing either are skipped, and the first
                            // matching entry wins.
                            String innerDomain = itemJSONObject.optString("domainKey");
                            String outDomain = itemJSONObject.optString("outAddress");
                            if (TextUtils.isEmpty(innerDomain) || TextUtils.isEmpty(outDomain)) {
                                continue;
                            }
                            //先比对是不是原文的地址
                            if (domain.equals(innerDomain)) {
                                // String.replace swaps every occurrence of the internal host in
                                // the string, not only the host part.
                                mPublicAccountDomain = domain.replace(innerDomain, outDomain);
                                return mPublicAccountDomain;
                            } else {
                                //没有再比对整个URL的HOST

                                String host = URI.create(domain).getHost();

                                //如果有匹配的内网域名就替换成外网域名
                                if (!TextUtils.isEmpty(host) && host.equals(innerDomain)) {
                                    mPublicAccountDomain = domain.replace(innerDomain, outDomain);
                                    return mPublicAccountDomain;
                                }
                            }
                        }
                    } else {
                        return mPublicAccountDomain;
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                return mPublicAccountDomain;
            }
        }

        //没有需要替换，就直接返回原地址
        return mPublicAccountDomain;
    }

    /**
     * Returns null for empty input. Otherwise it runs the stored-mapping lookup first, so the
     * file-host swap applies to that result; only one of the two file hosts is swapped, and the
     * test host is checked first.
     */
    public static String switchFileUrl(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        String url = fileUrl;
        url = getPublicAccountDomain(url);
        if (url.contains("files-test.corp.example")) {
            url = url.replace("files-test.corp.example", "files.public.example");
        } else if (url.contains("files.corp.example")) {
            url = url.replace("files.corp.example", "files.public.example");
        }
        return url;
    }

    /**
     * Returns null for empty input. The steps run in order: file-host swap, then a host swap
     * chosen by PAConfig.getConfigTAG(), then the "pubmoout" markers; tags other than "prd", "uat"
     * and "stg2" skip the host swap.
     */
    public static String filterPublicAccountWebUrl(String url, boolean isTimeStamp) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        //替换文件存储域名
        if (url.contains("files-test.corp.example")) {
            url = url.replace("files-test.corp.example", "files.public.example");
        } else if (url.contains("files.corp.example")) {
            url = url.replace("files.corp.example", "files.public.example");
        }

        switch (PAConfig.getConfigTAG()) {
            // "prd" and "uat" share one branch, and only the first matching host in the chain is
            // swapped.
            case "prd":
            case "uat":
                if (url.contains("pub.corp.example:8080")) {
                    url = url.replace("pub.corp.example:8080",
                            "pub.public.example:10080");
                    //处理图文统计
                    if (url.contains("imageTextStatistics.do")
                            && !url.contains("&peimcMobile=true")) {
                        // The statistics marker is appended at most once, detected by its exact
                        // "&peimcMobile=true" text.
                        url = url + "&peimcMobile=true";
                    }

                } else if (url.contains("pubadmin.corp.example:8080")) {
                    url = url.replace("pubadmin.corp.example:8080",
                            "pubadmin.public.example:20080");
                } else if (url.contains("portal.corp.example/")) {
                    url = url.replace("portal.corp.example/",
                            "mo.public.example/portal/").replace("http://", "https://");
                } else if (url.contains("203.0.113.39/")) {
                    url = url.replace("203.0.113.39/",
                            "mo-stg.public.example/portal/").replace("http://", "https://");
                }
                break;
            case "stg2":
                if (url.contains("pub-stg.corp.example:40739")) {
                    url = url.replace("pub-stg.corp.example:40739",
                            "test-pub.public.example:10080");
                    //处理图文统计
                    if (url.contains("imageTextStatistics.do")
                            && !url.contains("&peimcMobile=true")) {
                        url = url + "&peimcMobile=true";
                    }
                } else if (url.contains("pubadmin-stg.corp.example:40737")) {
                    url = url.replace("pubadmin-stg.corp.example:40737",
                            "test-pub.public.example:20080");
                }
                break;
        }

        // "mobilekey" is appended before the time stamp, so the "?" test below also sees it. When
        // isTimeStamp is true, a cst value in epoch milliseconds is added, joined with "&" if the
        // URL already has a "?" and with "?" otherwise.
        if (url.contains("pubmoout")) {
            if (!url.contains("mobilekey")) {
                url = url + "mobilekey";
            }
            if (isTimeStamp) {
                if (url.contains("?")) {
                    url = url + "&cst=" + System.currentTimeMillis();
                } else {
                    url = url + "?cst=" + System.currentTimeMillis();
                }
            }
        }
        return url;
    }
}
