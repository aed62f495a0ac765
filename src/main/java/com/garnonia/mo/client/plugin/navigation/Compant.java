/*
 * Holds the descriptive, version, size and download fields of one item as a getter and setter
 * bean, plus two public mutable fields. Identity rests on subUnit alone: equals and hashCode both
 * read it, so two instances with the same subUnit are equal whatever their other fields hold.
 */
package com.garnonia.mo.client.plugin.navigation;

public class Compant
{
  private String c_date;
  private String c_description;
  private String c_picUrl;
  private String c_size;
  private String c_title;
  private String downloadUrl;
  /**
   * This field is public and is read or written directly, because it has no accessor.
   */
  public int postion;
  private int sizeNum;
  private String subUnit;
  private String subUnitStatus;
  /**
   * This is boxed, so it stays null until set, unlike the primitive sizeNum and sub_type, which
   * default to 0.
   */
  private Float subUnitVersion;
  private String sub_index;
  private String sub_path;
  private String sub_picName;
  private int sub_type;
  private String totalVersion;
  /**
   * This is a public boxed flag that starts as Boolean.FALSE, the cached instance that
   * Boolean.valueOf returns, not null.
   */
  public Boolean updating = Boolean.valueOf(false);
  
  public String getC_size()
  {
    return this.c_size;
  }
  
  public void setC_size(String c_size)
  {
    this.c_size = c_size;
  }
  
  public String getTotalVersion()
  {
    return this.totalVersion;
  }
  
  public void setTotalVersion(String totalVersion)
  {
    this.totalVersion = totalVersion;
  }
  
  public String getSubUnitStatus()
  {
    return this.subUnitStatus;
  }
  
  public void setSubUnitStatus(String subUnitStatus)
  {
    this.subUnitStatus = subUnitStatus;
  }
  
  public String getSubUnit()
  {
    return this.subUnit;
  }
  
  public void setSubUnit(String subUnit)
  {
    this.subUnit = subUnit;
  }
  
  public Float getSubUnitVersion()
  {
    return this.subUnitVersion;
  }
  
  public void setSubUnitVersion(Float subUnitVersion)
  {
    this.subUnitVersion = subUnitVersion;
  }
  
  public int getSizeNum()
  {
    return this.sizeNum;
  }
  
  public void setSizeNum(int sizeNum)
  {
    this.sizeNum = sizeNum;
  }
  
  public int getSub_type()
  {
    return this.sub_type;
  }
  
  public void setSub_type(int sub_type)
  {
    this.sub_type = sub_type;
  }
  
  public String getSub_index()
  {
    return this.sub_index;
  }
  
  public void setSub_index(String sub_index)
  {
    this.sub_index = sub_index;
  }
  
  public String getSub_picName()
  {
    return this.sub_picName;
  }
  
  public void setSub_picName(String sub_picName)
  {
    this.sub_picName = sub_picName;
  }
  
  public String getSub_path()
  {
    return this.sub_path;
  }
  
  public void setSub_path(String sub_path)
  {
    this.sub_path = sub_path;
  }
  
  public String getDownloadUrl()
  {
    return this.downloadUrl;
  }
  
  public void setDownloadUrl(String downloadUrl)
  {
    this.downloadUrl = downloadUrl;
  }
  
  public String getC_picUrl()
  {
    return this.c_picUrl;
  }
  
  public void setC_picUrl(String c_picUrl)
  {
    this.c_picUrl = c_picUrl;
  }
  
  public String getC_title()
  {
    return this.c_title;
  }
  
  public void setC_title(String c_title)
  {
    this.c_title = c_title;
  }
  
  public String getC_date()
  {
    return this.c_date;
  }
  
  public void setC_date(String c_date)
  {
    this.c_date = c_date;
  }
  
  public String getC_description()
  {
    return this.c_description;
  }
  
  public void setC_description(String c_description)
  {
    this.c_description = c_description;
  }
  
  /**
   * This requires subUnit to be set on this instance, because this.subUnit.equals is called
   * directly and a null subUnit here throws NullPointerException. A null subUnit on the other side
   * just yields false. Subclass instances never equal a Compant because getClass must match.
   */
  public boolean equals(Object object)
  {
    boolean result;
    if (this == object) {
      result = true;
    } else if ((object != null) && (getClass() == object.getClass())) {
      Compant other = (Compant)object;
      result = this.subUnit.equals(other.subUnit);
    } else {
      result = false;
    }
    return result;
  }
  
  /**
   * This matches equals by hashing subUnit only. Changing subUnit while the object is a HashSet
   * member or HashMap key makes it unfindable, and a null subUnit throws here.
   */
  public int hashCode()
  {
    return this.subUnit.hashCode();
  }
}
