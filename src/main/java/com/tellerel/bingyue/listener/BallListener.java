package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.BallInfo;

/**
 * Receives BallInfo updates, with or without an isDelay flag.
 */
public interface BallListener {
    void ball(BallInfo info);

    void ball(BallInfo info, Boolean isDelay);
}
