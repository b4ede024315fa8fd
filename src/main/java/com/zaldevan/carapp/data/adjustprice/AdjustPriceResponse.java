/*
 * Maps the JSON reply of the discount-list request onto nested objects with Gson. Status fields
 * come from BaseResponse, the payload sits under "body", "body" holds "discount_list", and each
 * discount may carry its own list of tags. Each field is bound to its JSON key through
 * @SerializedName, so a Java field can be renamed without affecting parsing, while the annotation
 * string must match the key the server sends.
 */
package com.zaldevan.carapp.data.adjustprice;

import com.google.gson.annotations.SerializedName;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

@NoProguard
public class AdjustPriceResponse extends BaseResponse {

    /**
     * Stays null when the reply has no "body" key, so callers must check getBody before reading
     * the list.
     */
    @SerializedName("body")
    private Body mBody;

    /**
     * Returns the parsed instance itself, not a copy.
     */
    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) {
        mBody = body;
    }

    public static class Body {
        /**
         * Stays null when "discount_list" is missing, while an empty JSON array gives an empty
         * list.
         */
        @SerializedName("discount_list")
        private List<Discount> discountList;

        public List<Discount> getDiscountList() {
            return discountList;
        }

        public void setDiscountList(List<Discount> discountList) {
            this.discountList = discountList;
        }

        /**
         * One discount entry. When a key is missing, primitive fields keep their Java defaults (0,
         * 0.0 or false) and object fields stay null.
         */
        public static class Discount {
            @SerializedName("action_id")
            private int actionId;
            @SerializedName("brand")
            private String brand;
            /**
             * The money and distance values are read as doubles, so fractional values from the
             * JSON are kept as sent.
             */
            @SerializedName("discount_for_user")
            private double discountForUser;
            @SerializedName("encrypt_car_id")
            private String encryptCarId;
            @SerializedName("grade")
            private String grade;
            @SerializedName("id")
            private String id;
            /**
             * The date and time fields are kept as the raw strings from the JSON, and any parsing
             * or formatting is left to callers.
             */
            @SerializedName("licensed_date")
            private String licensedDate;
            @SerializedName("mileage")
            private double mileage;
            @SerializedName("notice_content")
            private String noticeContent;
            @SerializedName("notice_title")
            private String noticeTitle;
            @SerializedName("price")
            private double price;
            @SerializedName("search_image_url")
            private String searchImageUrl;
            /**
             * sold and soldPrice have getters but no setters, so they are set only by
             * deserialization.
             */
            @SerializedName("sold")
            private boolean sold;
            @SerializedName("sold_price")
            private double soldPrice;
            @SerializedName("title")
            private String title;
            /**
             * type, urgent_sale and weight are read as ints.
             */
            @SerializedName("type")
            private int type;
            @SerializedName("urgent_sale")
            private int urgentSale;
            @SerializedName("weight")
            private int weight;
            @SerializedName("created_time")
            private String createdTime;
            @SerializedName("discount_time")
            private String discountTime;
            /**
             * Stays null when "tags" is absent.
             */
            @SerializedName("tags")
            private List<Tag> tags;

            public int getActionId() {
                return actionId;
            }

            public void setActionId(int actionId) {
                this.actionId = actionId;
            }

            public String getBrand() {
                return brand;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public double getDiscountForUser() {
                return discountForUser;
            }

            public void setDiscountForUser(double discountForUser) {
                this.discountForUser = discountForUser;
            }

            public String getEncryptCarId() {
                return encryptCarId;
            }

            public void setEncryptCarId(String encryptCarId) {
                this.encryptCarId = encryptCarId;
            }

            public String getGrade() {
                return grade;
            }

            public void setGrade(String grade) {
                this.grade = grade;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getLicensedDate() {
                return licensedDate;
            }

            public void setLicensedDate(String licensedDate) {
                this.licensedDate = licensedDate;
            }

            public double getMileage() {
                return mileage;
            }

            public void setMileage(double mileage) {
                this.mileage = mileage;
            }

            public String getNoticeContent() {
                return noticeContent;
            }

            public void setNoticeContent(String noticeContent) {
                this.noticeContent = noticeContent;
            }

            public String getNoticeTitle() {
                return noticeTitle;
            }

            public void setNoticeTitle(String noticeTitle) {
                this.noticeTitle = noticeTitle;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public String getSearchImageUrl() {
                return searchImageUrl;
            }

            public void setSearchImageUrl(String searchImageUrl) {
                this.searchImageUrl = searchImageUrl;
            }

            /**
             * Boolean getter named with "is", following the bean convention for the sold field.
             */
            public boolean isSold() {
                return sold;
            }

            public double getSoldPrice() {
                return soldPrice;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getUrgentSale() {
                return urgentSale;
            }

            public void setUrgentSale(int urgentSale) {
                this.urgentSale = urgentSale;
            }

            public int getWeight() {
                return weight;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public String getCreatedTime() {
                return createdTime;
            }

            public void setCreatedTime(String createdTime) {
                this.createdTime = createdTime;
            }

            public String getDiscountTime() {
                return discountTime;
            }

            public void setDiscountTime(String discountTime) {
                this.discountTime = discountTime;
            }

            /**
             * Returns the stored list itself, so changes made by a caller show up in this object.
             */
            public List<Tag> getTags() {
                return tags;
            }

            public void setTags(List<Tag> tags) {
                this.tags = tags;
            }

            /**
             * One tag of a discount. All three values are kept as the strings sent in the JSON,
             * with no conversion of the color value.
             */
            public static class Tag {
                @SerializedName("color")
                private String color;
                @SerializedName("key")
                private String key;
                @SerializedName("txt")
                private String txt;

                public String getColor() {
                    return color;
                }

                public void setColor(String color) {
                    this.color = color;
                }

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                /**
                 * Returns the "txt" value unchanged, or null when the key was missing.
                 */
                public String getTxt() {
                    return txt;
                }

                public void setTxt(String txt) {
                    this.txt = txt;
                }
            }
        }
    }
}
