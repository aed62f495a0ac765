/*
 * Holds one server reply about a public account's follow status: a reply time string, a result
 * code, an error holder and a ResultMessage with the account's details. Every member is a plain
 * field with a getter and a setter, so nothing is checked or derived here. Callers read resultCode
 * and then the nested ResultMessage. ErrorMessages declares no fields, so an instance can only
 * show that it was set.
 */
package com.garnonia.mo.client.module.mochat.bean;

public class AttentionStatusPublicAccountBean {

    private String dateString;// 响应时间
    /**
     * Nested holder with no fields, so any error detail sent with a reply has nowhere to be stored
     * here.
     */
    private ErrorMessages errorMessages;
    private String resultCode;// 客户端操作结果响应状态
    /**
     * Null until setResultMessage is called, and the getters below do not guard against that.
     */
    private ResultMessage resultMessage;
    
    public AttentionStatusPublicAccountBean(){
    }
    
    public void setDateString(String dateString){
        this.dateString = dateString;
    }

    public String getDateString(){
        return this.dateString;
    }
    
    public void setErrorMessages(ErrorMessages errorMessages){
        this.errorMessages = errorMessages;
    }

    public ErrorMessages getErrorMessages(){
        return this.errorMessages;
    }
    
    public void setResultCode(String resultCode){
        this.resultCode = resultCode;
    }

    public String getResultCode(){
        return this.resultCode;
    }
    
    public ResultMessage getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(ResultMessage resultMessage) {
        this.resultMessage = resultMessage;
    }
    
    /**
     * Static nested class, so it can be created without an outer instance. Its int fields default
     * to 0 when never set. For canCancleSubscribe that default reads as cancellable under the
     * field's own 0-means-yes convention.
     */
    public static class ResultMessage {

        private String albumUrl;// 头像url
        private int canCancleSubscribe;// 是否可以取消关注-0是，非0否
        private int defaultLink;// 默认入口，1是H5
        private String desc;// 公众号功能介绍
        private String heartId;// 心跳版本号
        private int hideable;// 是否隐藏头像
        private String jid;// 对方jid
        private String menu;// 菜单版本号
        private String name;// 公众号名称
        /**
         * Stored as an int, so the two-digit codes in the note lose their leading zero: "04" and 4
         * are the same value here.
         */
        private int type;// Jid 类型， 01代表单人，02代表老群，03代表新群，04代表公众号
        private String verificationContent;// 验证内容
        private String verificationType;// 验证类型
        
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
        
        public String getAlbumUrl() {
            return albumUrl;
        }

        public void setAlbumUrl(String albumUrl) {
            this.albumUrl = albumUrl;
        }

        public int getCanCancleSubscribe() {
            return canCancleSubscribe;
        }

        public void setCanCancleSubscribe(int canCancleSubscribe) {
            this.canCancleSubscribe = canCancleSubscribe;
        }

        public int getDefaultLink() {
            return defaultLink;
        }

        public void setDefaultLink(int defaultLink) {
            this.defaultLink = defaultLink;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getHeartId() {
            return heartId;
        }

        public void setHeartId(String heartId) {
            this.heartId = heartId;
        }

        public int getHideable() {
            return hideable;
        }

        public void setHideable(int hideable) {
            this.hideable = hideable;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public String getMenu() {
            return menu;
        }

        public void setMenu(String menu) {
            this.menu = menu;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVerificationContent() {
            return verificationContent;
        }

        public void setVerificationContent(String verificationContent) {
            this.verificationContent = verificationContent;
        }

        public String getVerificationType() {
            return verificationType;
        }

        public void setVerificationType(String verificationType) {
            this.verificationType = verificationType;
        }
    
    }
    
    /**
     * Has only an empty public constructor and no state.
     */
    public static class ErrorMessages{
        
        public ErrorMessages(){
        }
    }

}
