/*
 * Turns the raw reply text into a MapSuggestionData and always returns a non-null value. An
 * unparsable or invalid reply, or one whose items are all invalid, yields an empty
 * MapSuggestionData. Otherwise each remaining item becomes one Suggestion.
 */
package com.zaldevan.carapp.business.maps.suggestion;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

class SuggestionResponseParser {

    @NonNull
    MapSuggestionData parse(@Nullable String response) {
        SuggestionResponse model = JsonUtil.fromJson(response, SuggestionResponse.class);
        // Covers a null or malformed response as well as a reply whose result list is empty.
        if (model == null || !model.checkModelDataVaild()) {
            return new MapSuggestionData();
        }
        // Reading item.location below relies on this removal, because an item with a null location
        // fails its own checkModelDataVaild.
        ValidationUtil.removeInvalidModels(model.result);
        // For example, if there are two items and neither has a name, both are removed and the
        // empty data is returned.
        if (CollectionUtils.isEmpty(model.result)) {
            return new MapSuggestionData();
        }
        List<MapSuggestionData.Suggestion> suggestions = new ArrayList<>();
        for (SuggestionResponse.SuggestionItem item : model.result) {
            MapSuggestionData.Suggestion suggestion = new MapSuggestionData.Suggestion();
            // b receives the latitude and c the longitude; a, d and e take name, city and
            // district, so the dialog shows a as the title and d with e as the second line.
            suggestion.b = item.location.lat;
            suggestion.c = item.location.lng;
            suggestion.a = item.name;
            suggestion.d = item.city;
            suggestion.e = item.district;
            suggestions.add(suggestion);
        }
        MapSuggestionData suggestionData = new MapSuggestionData();
        suggestionData.a = suggestions;
        return suggestionData;
    }
}
