package io.dcloud.feature.sdk.Interface;

/**
 * Stand-in for the uni-app engine: the handle of an opened mini program.
 */
public interface IUniMP {
}
