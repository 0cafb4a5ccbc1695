/*
 * Parcelable view of a conversation, built empty, from a ConvRecord, or back from a Parcel. The
 * ConvRecord constructor copies the scalar fields and parses the stored latest-message JSON into a
 * Msg. writeToParcel and the Parcel constructor must write and read the fields in identical order.
 */
package com.cydetec.common.vr.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.cydetec.common.vr.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class ConvBean implements Parcelable {
  public long convId;
  public int unReadCount;
  public int convType;
  public String name;
  public String avatarUrl;
  public String additionalInfo;
  public Msg latestMsg;
  public DraftBean draftBean;
  /**
   * members is final and starts as an empty list in both public constructors, so callers add to it
   * rather than replace it.
   */
  public final @NonNull List<ShortUserInfo> members;
  public int sendStatus;
  public String lastMsgId;
  public String lastSender;
  public int mark;
  public int sortOrder;
  public long lastTime;
  public long createTime;

  public ConvBean() {
    members = new ArrayList<>();
  }

  /**
   * Copies the record's fields but leaves draftBean null and members empty; the record's
   * updateTime, readTime, flag and draftType are not carried over.
   */
  public ConvBean(@NonNull ConvRecord conv) {
    this.convId = conv.getConvId();
    this.convType = conv.getConvType();
    this.name = conv.getName();
    this.avatarUrl = conv.getAvatarUrl();
    this.members = new ArrayList<>();
    this.additionalInfo = conv.getAdditionalInfo();
    this.lastMsgId = conv.getLastMsgId();
    this.lastSender = conv.getLastSender();
    this.sendStatus = conv.getSendStatus();
    this.unReadCount = conv.getUnReadCount();
    this.latestMsg = GsonHelper.fromJson(conv.getLatestMsgJson(), Msg.class);
    this.mark = conv.getMark();
    this.sortOrder = conv.getSortOrder();
    this.lastTime = conv.getLastTime();
    this.createTime = conv.getCreateTime();
  }

  /**
   * Prints only the fields up to members; sendStatus, lastMsgId, lastSender, mark, sortOrder and
   * both times are left out.
   */
  @Override
  public String toString() {
    return "ConvBean{" +
        "convId=" + convId +
        ", unReadCount=" + unReadCount +
        ", convType=" + convType +
        ", name='" + name + '\'' +
        ", avatarUrl='" + avatarUrl + '\'' +
        ", additionalInfo='" + additionalInfo + '\'' +
        ", latestMsg=" + latestMsg +
        ", draftBean=" + draftBean +
        ", members=" + members +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes in a fixed order that ConvBean(Parcel) reads back one to one; a field added here must
   * be read at the same position there, or every later value shifts.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.convId);
    dest.writeInt(this.unReadCount);
    dest.writeInt(this.convType);
    dest.writeString(this.name);
    dest.writeString(this.avatarUrl);
    dest.writeString(this.additionalInfo);
    dest.writeTypedList(this.members);
    dest.writeParcelable(this.latestMsg, flags);
    dest.writeParcelable(this.draftBean, flags);
    dest.writeInt(this.sendStatus);
    dest.writeString(this.lastMsgId);
    dest.writeString(this.lastSender);
    dest.writeInt(this.mark);
    dest.writeInt(this.sortOrder);
    dest.writeLong(this.lastTime);
    dest.writeLong(this.createTime);
  }

  protected ConvBean(Parcel in) {
    this.convId = in.readLong();
    this.unReadCount = in.readInt();
    this.convType = in.readInt();
    this.name = in.readString();
    this.avatarUrl = in.readString();
    this.additionalInfo = in.readString();
    // members is read before latestMsg because it was written in that position; each Parcelable
    // field is read with its own class's loader.
    this.members = in.createTypedArrayList(ShortUserInfo.CREATOR);
    this.latestMsg = in.readParcelable(Msg.class.getClassLoader());
    this.draftBean = in.readParcelable(DraftBean.class.getClassLoader());
    this.sendStatus = in.readInt();
    this.lastMsgId = in.readString();
    this.lastSender = in.readString();
    this.mark = in.readInt();
    this.sortOrder = in.readInt();
    this.lastTime = in.readLong();
    this.createTime = in.readLong();
  }

  public static final Creator<ConvBean> CREATOR = new Creator<ConvBean>() {
    @Override
    public ConvBean createFromParcel(Parcel source) {
      return new ConvBean(source);
    }

    @Override
    public ConvBean[] newArray(int size) {
      return new ConvBean[size];
    }
  };
}
