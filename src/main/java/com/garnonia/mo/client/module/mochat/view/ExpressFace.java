/*
 * Describes one face in the chat picker: its text name, the drawable resource id it is drawn with,
 * a type flag, and optional description and display-image resource ids, where -1 means none.
 * Expression creates these through the constructors, and callers read or change them through plain
 * getters and setters.
 */
package com.garnonia.mo.client.module.mochat.view;

/**
 * <p/>
 * 表情的实体类对象
 */
public class ExpressFace {

    /**
     * description : 表情的功能描述原音名称
     * displayImage : 在聊天列表里需要单独显示的符大图名称
     * faceName : 表情文字名称对应的文字
     * flag : 类型标志，0(消息列表)、1(发送中包括发送失败 )、2小图，3中图,4不需要加载的表情,5大图,6无效状态
     * rName : 显示本地drawable 表情
     */
    public final static int faceCountForPage = 20;
    /**
     * Every constructor assigns the flag, so callers never see this 0 default.
     */
    private int flag = 0;
    private int displayImage = -1;
    private String faceName;
    private int rName;

    private int description;


    /**
     * Description is set to -1 here, and displayImage keeps its -1 default.
     */
    public ExpressFace(String strFaceName, int resName, int type) {
        faceName = strFaceName;
        rName = resName;
        flag = type;
        description = -1;
    }

    public ExpressFace(String strFaceName, int resName, int type,
                       int description) {
        faceName = strFaceName;
        rName = resName;
        flag = type;
        this.description = description;
    }

    /**
     * Only form that sets displayImage; Expression uses it for gif faces with flag 5.
     */
    public ExpressFace(String strFaceName, int resName, int type,
                       int description, int displayImage) {
        faceName = strFaceName;
        rName = resName;
        flag = type;
        this.description = description;
        this.displayImage = displayImage;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public int getrName() {
        return rName;
    }

    public void setrName(int rName) {
        this.rName = rName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getDescription() {
        return description;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public int getDisplayImage() {
        return displayImage;
    }

    public void setDisplayImage(int displayImage) {
        this.displayImage = displayImage;
    }

}
