/*
 * Unchecked exception whose fixed message says login permission is required.
 */
package com.pelratro.lab.common.net.exception;

/**
 * 描述：无权限异常
 */
public class LoginValidateException extends RuntimeException {

    public LoginValidateException() {
        super("需要登陆权限");
    }

}
