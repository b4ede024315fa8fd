/*
 * Adds the list of assignments to the status fields that BaseResponse parses.
 */
package com.zaldevan.carapp.data.abtest;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

@NoProguard
public class ABTestResponse extends BaseResponse {
    public List<ABTest> data;
}
