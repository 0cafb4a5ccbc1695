/*
 * Models the reply to the sign request: a request id, numeric code and status, plus a nested Data.
 * Data holds identity, user signature, user id, expiry and a Config, which carries passport,
 * vendor, app id and a ByPass of app and biz ids. Fields are public and named in snake_case. @Keep
 * on each class keeps them through code shrinking, so the names stay as written. The getters only
 * return fields, and toString prints the whole tree.
 */
package com.cydetec.common.vr.rtc.net.response;

import android.support.annotation.Keep;

@Keep
public class SignResponse {

    public String request_id;
    public int code;
    public String status;
    public Data data;

    public String getRequest_id() {
        return request_id;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        // code is an int but is printed inside quotes like the string fields, e.g. code='0'.
        return "SignResponse{" +
                "request_id='" + request_id + '\'' +
                ", code='" + code + '\'' +
                ", status='" + status + '\'' +
                ", data=" + data +
                '}';
    }


    /**
     * Data, Config and ByPass are non-static inner classes, so each instance holds a reference to
     * its enclosing object and can only be created from one.
     */
    @Keep
    public class Data {
        public String identifier;//业务身份
        public String user_sig; //身份sign
        public String user_id;//后端userid
        /**
         * Expiry is kept as a String, not parsed into a number or date.
         */
        public String expire_time;//过期时间
        public Config config; //配置

        public String getIdentifier() {
            return identifier;
        }

        public String getUser_sig() {
            return user_sig;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public Config getConfig() {
            return config;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "identifier='" + identifier + '\'' +
                    ", user_sig='" + user_sig + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", expire_time='" + expire_time + '\'' +
                    ", config=" + config +
                    '}';
        }

        @Keep
        public class Config {

            public String passport;
            public String vendor;
            /**
             * This app_id is separate from ByPass.app_id; each level carries its own value.
             */
            public String app_id;
            public ByPass bypass;

            public String getPassport() {
                return passport;
            }

            public String getVendor() {
                return vendor;
            }

            public String getApp_id() {
                return app_id;
            }

            public ByPass getByPass() {
                return bypass;
            }

            @Override
            public String toString() {
                return "Config{" +
                        "passport='" + passport + '\'' +
                        ", vendor='" + vendor + '\'' +
                        ", app_id='" + app_id + '\'' +
                        ", byPass=" + bypass +
                        '}';
            }

            @Keep
            public class ByPass {
                public String app_id;
                public String biz_id;

                public String getApp_id() {
                    return app_id;
                }

                public String getBiz_id() {
                    return biz_id;
                }

                @Override
                public String toString() {
                    return "ByPass{" +
                            "app_id='" + app_id + '\'' +
                            ", biz_id='" + biz_id + '\'' +
                            '}';
                }
            }
        }
    }
}
