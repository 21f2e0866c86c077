/*
 * Unchecked exception that writes its message to Logger, framed by a banner, as soon as it is
 * constructed.
 */
package com.pelratro.lab.common.net.http;

import com.pelratro.lab.utils.Logger;

/**
 * 描述：请求网络Api异常
 */

public class ApiException extends RuntimeException {

    public ApiException(String message){
        super(message);
        String separator = "\n\t\t\t\t***************\n" +
                "\t\t\t\t* 请求网络失败 *\n" +
                "\t\t\t\t***************\n";
        Logger.e(message,separator + getMessage());
    }

    /**
     * Never returns normally. It throws a new ApiException named after the argument's runtime
     * class, and that exception logs the name.
     */
    public ApiException(Object tClass){

        throw new ApiException(tClass.getClass().getSimpleName());
    }

}
