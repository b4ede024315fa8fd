package com.zaldevan.carapp.library.model;

/**
 * 可校验的数据模型: 解析或读取后用 checkModelDataVaild() 判断数据是否完整可用。
 */
public interface ValidatableModel {

    boolean checkModelDataVaild();
}
