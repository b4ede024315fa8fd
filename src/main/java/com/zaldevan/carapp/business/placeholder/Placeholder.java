package com.zaldevan.carapp.business.placeholder;

/**
 * 占位类
 */
public class Placeholder {
}
