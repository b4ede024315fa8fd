package com.zaldevan.carapp.model.response;

import com.zaldevan.carapp.annoation.NoProguard;

/**
 * Holds counts for subscriptions, scanned cars and favorites, each in its own nested holder with
 * plain getters and setters. setStatus and setErrmsg write the public fields inherited from
 * BaseResponse, so isSuccess reflects what is set here. The holder fields stay null until set,
 * while the int counts inside them default to 0.
 */
@NoProguard
public class SubscriptionCountResponse extends BaseResponse {
    private SubscriptionCount subscriptions;
    private ScanCount scan;
    private FavoriteCount favorite;

    public void setSubscriptions(SubscriptionCount subscriptions){
        this.subscriptions = subscriptions;
    }

    /**
     * Writes the inherited public field directly; a value of 0 makes isSuccess return true.
     */
    public void setStatus(int status){
        this.status = status;
    }

    public void setScan(ScanCount scanCount){
        this.scan = scanCount;
    }

    public void setFavorite(FavoriteCount favorite){
        this.favorite = favorite;
    }

    public void setErrmsg(String errmsg){
        this.errmsg = errmsg;
    }

    /**
     * Returns null when no subscription block was set.
     */
    public SubscriptionCount getSubscriptions(){
        return subscriptions;
    }

    public int getStatus(){
        return status;
    }

    public ScanCount getScan(){
        return scan;
    }

    public FavoriteCount getFavorite(){
        return favorite;
    }

    public String getErrmsg(){
        return errmsg;
    }

    /**
     * Besides the plain count, this holder also carries 'more' and a new car count, which start at
     * 0 until set.
     */
    public static class SubscriptionCount{
        private int count;
        private int more;
        private int new_car_count;

        public void setMore(int more){
            this.more = more;
        }

        public void setCount(int count){
            this.count = count;
        }

        /**
         * Stores into new_car_count; the accessors use camelCase, while the field keeps the
         * underscore form.
         */
        public void setNewCarCount(int newCount){
            this.new_car_count = newCount;
        }

        public int getMore(){
            return more;
        }

        public int getCount(){
            return count;
        }

        public int getNewCarCount(){
            return new_car_count;
        }
    }
    public static class ScanCount{
        private int count;

        public void setCount(int count){
            this.count = count;
        }

        public int getCount(){
            return count;
        }
    }

    public static class FavoriteCount{
        private int count;

        public void setCount(int count){
            this.count = count;
        }
        public int getCount(){
            return count;
        }
    }
}
