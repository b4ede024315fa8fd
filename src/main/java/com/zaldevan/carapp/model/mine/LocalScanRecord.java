package com.zaldevan.carapp.model.mine;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 未登录时本地记录的浏览过的车源, 登录后上传到服务器.
 */
@NoProguard
@Table(name = "local_scan_record", id = "_id")
public class LocalScanRecord extends Model {

    /**
     * 车源 id
     */
    @Column(name = "car_id")
    public String id;
}
