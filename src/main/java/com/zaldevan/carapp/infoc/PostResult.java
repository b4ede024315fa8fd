package com.zaldevan.carapp.infoc;

import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 服务器对上报的应答, status 0 为成功
 */
@NoProguard
public class PostResult {
    // A reply without a status counts as a failure.
    public int status = -1;

    public boolean isSucess() {
        return status == 0;
    }
}
