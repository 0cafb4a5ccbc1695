/*
 * Card data for a house listing and an attached invitation, extending DescriptionBean with public
 * fields and integer state and type constants. isGrabOrder depends on Invitation's id. Invitation
 * maps its action string both to a send check and to an integer code.
 */
package com.cydetec.common.vr.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class SecondHandHouseCardBean extends DescriptionBean{



    /**
     * The state constants (1 to 3) and the type constants (1 to 4) share values, so houseState and
     * houseType must each be compared against their own group.
     */
    public static final int HOUSE_STATE_ON_SALE = 1;
    public static final int HOUSE_STATE_SOLD = 2;
    public static final int HOUSE_STATE_STOP_SELLING = 3;
    public static final int HOUSE_TYPE_SELL = 1;
    public static final int HOUSE_TYPE_RENT = 2;
    public static final int HOUSE_TYPE_RENT_DISTRIBUTED_APARTMENT = 3;
    public static final int HOUSE_TYPE_NEW = 4;


    /**
     * Both annotations have SOURCE retention, so the compiler drops them; they declare no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HouseTypeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface HouseStateDef {
    }

    //房源code
    public String houseCode;

    //房源类型
    public int houseType;

    //房屋状态，在售／已售／停售
    public int houseState;

    //房屋名
    public String houseName;

    //房屋图片
    public String houseImgUrl;

    //房屋厅数（几厅）
    public int houseHallCount;

    //房间数（几室）
    public int houseBedroomCount;

    //房屋面积
    public double area;

    //房屋价格
    public double price;

    //价格文案
    public String price_text;

    //房屋朝向，东、西、南、北、东南等
    public String orientation;

    //详情页scheme
    public String schemeUrl;

    //房屋所在小区名
    public String communityName;

    //邀约发起方提示语
    public String senderPrompt;

    //邀约接收方提示语
    public String receiverPrompt;

    //房源卡片按钮
    public List<HouseButton> buttons;

    //有效时间
    public long validTime;

    //过期时间
    public long timeoutTime;

    //邀约人Id
    public String from_user_id;

    //邀约人名称
    public String from_user_name;

    public String room_id;

    //邀约动作
    public Invitation invitation;

    public String port;

    /**
     * True only when an invitation exists and its id is neither null nor empty; the action is not
     * checked, so an invitation with action "cancel" and id "42" still returns true.
     */
    public boolean isGrabOrder() {
        return invitation != null && !TextUtils.isEmpty(invitation.id);
    }

    /**
     * Lists only this class's own fields; fields inherited from DescriptionBean are not printed.
     */
    @Override
    public String toString() {
        return "SecondHandHouseCardBean{" +
                "houseCode='" + houseCode + '\'' +
                ", houseType=" + houseType +
                ", houseState=" + houseState +
                ", houseName='" + houseName + '\'' +
                ", houseImgUrl='" + houseImgUrl + '\'' +
                ", houseHallCount=" + houseHallCount +
                ", houseBedroomCount=" + houseBedroomCount +
                ", area=" + area +
                ", price=" + price +
                ", price_text='" + price_text + '\'' +
                ", orientation='" + orientation + '\'' +
                ", schemeUrl='" + schemeUrl + '\'' +
                ", communityName='" + communityName + '\'' +
                ", senderPrompt='" + senderPrompt + '\'' +
                ", receiverPrompt='" + receiverPrompt + '\'' +
                ", buttons=" + buttons +
                ", validTime=" + validTime +
                ", timeoutTime=" + timeoutTime +
                ", from_user_id='" + from_user_id + '\'' +
                ", from_user_name='" + from_user_name + '\'' +
                ", room_id='" + room_id + '\'' +
                ", invitation=" + invitation +
                ", port='" + port + '\'' +
                '}';
    }

    /**
     * Button entry with public text, action and link strings; none of them are checked here.
     */
    public static class HouseButton {
        public String text;        //按钮文字
        public String action;        //点击按钮行为
        //跳转链接
        public String link;
    }

    public static class Invitation{

        /**
         * action values are matched with equals, so the comparison is case-sensitive: "SEND" is
         * not treated as ACTION_SEND.
         */
        public static final String ACTION_SEND = "send";

        //邀约动作行为
        //send：邀约发出
        //cancel:邀约取消
        public String action;

        public static final String ACTION_CANCEL = "cancel";

        /**
         * id alone decides isGrabOrder on the card; the timestamp below is kept as a String and is
         * not parsed or compared here.
         */
        public String id;

        //邀约时间戳
        public String timestamp;

        @Override
        public String toString() {
            return "Invitation{" +
                    "action='" + action + '\'' +
                    ", id='" + id + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }

        /**
         * Returns true for any action other than exactly "send", including null and "cancel".
         */
        public boolean isNotSend(){
            return !ACTION_SEND.equals(action);
        }

        /**
         * Maps "cancel" to 2 and every other action, including "send" and null, to 3.
         */
        public int getActionCode(){
            if (ACTION_CANCEL.equals(action)){
                return 2;
            }
            return 3;
        }

    }
}
