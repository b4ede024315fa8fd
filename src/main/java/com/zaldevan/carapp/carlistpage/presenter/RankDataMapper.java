/*
 * Converts a CarRankResponse into values ready for the list. toRankItems runs a synchronous RxJava
 * chain over the single response. It discards a null or failed response or one without
 * series_rank, and keeps a copy of the full rank list. It then emits each rank, drops those
 * without a valid filter, and maps the rest to ListEntry objects. toSimilarSeries walks
 * similar_series and wraps each valid entry with a FilterComposer holding its brand and series.
 * Both methods return an empty list, not null, for unusable input.
 */
package com.zaldevan.carapp.carlistpage.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.business.buylist.model.SimilarSeriesItem;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterComposer;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.data.list.ListEntry;
import com.zaldevan.carapp.model.response.CarRankResponse;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class RankDataMapper {

    @NonNull
    public List<ListEntry> toRankItems(@Nullable CarRankResponse carRank) {
        // Holds the full rank list, including entries filtered out later, so positions are indexes
        // in the server's original order. Example: with ranks [X invalid, Y valid], Y gets
        // position 1.
        final List<CarRankResponse.SeriesRank> seriesRanks = new ArrayList<>();
        final List<ListEntry> listEntryList = new ArrayList<>();
        // With no scheduler, the chain runs to the end inside subscribe(), so listEntryList is
        // filled before the return.
        Observable.just(carRank)
                .filter(new Func1<CarRankResponse, Boolean>() {
                    @Override
                    public Boolean call(CarRankResponse carRankResponse) {
                        // A null, failed or rank-less response ends the chain with nothing
                        // emitted, giving an empty result.
                        return carRankResponse != null && carRankResponse.isSuccess() && carRankResponse.series_rank != null;
                    }
                }).map(new Func1<CarRankResponse, List<CarRankResponse.SeriesRank>>() {
                    @Override
                    public List<CarRankResponse.SeriesRank> call(CarRankResponse carRankResponse) {
                        return carRankResponse.series_rank;
                    }
                })
                .doOnNext(new rx.functions.Action1<List<CarRankResponse.SeriesRank>>() {
                    @Override
                    public void call(List<CarRankResponse.SeriesRank> seriesRanks_) {
                        seriesRanks.addAll(seriesRanks_);
                    }
                })
                .flatMap(new Func1<List<CarRankResponse.SeriesRank>, Observable<CarRankResponse.SeriesRank>>() {
                    @Override
                    public Observable<CarRankResponse.SeriesRank> call(List<CarRankResponse.SeriesRank> seriesRanks) {
                        return Observable.from(seriesRanks);
                    }
                })
                .filter(new Func1<CarRankResponse.SeriesRank, Boolean>() {
                    @Override
                    public Boolean call(CarRankResponse.SeriesRank seriesRank) {
                        // Each rank needs a filter that passes its own validity check; the map
                        // below reads its price, brand and series.
                        return seriesRank.filter != null && seriesRank.filter.checkModelDataVaild();
                    }
                })
                .map(new Func1<CarRankResponse.SeriesRank, ListEntry>() {
                    @Override
                    public ListEntry call(CarRankResponse.SeriesRank seriesRank) {
                        // indexOf uses equals, so of two equal ranks both get the first index; a
                        // miss (-1) is stored as 0.
                        int position = seriesRanks.indexOf(seriesRank);
                        return new ListEntry(
                                TextUtils.isEmpty(seriesRank.filter.price) ? "" : seriesRank.filter.price,
                                TextUtils.isEmpty(seriesRank.car_series) ? "" : seriesRank.car_series,
                                seriesRank.count < 0 ? 0 : seriesRank.count,
                                TextUtils.isEmpty(seriesRank.filter.brand) ? "" : seriesRank.filter.brand,
                                TextUtils.isEmpty(seriesRank.filter.car_series) ? "" : seriesRank.filter.car_series,
                                position >= 0 ? position : 0);
                    }
                })
                .subscribe(new rx.functions.Action1<ListEntry>() {
                    @Override
                    public void call(ListEntry listEntry) {
                        listEntryList.add(listEntry);
                    }
                });
        return listEntryList;
    }

    @NonNull
    public List<SimilarSeriesItem> toSimilarSeries(@Nullable CarRankResponse rankResponse) {
        List<SimilarSeriesItem> result = new ArrayList<>();
        // The response must exist, pass its validity check, report success and carry a
        // similar_series list.
        if (rankResponse == null
                || !rankResponse.checkModelDataVaild()
                || !rankResponse.isSuccess()
                || rankResponse.similar_series == null) {
            return result;
        }

        for (CarRankResponse.SeriesRank series : rankResponse.similar_series) {
            // Null or invalid entries are skipped, so the result can be shorter than
            // similar_series.
            if (series == null || !series.checkModelDataVaild()) {
                continue;
            }

            // Each item gets its own composer holding brand and series values, each paired with a
            // FilterInfo made from the same string.
            FilterComposer filterComposer = new FilterComposer();
            filterComposer.addValue(Filter.FilterType.FILTER_BRAND,
                    series.filter.brand, new FilterInfo(series.filter.brand));
            filterComposer.addValue(Filter.FilterType.FILTER_CAR_SERIES,
                    series.filter.car_series,
                    new FilterInfo(series.filter.car_series));

            SimilarSeriesItem item = new SimilarSeriesItem(
                    series.car_series, series.count, filterComposer);
            result.add(item);
        }

        return result;
    }
}
