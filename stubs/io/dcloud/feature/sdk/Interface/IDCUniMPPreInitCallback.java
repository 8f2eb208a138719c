package io.dcloud.feature.sdk.Interface;

/**
 * Stand-in for the uni-app engine: told when the engine is ready.
 */
public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean success);
}
