/*
 * Holds a user's profile: ids and codes, signature, remark, names, avatar, contact numbers, email,
 * organization, position, company and city, plus integer sex, type, business id and status. Fields
 * are private, each with a getter and setter, and nothing is validated, derived or copied. One
 * constructor sets all 22 fields and the other sets none.
 */
package com.cydetec.common.vr.bean;

public class UserBean {

    private String userId;
    private String userCode;
    private String sign;
    private String remark;//备注/角色
    private String name;
    private String namePinyin;
    private String avatar;
    private int sex;
    private String mobile;
    private String org;
    private String orgCode;
    private String position;
    private String positionCode;
    private String compPhone;
    private String homePhone;
    private String email;
    private String compCode;
    private String city;
    private String cityCode;
    private int userType;
    private int bizId;
    private int userStatus;

    /**
     * Arguments follow the field declaration order. 18 of the 22 are Strings, so swapping two
     * neighbours such as org and orgCode compiles silently.
     */
    public UserBean(String userId, String userCode, String sign, String remark, String name, String namePinyin,
                    String avatar, int sex, String mobile, String org, String orgCode, String position, String positionCode,
                    String compPhone, String homePhone, String email, String compCode, String city, String cityCode,
                    int userType, int bizId, int userStatus) {
        this.userId = userId;
        this.userCode = userCode;
        this.sign = sign;
        this.remark = remark;
        this.name = name;
        this.namePinyin = namePinyin;
        this.avatar = avatar;
        this.sex = sex;
        this.mobile = mobile;
        this.org = org;
        this.orgCode = orgCode;
        this.position = position;
        this.positionCode = positionCode;
        this.compPhone = compPhone;
        this.homePhone = homePhone;
        this.email = email;
        this.compCode = compCode;
        this.city = city;
        this.cityCode = cityCode;
        this.userType = userType;
        this.bizId = bizId;
        this.userStatus = userStatus;
    }

    /**
     * Leaves every String null and every int 0, for callers that fill the bean through the
     * setters.
     */
    public UserBean() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    /**
     * Changing name leaves namePinyin as it was; the two are set independently, so a caller that
     * renames a user must update both.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * sex comes back as the raw int; this class gives its values no meaning.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrg() {
        return org;
    }

    /**
     * org and orgCode are separate fields with no link kept between them, and the same holds for
     * position and positionCode and for city and cityCode.
     */
    public void setOrg(String org) {
        this.org = org;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    public String getCompPhone() {
        return compPhone;
    }

    public void setCompPhone(String compPhone) {
        this.compPhone = compPhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompCode() {
        return compCode;
    }

    public void setCompCode(String compCode) {
        this.compCode = compCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * userType, bizId and userStatus are raw ints with no range checks; 0 is also what the no-arg
     * constructor leaves in them.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getBizId() {
        return bizId;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * sign's accessors sit at the end of the class, but sign is the third constructor argument.
     */
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
