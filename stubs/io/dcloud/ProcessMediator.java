package io.dcloud;

/**
 * Stand-in for the uni-app engine (a host program that no registry serves): the app runs in one
 * process.
 */
public class ProcessMediator {
    public static boolean isMultiProcess = false;
}
