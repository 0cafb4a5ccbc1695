package com.ke.non_fatal_error;

/**
 * 自定义异常接口
 */

public class CustomerError {

    /**
     * @param sort 异常优先级
     * @param msg 上报信息
     * @param paramJson 自定义业务参数
     */
    public static void upload(int sort, String msg, String paramJson) {
        // Tag is empty. No description, stack trace or throwable is attached.
        new NonFatalErrorClient.ErrorBuilder(sort, "", msg).withCustomJson(paramJson).build().upload();
    }


    /**
     * @param sort 异常优先级
     * @param msg 上报信息
     * @param tag 上报标签
     * @param additionMsg 异常描述
     * @param paramJson 自定义业务上报参数，json格式
     */
    public static void upload(int sort, String msg, String tag, String additionMsg, String paramJson) {
        // Note the argument order: the builder takes (sort, tag, msg), while this signature has
        // msg before tag. With no throwable given, autoStackTrace() is requested.
        new NonFatalErrorClient.ErrorBuilder(sort, tag, msg).errorDescription(additionMsg).withCustomJson(paramJson).autoStackTrace().build().upload();
    }


    /**
     * @param sort 异常优先级
     * @param msg 上报信息
     * @param tag 上报标签
     * @param additionMsg 异常描述
     * @param paramJson 自定义业务上报参数，json格式
     * @param throwable 自定义异常实体对象
     */
    public static void upload(int sort, String msg, String tag, String additionMsg, String paramJson, Throwable throwable) {
        new NonFatalErrorClient.ErrorBuilder(sort, tag, msg).errorDescription(additionMsg).withCustomJson(paramJson).withCustomStackTrace(throwable).build().upload();
    }

    /**
     * @param sort 异常优先级
     * @param msg 自定义上报信息
     * @param tag 上报标签
     * @param additionMsg 异常描述
     * @param throwable 自定义异常实体对象
     */
    public static void upload(int sort, String msg, String tag, String additionMsg, Throwable throwable) {
        // The same as the previous overload but without custom JSON.
        new NonFatalErrorClient.ErrorBuilder(sort, tag, msg).errorDescription(additionMsg).withCustomStackTrace(throwable).build().upload();
    }

    /**
     * @param sort 异常优先级
     * @param msg 上报信息
     * @param tag 上报标签
     */
    @Deprecated
    public static void simpleUpload(int sort, String msg, String tag) {
        // The deprecated simpleUpload overloads build the same reports as upload. The 6-argument
        // one matches the upload with JSON and throwable, the 5-argument ones match their upload
        // twins, and this one adds no description, JSON or stack.
        new NonFatalErrorClient.ErrorBuilder(sort, tag, msg).build().upload();
    }

    /**
     * @param sort 异常优先级
     * @param msg 上报信息
     * @param tag 上报标签
     * @param additionMsg 异常描述
     * @param paramJson 自定义业务上报参数，json格式
     * @param throwable 自定义异常实体对象
     */
    @Deprecated
    public static void simpleUpload(int sort, String msg, String tag, String additionMsg, String paramJson, Throwable throwable) {
        new NonFatalErrorClient.ErrorBuilder(sort, tag, msg).errorDescription(additionMsg).withCustomJson(paramJson).withCustomStackTrace(throwable).build().upload();
    }

    /**
     * @param sort 异常优先级
     * @param msg 上报信息
     * @param tag 上报标签
     * @param additionMsg 异常描述
     * @param paramJson 自定义业务上报参数，json格式
     */
    @Deprecated
    public static void simpleUpload(int sort, String msg, String tag, String additionMsg, String paramJson) {
        new NonFatalErrorClient.ErrorBuilder(sort, tag, msg).errorDescription(additionMsg).withCustomJson(paramJson).autoStackTrace().build().upload();
    }

    /**
     * @param sort 异常优先级
     * @param msg 自定义上报信息
     * @param tag 上报标签
     * @param additionMsg 异常描述
     * @param throwable 自定义异常实体对象
     */
    @Deprecated
    public static void simpleUpload(int sort, String msg, String tag, String additionMsg, Throwable throwable) {
        new NonFatalErrorClient.ErrorBuilder(sort, tag, msg).errorDescription(additionMsg).withCustomStackTrace(throwable).build().upload();
    }
}
