/*
 * Models one experiment assignment for this device; entries from the server or the cache are
 * pruned with the validity check below.
 */
package com.zaldevan.carapp.data.abtest;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.model.ValidatableModel;

@NoProguard
public class ABTest implements ValidatableModel {
    public String client;
    public String experiment;
    public int status;
    public String variant;
    // 是否是测试用的 UUID
    public boolean is_test_uuid;
    public boolean archived;

    @Override
    public boolean checkModelDataVaild() {
        // Valid only with status 0, a client equal to this device's UUID, and a non-empty
        // experiment and variant.
        return status == 0
                && TextUtils.equals(client, DeviceInfo.getInstance().getUuid())
                && !TextUtils.isEmpty(experiment)
                && !TextUtils.isEmpty(variant);
    }
}
