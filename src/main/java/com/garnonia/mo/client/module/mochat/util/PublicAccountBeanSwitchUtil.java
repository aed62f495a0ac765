/*
 * Maps public-account records between the server bean types (list items, search results and detail
 * results) and the PublicAccountContact entity, in both directions. Each converter builds a fresh
 * contact or bean and copies menu, verification, name, username, heart ID, description, image,
 * default-follow, visibility, cancel and type fields one by one, turning integer 1/0 flags into
 * booleans and back. The converters differ in how they set the enable state. The list converters
 * keep the locally stored value when the server sends no operate code, the single-item converter
 * sets 0 in that case, and the reverse converter derives an "A" or "D" operate code from enable.
 * The search and detail converters never set enable and take the username from the account's jid.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.text.TextUtils;

import com.garnonia.mo.client.module.mochat.bean.PublicAccountBean;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountDetailBean;
import com.garnonia.mo.client.module.mochat.bean.SearchPublicAccountBean;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.PublicAccountUrlAdapter;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 转换公众号类型工具类
 */
public class PublicAccountBeanSwitchUtil {

    /**
     * 将服务器请求到的公众号列表转换为公众号实体列表
     * @param publicAccountBean
     * @return
     */
    public static List<PublicAccountContact> publicAccountBeanSwitchPublicAccountContactList(PublicAccountBean publicAccountBean){
        // Always returns a list, which is empty when the bean or its list is null, or when every
        // item is null.
        List<PublicAccountContact> publicAccountList = new ArrayList<PublicAccountContact>();

        if (publicAccountBean != null){
            List<PublicAccountBean.PublicAccountList> accountLists = publicAccountBean.getList();
            // Null items are skipped, so the result can be shorter than the input list.
            if (accountLists != null && accountLists.size() > 0){
                for (int i = 0;i < accountLists.size();i++){
                    PublicAccountBean.PublicAccountList publicAccountListObject = accountLists.get(i);
                    if (publicAccountListObject != null){
                        PublicAccountContact publicAccountObject = new PublicAccountContact();
                        // 菜单
                        publicAccountObject.setMenus(publicAccountListObject.getMenu());
                        // 认证类型
                        publicAccountObject.setVerificationType(publicAccountListObject.getVerificationType());
                        // 公众号昵称
                        publicAccountObject.setNickname(publicAccountListObject.getName());
                        // 公众号的jid的username
                        publicAccountObject.setUsername(publicAccountListObject.getUsername());
                        // 公众号的heartId
                        publicAccountObject.setHeartID(publicAccountListObject.getHeartID());
                        // 公众号的认证内容
                        publicAccountObject.setAuthInfo(publicAccountListObject.getVerificationContent());
                        // 公众号简介
                        publicAccountObject.setCompendium(publicAccountListObject.getDescription());
                        // 公众号图片URL路径
                        publicAccountObject.setImagePath(publicAccountListObject.getAlbumUrl());
                        // 是否为缺省关注 1为缺省关注
                        publicAccountObject.setDefaultAttention(publicAccountListObject.getDefaultLink() == 1 ? true : false);
                        // 是否可见
                        publicAccountObject.setHideable(publicAccountListObject.getHideable());
                        // 是否可以取消关注
                        boolean canCancle = publicAccountListObject.isCanCancelAttention() == 1 ? true : false;
                        // The server sends this flag as an int; only 1 maps to true, so 0 or any
                        // other value means attention cannot be cancelled.
                        publicAccountObject.setCanCancelAttention(canCancle);
                        // 公众号类型标识
                        publicAccountObject.setPublicAccountType(publicAccountListObject.getType());
                        // 操作类型： A新增 D删除
                        String operate = publicAccountListObject.getOperate();
                        // With no operate code, the enable value already stored for this username
                        // in the local database is carried over, so a stored contact with enable 1
                        // stays at 1 and an unknown username gets 0.
                        if(TextUtils.isEmpty(operate)) {
                            // A new DAO over the default database helper is created for each item
                            // that has no operate code.
                            PublicAccountDao publicAccountdao = new PublicAccountDao(
                                    PMDataManager
                                            .defaultDbHelper());
                            PublicAccountContact tempPublicAccountObject = publicAccountdao.getPublicAccount(publicAccountListObject.getUsername());
                            int enable = 0;
                            if(tempPublicAccountObject != null) {
                                enable = tempPublicAccountObject.getEnable();
                            }
                            publicAccountObject.setEnable(enable);
                        } else {
                            // Any non-empty code other than "D" counts as an add: "D" gives 0,
                            // while "A" or any other code gives 1.
                            boolean isdelete = "D".equals(operate);
                            publicAccountObject.setEnable(isdelete ? 0 : 1);
                        }
                        publicAccountList.add(publicAccountObject);
                    }
                }
            }
        }
        return publicAccountList;

    }

    /**
     * 将服务器请求到的公众号列表转换为公众号实体列表,并设置推荐id
     * @param accountLists
     * @return
     */
    public static List<PublicAccountContact> publicAccountBeanListSwitchPublicAccountContactList(List<PublicAccountBean.PublicAccountList> accountLists,int recommendId){
        // Uses the same mapping as the converter above, but takes the item list directly and tags
        // each contact with recommendId.
        List<PublicAccountContact> publicAccountList = new ArrayList<PublicAccountContact>();

            // A null or empty list yields an empty result.
            if (accountLists != null && accountLists.size() > 0){
                for (int i = 0;i < accountLists.size();i++){
                    PublicAccountBean.PublicAccountList publicAccountListObject = accountLists.get(i);
                    if (publicAccountListObject != null){
                        PublicAccountContact publicAccountObject = new PublicAccountContact();
                        // 菜单
                        publicAccountObject.setMenus(publicAccountListObject.getMenu());
                        // 认证类型
                        publicAccountObject.setVerificationType(publicAccountListObject.getVerificationType());
                        // 公众号昵称
                        publicAccountObject.setNickname(publicAccountListObject.getName());
                        // 公众号的jid的username
                        publicAccountObject.setUsername(publicAccountListObject.getUsername());
                        // 公众号的heartId
                        publicAccountObject.setHeartID(publicAccountListObject.getHeartID());
                        // 公众号的认证内容
                        publicAccountObject.setAuthInfo(publicAccountListObject.getVerificationContent());
                        // 公众号简介
                        publicAccountObject.setCompendium(publicAccountListObject.getDescription());
                        // 公众号图片URL路径
                        publicAccountObject.setImagePath(publicAccountListObject.getAlbumUrl());
                        // 是否为缺省关注 1为缺省关注
                        publicAccountObject.setDefaultAttention(publicAccountListObject.getDefaultLink() == 1 ? true : false);
                        // 是否可见
                        publicAccountObject.setHideable(publicAccountListObject.getHideable());
                        // 是否可以取消关注
                        boolean canCancle = publicAccountListObject.isCanCancelAttention() == 1 ? true : false;
                        publicAccountObject.setCanCancelAttention(canCancle);
                        // 公众号类型标识
                        publicAccountObject.setPublicAccountType(publicAccountListObject.getType());
                        // 操作类型： A新增 D删除
                        String operate = publicAccountListObject.getOperate();
                        // The same enable rule applies: no operate code keeps the stored enable
                        // value (0 if the username is not in the database), "D" gives 0 and any
                        // other code gives 1.
                        if(TextUtils.isEmpty(operate)) {
                            PublicAccountDao publicAccountdao = new PublicAccountDao(
                                    PMDataManager
                                            .defaultDbHelper());
                            PublicAccountContact tempPublicAccountObject = publicAccountdao.getPublicAccount(publicAccountListObject.getUsername());
                            int enable = 0;
                            if(tempPublicAccountObject != null) {
                                enable = tempPublicAccountObject.getEnable();
                            }
                            publicAccountObject.setEnable(enable);
                        } else {
                            boolean isdelete = "D".equals(operate);
                            publicAccountObject.setEnable(isdelete ? 0 : 1);
                        }
                        // Every contact produced by this call gets the same recommendId.
                        publicAccountObject.setRecommendId(recommendId);
                        publicAccountList.add(publicAccountObject);
                    }
                }
            }
        return publicAccountList;

    }

    /**
     * 与服务后台约定的公众号类型的转换
     * @param publicAccountObject
     * @return
     */
    public static PublicAccountContact publicAccountBeanSwitchPublicAccountContact(PublicAccountBean.PublicAccountList publicAccountObject){

        // The argument must not be null, because this converter has no null check.
        PublicAccountContact publicAccountContact = new PublicAccountContact();
        // 菜单
        publicAccountContact.setMenus(publicAccountObject.getMenu());
        // 认证类型
        publicAccountContact.setVerificationType(publicAccountObject.getVerificationType());
        // 公众号昵称
        publicAccountContact.setNickname(publicAccountObject.getName());
        // 公众号的jid的username
        publicAccountContact.setUsername(publicAccountObject.getUsername());
        // 公众号的heartId
        publicAccountContact.setHeartID(publicAccountObject.getHeartID());
        // 公众号的认证内容
        publicAccountContact.setAuthInfo(publicAccountObject.getVerificationContent());
        // 公众号简介
        publicAccountContact.setCompendium(publicAccountObject.getDescription());
        // 公众号图片URL路径
        publicAccountContact.setImagePath(publicAccountObject.getAlbumUrl());
        // 是否为缺省关注 1为缺省关注
        publicAccountContact.setDefaultAttention(publicAccountObject.getDefaultLink() == 1 ? true : false);
        // 是否可见
        publicAccountContact.setHideable(publicAccountObject.getHideable());
        // 是否可以取消关注
        boolean canCancle = publicAccountObject.isCanCancelAttention() == 1 ? true : false;
        publicAccountContact.setCanCancelAttention(canCancle);
        // 公众号类型标识
        publicAccountContact.setPublicAccountType(publicAccountObject.getType());
        // 操作类型： A新增 D删除
        String operate = publicAccountObject.getOperate();
        // There is no database lookup here: a missing operate code gives enable 0, so the account
        // counts as enabled only when the server sends a code other than "D", such as "A".
        if(!TextUtils.isEmpty(operate)) {
            if ("D".equals(operate)){
                publicAccountContact.setEnable(0);
            }else{
                publicAccountContact.setEnable(1);
            }
        } else {
            publicAccountContact.setEnable(0);
        }

        return publicAccountContact;

    }

    /**
     * 将公众号实体类转换为公众号列表
     * @param publicAccountObjectList
     * @return
     */
    public static List<PublicAccountBean.PublicAccountList> publicAccountContactSwitchPublicAccountBeanList(List<PublicAccountContact> publicAccountObjectList){

        // Returns an empty list for null or empty input, and null entries are skipped.
        List<PublicAccountBean.PublicAccountList> publicAccountBeanObjectList = new ArrayList<PublicAccountBean.PublicAccountList>();
        if (publicAccountObjectList != null && publicAccountObjectList.size() > 0){

            for (int i = 0;i < publicAccountObjectList.size();i++){
                PublicAccountContact publicAccountObject = publicAccountObjectList.get(i);
                if (publicAccountObject != null){
                    // The image path is passed through PublicAccountUrlAdapter.switchFileUrl
                    // instead of being copied as is, and booleans become 1 or 0 flags.
                    PublicAccountBean.PublicAccountList publicAccountBeanObject = new PublicAccountBean.PublicAccountList();
                    // 菜单
                    publicAccountBeanObject.setMenu(publicAccountObject.getMenus());
                    // 认证类型
                    publicAccountBeanObject.setVerificationType(publicAccountObject.getVerificationType());
                    // 公众号昵称
                    publicAccountBeanObject.setName(publicAccountObject.getNickname());
                    // 公众号的jid的username
                    publicAccountBeanObject.setUsername(publicAccountObject.getUsername());
                    // 公众号的heartId
                    publicAccountBeanObject.setHeartID(publicAccountObject.getHeartID());
                    // 公众号的认证内容
                    publicAccountBeanObject.setVerificationContent(publicAccountObject.getAuthInfo());
                    // 公众号简介
                    publicAccountBeanObject.setDescription(publicAccountObject.getCompendium());
                    // 公众号图片URL路径
                    publicAccountBeanObject.setAlbumUrl(PublicAccountUrlAdapter.switchFileUrl(publicAccountObject.getImagePath()));
                    // 是否为缺省关注 1为缺省关注
                    publicAccountBeanObject.setDefaultLink(publicAccountObject.isDefaultAttention() ? 1 : 0);
                    // 是否可见
                    publicAccountBeanObject.setHideable(publicAccountObject.getHideable());
                    // 是否可以取消关注
                    publicAccountBeanObject.setCanCancelAttention(publicAccountObject.isCanCancelAttention() ? 1 : 0);
                    // 公众号类型标识
                    publicAccountBeanObject.setType(publicAccountObject.getPublicAccountType());
                    // 操作类型： A新增 D删除
                    if(1 == publicAccountObject.getEnable()) {
                        // Enable 1 always maps to "A".
                        publicAccountBeanObject.setOperate("A");
                    } else {
                        // A disabled account still reports "A" when it is a default follow that
                        // cannot be cancelled: enable 0, default true and cancellable false gives
                        // "A", while enable 0, default true and cancellable true gives "D".
                        String operate = (publicAccountObject.isDefaultAttention() && !publicAccountObject.isCanCancelAttention()) ? "A" : "D";
                        publicAccountBeanObject.setOperate(operate);
                    }
                    publicAccountBeanObjectList.add(publicAccountBeanObject);
                }
            }
        }

        return publicAccountBeanObjectList;

    }

    /**
     * 将搜索结果转换为公众号实体
     */
    public static PublicAccountContact searchBean2PublicAccountContact(SearchPublicAccountBean.ResultMessage publicAccount){
        // Search results carry a jid, so the username is taken from it; enable and the recommend
        // ID are left unset.
        PublicAccountContact contact = new PublicAccountContact();

        contact.setImagePath(publicAccount.getAlbumUrl());
        // The default link is an int here; only 1 marks a default follow.
        contact.setDefaultAttention(publicAccount.getDefaultLink() == 1 ? true : false);
        contact.setCompendium(publicAccount.getDesc());
        contact.setHeartID(publicAccount.getHeartId());
        // Hideable arrives as a string and is parsed, so a null or non-numeric value throws
        // NumberFormatException.
        contact.setHideable(Integer.parseInt(publicAccount.getHideable()));
        contact.setUsername(JidManipulator.Factory.create().getUsername(publicAccount.getJid()));
        contact.setMenus(publicAccount.getMenuExisted());
        contact.setNickname(publicAccount.getName());
        contact.setVerificationType(publicAccount.getVerificationType());
        contact.setAuthInfo(publicAccount.getVerificationContent());
        contact.setCanCancelAttention(publicAccount.isCanCancelAttention() == 1 ? true : false);
        contact.setPublicAccountType(publicAccount.getType());
        return contact;
    }

    /**
     * Overload for detail responses; it maps like the search version except for how defaultLink
     * and hideable arrive.
     */
    public static PublicAccountContact searchBean2PublicAccountContact(PublicAccountDetailBean.DetailResultMessageBean publicAccount){
        PublicAccountContact contact = new PublicAccountContact();

        contact.setImagePath(publicAccount.getAlbumUrl());
        // Here defaultLink is a string, so only the exact text "1" sets the default-follow flag.
        contact.setDefaultAttention("1".equals(publicAccount.getDefaultLink()) ? true : false);
        contact.setCompendium(publicAccount.getDesc());
        contact.setHeartID(publicAccount.getHeartId());
        // Hideable is passed through without parsing, unlike in the search overload.
        contact.setHideable(publicAccount.getHideable());
        // JidManipulator.Factory.create() is called on each conversion to extract the username
        // part of the jid.
        contact.setUsername(JidManipulator.Factory.create().getUsername(publicAccount.getJid()));
        contact.setMenus(publicAccount.getMenu());
        contact.setNickname(publicAccount.getName());
        contact.setVerificationType(publicAccount.getVerificationType());
        contact.setAuthInfo(publicAccount.getVerificationContent());
        contact.setCanCancelAttention(publicAccount.isCanCancelAttention() == 1 ? true : false);
        contact.setPublicAccountType(publicAccount.getType());
        return contact;
    }
}
