/*
 * Serializable row for a country list, holding an area number, a country name, a first letter and
 * a flag for whether that letter is shown. equals compares all four fields, while hashCode uses
 * only the area number, so objects that are equal always share a hash.
 */
package com.garnonia.mo.client.module.mologin.accountlogin.model;

import java.io.Serializable;

/**
 * Description: CountryListItemBean
 */
public class CountryListItemBean implements Serializable {

    private String AreaNum;
    private String CountryName;
    private String firstLatter;
    private boolean needShowFirstLatter;

    public String getAreaNum() {
        return AreaNum;
    }

    public void setAreaNum(String areaNum) {
        AreaNum = areaNum;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getFirstLatter() {
        return firstLatter;
    }

    public void setFirstLatter(String firstLatter) {
        this.firstLatter = firstLatter;
    }

    public boolean isNeedShowFirstLatter() {
        return needShowFirstLatter;
    }

    public void setNeedShowFirstLatter(boolean needShowFirstLatter) {
        this.needShowFirstLatter = needShowFirstLatter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CountryListItemBean)) return false;

        CountryListItemBean that = (CountryListItemBean) o;

        // The area number is dereferenced without a null check, here and in hashCode. It must be
        // set before the bean is compared or stored in a hash-based collection, while the name and
        // letter may be null.
        return isNeedShowFirstLatter() == that.isNeedShowFirstLatter() && !(getCountryName() != null ? !getCountryName().equals(that.getCountryName()) : that.getCountryName() != null) && !(getFirstLatter() != null ? !getFirstLatter().equals(that.getFirstLatter()) : that.getFirstLatter() != null) && getAreaNum().equals(that.getAreaNum());

    }

    @Override
    public int hashCode() {
        return getAreaNum().hashCode();
    }
}
