/*
 * Compact user profile that uses Gson's SerializedName to read snake_case keys such as uc_code
 * into camel-case fields. It converts to and from UserBean field by field. It is Parcelable so it
 * can travel inside ConvBean's members list, and its Parcel writer and reader must keep the same
 * field order.
 */
package com.cydetec.common.vr.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShortUserInfo implements Parcelable {

  public String ucid;
  @SerializedName("uc_code")
  public String userCode;
  public String sign;
  public String remark;
  public String name;
  @SerializedName("name_pinyin")
  public String namePinyin;
  public String avatar;
  public int sex;
  public String mobile;
  public String org;
  @SerializedName("org_code")
  public String orgCode;
  public String position;
  @SerializedName("position_code")
  public String positionCode;
  @SerializedName("comp_phone")
  public String compPhone;
  @SerializedName("home_phone")
  public String homePhone;
  public String email;
  @SerializedName("comp_code")
  public String compCode;
  public String city;
  @SerializedName("city_code")
  public String cityCode;
  public int type;
  public int bizId;
  /**
   * The key status maps to userStatus, while the field named type is filled from UserBean's
   * getUserType.
   */
  @SerializedName("status")
  public int userStatus;

  public ShortUserInfo() {

  }

  /**
   * Copies each UserBean value into the matching field; user must not be null, since the first
   * getter call would throw NullPointerException.
   */
  public ShortUserInfo(UserBean user) {
    ucid = user.getUserId();
    userCode = user.getUserCode();
    sign = user.getSign();
    remark = user.getRemark();
    name = user.getName();
    namePinyin = user.getNamePinyin();
    avatar = user.getAvatar();
    sex = user.getSex();
    mobile = user.getMobile();
    org = user.getOrg();
    orgCode = user.getOrgCode();
    position = user.getPosition();
    positionCode = user.getPositionCode();
    compPhone = user.getCompPhone();
    homePhone = user.getHomePhone();
    email = user.getEmail();
    compCode = user.getCompCode();
    city = user.getCity();
    cityCode = user.getCityCode();
    type = user.getUserType();
    bizId = user.getBizId();
    userStatus = user.getUserStatus();
  }

  /**
   * Passes the fields by position in the same order the copying constructor reads them, so a
   * ShortUserInfo built from a UserBean and turned back yields a UserBean with the same values,
   * provided UserBean's constructor takes its arguments in that order.
   */
  public UserBean buildUser() {
    return new UserBean(ucid, userCode, sign, remark, name, namePinyin, avatar, sex, mobile, org, orgCode,
        position, positionCode, compPhone, homePhone, email, compCode, city, cityCode, type, bizId,
        userStatus);
  }

  /**
   * Prints only ucid, sex, mobile, compPhone and type, so the result includes the two phone fields
   * but not the name.
   */
  @Override
  public String toString() {
    return "ShortUserInfo{" +
        "ucid='" + ucid + '\'' +
        ", sex=" + sex +
        ", mobile='" + mobile + '\'' +
        ", compPhone='" + compPhone + '\'' +
        ", type=" + type +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes strings and ints in declaration order, and ShortUserInfo(Parcel) reads them back in
   * exactly this order; inserting a field in one place but not the other shifts every later value.
   */
  @Override
  public void writeToParcel(Parcel dest, int flag) {
    dest.writeString(this.ucid);
    dest.writeString(this.userCode);
    dest.writeString(this.sign);
    dest.writeString(this.remark);
    dest.writeString(this.name);
    dest.writeString(this.namePinyin);
    dest.writeString(this.avatar);
    dest.writeInt(this.sex);
    dest.writeString(this.mobile);
    dest.writeString(this.org);
    dest.writeString(this.orgCode);
    dest.writeString(this.position);
    dest.writeString(this.positionCode);
    dest.writeString(this.compPhone);
    dest.writeString(this.homePhone);
    dest.writeString(this.email);
    dest.writeString(this.compCode);
    dest.writeString(this.city);
    dest.writeString(this.cityCode);
    dest.writeInt(this.type);
    dest.writeInt(this.bizId);
    dest.writeInt(this.userStatus);
  }

  protected ShortUserInfo(Parcel in) {
    this.ucid = in.readString();
    this.userCode = in.readString();
    this.sign = in.readString();
    this.remark = in.readString();
    this.name = in.readString();
    this.namePinyin = in.readString();
    this.avatar = in.readString();
    this.sex = in.readInt();
    this.mobile = in.readString();
    this.org = in.readString();
    this.orgCode = in.readString();
    this.position = in.readString();
    this.positionCode = in.readString();
    this.compPhone = in.readString();
    this.homePhone = in.readString();
    this.email = in.readString();
    this.compCode = in.readString();
    this.city = in.readString();
    this.cityCode = in.readString();
    this.type = in.readInt();
    this.bizId = in.readInt();
    this.userStatus = in.readInt();
  }

  /**
   * CREATOR is what ConvBean's Parcel constructor passes to createTypedArrayList to rebuild the
   * members list.
   */
  public static final Creator<ShortUserInfo> CREATOR = new Creator<ShortUserInfo>() {
    @Override
    public ShortUserInfo createFromParcel(Parcel source) {
      return new ShortUserInfo(source);
    }

    @Override
    public ShortUserInfo[] newArray(int size) {
      return new ShortUserInfo[size];
    }
  };
}
