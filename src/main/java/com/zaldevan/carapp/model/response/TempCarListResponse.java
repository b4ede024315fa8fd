/*
 * One page of car search results: the docs list, the total numFound and the start offset, plus
 * extras such as log id, traffic, nearby cities and two public strings. buyCarList is the only
 * field with a setter, so callers can attach CarItem rows to the response.
 */
package com.zaldevan.carapp.model.response;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.CarInfo;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;

import java.util.List;

@NoProguard
public class TempCarListResponse extends BaseResponse {

    private int numFound;
    private int start;
    private String traffic;
    @Nullable
    private List<CarInfo> docs;
    private String log_id;
    private List<String> nearby;
    @Nullable
    private List<CarItem> buyCarList;

    public String solr_q;
    public String repeated_doc;

    public int getNumFound() {
        return numFound;
    }

    public int getStart() {
        return start;
    }

    @Nullable
    public List<CarInfo> getDocs() {
        return docs;
    }

    @Override
    public void save() {
        // Only delegates to BaseResponse.save, which has an empty body.
        super.save();
    }

    public String getLog_id() {
        return log_id;
    }

    public String getTraffic() {
        return traffic;
    }

    /**
     * Joins the nearby cities with commas and drops the trailing one, so ["A","B"] gives "A,B". A
     * null or empty list gives "", and a null entry is appended as "null".
     */
    public String getNearCityStr() {
        if (nearby == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (String city : nearby) {
                builder.append(city).append(",");
            }
            if (builder.length() > 0) {
                return builder.substring(0, builder.length() - 1);
            } else {
                return "";
            }
        }
    }

    @Nullable
    public List<CarItem> getBuyCarList() {
        return buyCarList;
    }

    public void setBuyCarList(@Nullable final List<CarItem> buyCarList) {
        this.buyCarList = buyCarList;
    }
}
