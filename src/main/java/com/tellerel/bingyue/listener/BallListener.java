package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.BallInfo;

/**
 * Receives BallInfo updates, with or without a loaded flag (false when the reply could not be read).
 */
public interface BallListener {
    void ball(BallInfo info);

    void ball(BallInfo info, Boolean loaded);
}
