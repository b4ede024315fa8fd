package com.zaldevan.carapp.model;

import com.activeandroid.Model;
import com.zaldevan.carapp.library.model.ValidatableModel;

/**
 * 数据库模型的基类: 保存前 addExtraInfo() 把不能直接存储的字段(列表、Map 等)转换成列值,
 * checkModelDataVaild() 判断数据是否完整.
 */
public abstract class AbstractModel extends Model implements ValidatableModel {

    public abstract void addExtraInfo();
}
