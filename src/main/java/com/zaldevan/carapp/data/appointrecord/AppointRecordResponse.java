/*
 * Gson data model for the appointment-record reply: a BaseResponse, whose isSuccess the repository
 * checks, plus a "body" list of records. Each AppointRecord nests a Postcard, an ExtraModule and a
 * list of CarInfo. Gson fills them through the @SerializedName keys rather than the Java field
 * names, so renaming a field is safe but changing a key string is not. The classes only hold data,
 * and AppointRecordRepository reads getBody after checking the response.
 */
package com.zaldevan.carapp.data.appointrecord;

import com.google.gson.annotations.SerializedName;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

public class AppointRecordResponse extends BaseResponse {
    /**
     * Gson maps the JSON key "body" here; when the key is absent or null the field stays null, so
     * getBody can return null even when isSuccess is true.
     */
    @SerializedName("body")
    private List<AppointRecord> mBody;

    public List<AppointRecord> getBody() {
        return mBody;
    }

    public void setBody(List<AppointRecord> body) {
        mBody = body;
    }

    /**
     * One appointment. Keys missing from the JSON leave Java defaults: null for references and 0
     * for the int times, and a JSON null on a primitive field is skipped, so it also stays 0.
     */
    public static class AppointRecord {
        @SerializedName("title")
        private String title;

        @SerializedName("remark")
        private String remark;

        /**
         * Read as a JSON number into an int; a fractional value or one beyond int range makes Gson
         * fail the whole parse rather than this field alone.
         */
        @SerializedName("appointment_time")
        private int appointmentTime;

        @SerializedName("destination")
        private String destination;

        @SerializedName("server_name")
        private String serverName;

        @SerializedName("server_tel")
        private String serverTel;

        @SerializedName("server_identity")
        private String serverIdentity;

        /**
         * Follows the same int parsing rules as appointmentTime.
         */
        @SerializedName("order_time")
        private int orderTime;

        /**
         * The JSON key is "postcard_url" but its value is read as an object with "url" and "desc"
         * keys; a plain string there makes Gson throw a JsonSyntaxException.
         */
        @SerializedName("postcard_url")
        private Postcard postcard;

        /**
         * Declared as Object, so Gson keeps whatever JSON arrives: objects become maps, arrays
         * become lists, numbers become Double and strings stay String. Callers must check the
         * runtime type before using it.
         */
        @SerializedName("navigation")
        private Object navigation;

        @SerializedName("extra_module")
        private ExtraModule extraModule;

        /**
         * Null when "cars" is absent; an empty JSON array gives an empty list instead.
         */
        @SerializedName("cars")
        private List<CarInfo> cars;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getAppointmentTime() {
            return appointmentTime;
        }

        public void setAppointmentTime(int appointmentTime) {
            this.appointmentTime = appointmentTime;
        }

        public String getDestination() {
            return destination;
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public String getServerTel() {
            return serverTel;
        }

        public void setServerTel(String serverTel) {
            this.serverTel = serverTel;
        }

        public String getServerIdentity() {
            return serverIdentity;
        }

        public void setServerIdentity(String serverIdentity) {
            this.serverIdentity = serverIdentity;
        }

        public int getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(int orderTime) {
            this.orderTime = orderTime;
        }

        public Postcard getPostcard() {
            return postcard;
        }

        public void setPostcard(Postcard postcard) {
            this.postcard = postcard;
        }

        public Object getNavigation() {
            return navigation;
        }

        public void setNavigation(Object navigation) {
            this.navigation = navigation;
        }


        public ExtraModule getExtraModule() {
            return extraModule;
        }

        public void setExtraModule(ExtraModule extraModule) {
            this.extraModule = extraModule;
        }


        public List<CarInfo> getCars() {
            return cars;
        }

        public void setCars(List<CarInfo> cars) {
            this.cars = cars;
        }

        /**
         * Nested object under "postcard_url"; either string is null when its key is missing.
         */
        public static class Postcard {
            @SerializedName("url")
            private String url;

            @SerializedName("desc")
            private String desc;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * Nested object under "extra_module" holding a link, a phone number and a description,
         * each null when its key is missing.
         */
        public static class ExtraModule {
            @SerializedName("url")
            private String url;

            @SerializedName("tel")
            private String tel;

            @SerializedName("desc")
            private String desc;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getTel() {
                return tel;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }


            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * One car attached to an appointment. The id and licensed date arrive as strings. Mileage
         * and price are doubles that default to 0.0 when missing, so a real zero cannot be told
         * apart from an absent key.
         */
        public static class CarInfo {
            @SerializedName("id")
            private String id;

            @SerializedName("image_url")
            private String imageUrl;

            @SerializedName("title")
            private String title;

            @SerializedName("licensed_date")
            private String licensedDate;

            @SerializedName("mileage")
            private double mileage;

            @SerializedName("price")
            private double price;

            /**
             * Stays false when the key is missing or null.
             */
            @SerializedName("sold")
            private boolean sold;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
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

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public boolean getSold() {
                return sold;
            }

            public void setSold(boolean sold) {
                this.sold = sold;
            }
        }
    }
}
