package com.pelratro.lab.common.net;

/**
 * 请求结果Model,当请求实体时,将返回一个如下格式的JSON,因此定义此model
 * <p/>
 * {
 * msg : "保存成功",
 * result : JSON,
 * success : true
 * }
 */
public class HttpResult<T> {
  /**
   * 数据信息描述
   */
  public String msg;
  /**
   * 请求结果值
   */
  public T result;
  /**
   * 请求是否成功
   */
  public boolean success;
  /**
   * 请求结果码
   */
  public Integer code;
}
