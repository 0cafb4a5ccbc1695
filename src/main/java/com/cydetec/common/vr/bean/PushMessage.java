/*
 * Models a push payload nested four levels deep. PushMessage holds PushData, which holds a port
 * string and a PushBody. PushBody holds a creation time, a sender name, an ActionInfo and a house
 * card. Every level is a plain getter/setter holder with no defaults, so any link can be null, and
 * a caller walking getData().getBody().getActionInfo() has to check each step.
 */
package com.cydetec.common.vr.bean;

public class PushMessage {
    private PushData data;

    public PushData getData() {
        return data;
    }

    public void setData(PushData data) {
        this.data = data;
    }

    public static class PushData {
        private String port;
        private PushBody body;

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public PushBody getBody() {
            return body;
        }

        public void setBody(PushBody body) {
            this.body = body;
        }

        public static class PushBody {
            private long createTime;
            /**
             * The field keeps its underscore name while its accessors are getFromUserName and
             * setFromUserName, so anything that maps by field name sees from_user_name.
             */
            private String from_user_name; // 发送者
            private ActionInfo actionInfo;
            private SecondHandHouseCardBean houseCard;

            /**
             * This explicit no-arg constructor leaves all four fields unset.
             */
            public PushBody() {
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public String getFromUserName() {
                return from_user_name;
            }

            public void setFromUserName(String from_user_name) {
                this.from_user_name = from_user_name;
            }

            public ActionInfo getActionInfo() {
                return actionInfo;
            }

            public void setActionInfo(ActionInfo actionInfo) {
                this.actionInfo = actionInfo;
            }

            public SecondHandHouseCardBean getHouseCard() {
                return houseCard;
            }

            public void setHouseCard(SecondHandHouseCardBean houseCard) {
                this.houseCard = houseCard;
            }

            /**
             * timestamp here is a String, while createTime in PushBody is a long; no conversion is
             * done between them.
             */
            public static class ActionInfo {
                private String action;
                private String id;
                private String timestamp;

                public String getAction() {
                    return action;
                }

                public void setAction(String action) {
                    this.action = action;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getTimestamp() {
                    return timestamp;
                }

                public void setTimestamp(String timestamp) {
                    this.timestamp = timestamp;
                }
            }
        }
    }
}
