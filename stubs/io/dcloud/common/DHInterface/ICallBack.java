package io.dcloud.common.DHInterface;

/**
 * Stand-in for the uni-app engine: a callback with a result code and a value.
 */
public interface ICallBack {
    Object onCallBack(int code, Object value);
}
