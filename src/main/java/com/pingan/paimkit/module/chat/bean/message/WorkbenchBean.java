/*
 * Describes one workbench application entry with id, icon, name, access URL, type, group, limits,
 * order numbers and state values. Identity depends on workid alone. equals and hashCode both treat
 * a null workid and an empty one as the same value, so two beans without an id are equal.
 * compareTo orders beans by prderNumber alone, so equal order numbers compare as 0 even when their
 * workids differ.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.TextUtils;

import java.io.Serializable;

public class WorkbenchBean implements Serializable,Comparable<WorkbenchBean> {

	private static final long serialVersionUID = 1L;

    /**
     * Interface fields are implicitly public static final, so these work as shared string
     * constants.
     */
    public interface APP_TYPE{
        public String APP_TYPE_GROUP="0";
        public String APP_TYPE_BASE="1";
        public String APP_TYPE_USER_BUILD="2";
    }
    private String workid;//应用唯一ID
	private String iconUrl;//应用图标
	private String workName;//应用名称
	private String accessUrl;//访问地址
	private String type;//配置类型
	private String workGroup;//应用所属组
    private String workGroupName;//应用所属组名
	private int maxNumber;//允许内置按照的最大数
	private int prderNumber;//排序号

    public static final String TYPE_TODO = "199";//待办的应用类型
    
    private int workState;//工作台应用状态
    private int selfState;//工作台个人应用管理状态
    private int selfOrderNum;//工作台个人应用管理排序值
    
    
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getAccessUrl() {
		return accessUrl;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWorkGroup() {
		return workGroup;
	}

	public void setWorkGroup(String workGroup) {
		this.workGroup = workGroup;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public int getPrderNumber() {
		return prderNumber;
	}

	public void setPrderNumber(int prderNumber) {
		this.prderNumber = prderNumber;
	}

	public int getWorkState() {
		return workState;
	}

	public void setWorkState(int workState) {
		this.workState = workState;
	}

    public String getWorkGroupName() {
        return workGroupName;
    }

    public void setWorkGroupName(String workGroupName) {
        this.workGroupName = workGroupName;
    }

    
    public int getSelfState() {
        return selfState;
    }

    public void setSelfState(int selfState) {
        this.selfState = selfState;
    }

    public int getSelfOrderNum() {
        return selfOrderNum;
    }

    public void setSelfOrderNum(int selfOrderNum) {
        this.selfOrderNum = selfOrderNum;
    }

    
    @Override
	public String toString() {
		return "WorkbenchBean{" +
				"workid='" + workid + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", workName='" + workName + '\'' +
				", accessUrl='" + accessUrl + '\'' +
				", type='" + type + '\'' +
				", workGroup='" + workGroup + '\'' +
				", workGroupName='" + workGroupName + '\'' +
				", maxNumber=" + maxNumber +
				", prderNumber=" + prderNumber +
				", workState=" + workState +
				", selfState=" + selfState +
				", selfOrderNum=" + selfOrderNum +
				'}';
	}

    @Override
    public int hashCode() {
        // Only workid feeds the hash. An empty or null workid gives 31*1+0 = 31, otherwise the
        // result is 31 + workid.hashCode(), which matches the workid-only check in equals.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((TextUtils.isEmpty(workid)) ? 0 : workid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a WorkbenchBean.
        if (getClass() != obj.getClass()) {
            return false;
        }
        WorkbenchBean other = (WorkbenchBean) obj;
        // Null and empty workid count as the same: if both sides are empty the result is true, and
        // if only one side is empty it is false.
        if (TextUtils.isEmpty(workid))
        {
            if (!TextUtils.isEmpty(other.workid)) {
                return false;
            }
        }
        else if (!workid.equals(other.workid)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(WorkbenchBean another) {
        // Sorts ascending by prderNumber; equal numbers return 0.
        if (getPrderNumber() == another.getPrderNumber()) {
            return 0;
        }
        // Compares the two values directly instead of subtracting them, so extreme order numbers
        // cannot overflow. For example, 3 against 7 gives -1, and 7 against 3 gives 1.
        return getPrderNumber() > another.getPrderNumber() ? 1 : -1;
    }
    
    
}
