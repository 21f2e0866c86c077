/*
 * Unchecked exception with a fixed message asking for navigation to the login screen.
 */
package com.pelratro.lab.common.net.exception;

/**
 * 描述：token过期时的异常
 */
public class LoginErrorException extends RuntimeException {

    public LoginErrorException() {
        super("需要跳转到登陆界面");
    }

}
