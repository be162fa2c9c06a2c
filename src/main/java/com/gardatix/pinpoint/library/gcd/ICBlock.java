package com.gardatix.pinpoint.library.gcd;

/**
 * A unit of work handed to {@link ICDispatchApplication#executeOn(int, ICBlock)}.
 */
public interface ICBlock {
    void run();
}
