/*
 * Holds display settings for a countdown view, built through CountdownBuilder. Callers chain
 * setters and then call build, which runs sanitize and wraps the builder in a read-only
 * CountdownConfig; sanitize turns out-of-range or meaningless values into null. A null from a
 * getter means the value was never set or was discarded, so readers must supply their own default.
 * SpanConfig is a separate fluent holder for span styling; the builder keeps it by reference and
 * sanitize may edit it in place. TimeMode lists the three time mode values that sanitize accepts.
 */
package com.zaldevan.carapp.view.countdown.countdownview;

public class CountdownConfig {

    /**
     * Accepted values for setTimeMode; sanitize keeps only 0 to 2, matching these three constants,
     * and turns anything else into null.
     */
    public static class TimeMode {
        public static final int MODE_NORMAL = 0;
        public static final int MODE_SCROLL = 1;
        public static final int MODE_FIXED = 2;
    }

    /**
     * This is the builder itself, not a copy of its fields, so every getter reads the builder's
     * current value.
     */
    private CountdownBuilder config;

    /**
     * Private, so build is the only way to create one and sanitize has run before any config
     * exists.
     */
    private CountdownConfig(CountdownBuilder config) {
        this.config = config;
    }

    //
    // Getters
    //


    public Float getTextSize() {
        return config.textSize;
    }


    public Integer getTimeTextColor() {
        return config.timeTextColor;
    }


    public Boolean getShowDay() {
        return config.showDay;
    }


    public Float getDayTextSize() {
        return config.dayTextSize;
    }


    public Integer getBackgroundColor() {
        return config.backgroundColor;
    }


    public Boolean getShowHour() {
        return config.showHour;
    }


    public String getSuffixDay() {
        return config.suffixDay;
    }


    public String getSuffixHour() {
        return config.suffixHour;
    }


    public String getSuffixMinute() {
        return config.suffixMinute;
    }


    public String getSuffixSecond() {
        return config.suffixSecond;
    }


    public String getSuffixMillisecond() {
        return config.suffixMillisecond;
    }


    public String getPrefixText() {
        return config.prefixText;
    }


    /**
     * Right after build this is null or 0 to 2, since sanitize drops other values; setter calls
     * made on the builder later are not checked.
     */
    public Integer getTimeMode() {
        return config.timeMode;
    }


    public Float getSuffixLeftMargin() {
        return config.suffixLeftMargin;
    }


    public Float getSuffixTopMargin() {
        return config.suffixTopMargin;
    }


    public Float getSuffixRightMargin() {
        return config.suffixRightMargin;
    }


    public Float getTimeLeftMargin() {
        return config.timeLeftMargin;
    }


    /**
     * The top margin is kept in the builder field dayTextSizeUnused, which setTimeTopMargin
     * writes; sanitize does not check it.
     */
    public Float getTimeTopMargin() {
        return config.dayTextSizeUnused;
    }


    public Float getTimeRightMargin() {
        return config.timeRightMargin;
    }


    public Float getTimeBottomMargin() {
        return config.timeBottomMargin;
    }


    public Float getSuffixBottomMargin() {
        return config.suffixBottomMargin;
    }


    public Float getSuffixGap() {
        return config.suffixGap;
    }


    public Float getTimeGap() {
        return config.timeGap;
    }


    /**
     * Never null, because the builder stores autoStart as a primitive that defaults to false.
     */
    public Boolean getAutoStart() {
        return config.autoStart;
    }


    public Boolean getShowMinute() {
        return config.showMinute;
    }


    public Boolean getShowSecond() {
        return config.showSecond;
    }


    public Boolean getShowMillisecond() {
        return config.showMillisecond;
    }


    public Boolean getSuffixGone() {
        return config.suffixGone;
    }


    public Boolean getConvertDaysToHours() {
        return config.convertDaysToHours;
    }


    /**
     * Null when no SpanConfig was given, or when the given one had no setter called before build.
     */
    public SpanConfig getSpanConfig() {
        return config.spanConfig;
    }


    /**
     * Fluent holder of span styling; every setter returns this for chaining and marks the object
     * modified, even when the value passed is null.
     */
    public static class SpanConfig {

        /**
         * Each field stays null until its setter runs, and sanitize may set some of them back to
         * null.
         */
        private Integer spanColor;
        private Integer spanStyle;
        private Float spanMarginRight;
        private Float spanMarginLeft;
        private Float spanSize;
        private Boolean spanBold;
        private Boolean spanItalic;
        private Integer spanOffset;
        private Float spanScale;
        private Float spanLetterSpacing;

        /**
         * Read by sanitize: an instance still false here at build time is removed from the
         * builder, so an empty SpanConfig counts as none.
         */
        private boolean modified = false;

        public SpanConfig setSpanColor(Integer spanColor) {
            this.modified = true;
            this.spanColor = spanColor;
            return this;
        }

        public SpanConfig setSpanSize(Float spanSize) {
            this.modified = true;
            this.spanSize = spanSize;
            return this;
        }

        public SpanConfig setSpanMarginLeft(Float spanMarginLeft) {
            this.modified = true;
            this.spanMarginLeft = spanMarginLeft;
            return this;
        }

        public SpanConfig setSpanBold(Boolean spanBold) {
            this.modified = true;
            this.spanBold = spanBold;
            return this;
        }

        public SpanConfig setSpanMarginRight(Float spanMarginRight) {
            this.modified = true;
            this.spanMarginRight = spanMarginRight;
            return this;
        }

        public SpanConfig setSpanStyle(Integer spanStyle) {
            this.modified = true;
            this.spanStyle = spanStyle;
            return this;
        }

        public SpanConfig setSpanItalic(Boolean spanItalic) {
            this.modified = true;
            this.spanItalic = spanItalic;
            return this;
        }

        public SpanConfig setSpanScale(Float spanScale) {
            this.modified = true;
            this.spanScale = spanScale;
            return this;
        }

        public SpanConfig setSpanOffset(Integer spanOffset) {
            this.modified = true;
            this.spanOffset = spanOffset;
            return this;
        }

        public SpanConfig setSpanLetterSpacing(Float spanLetterSpacing) {
            this.modified = true;
            this.spanLetterSpacing = spanLetterSpacing;
            return this;
        }


        public Integer getSpanColor() {
            return spanColor;
        }

        public Integer getSpanStyle() {
            return spanStyle;
        }

        public Float getSpanMarginRight() {
            return spanMarginRight;
        }

        public Boolean getSpanBold() {
            return spanBold;
        }

        public Float getSpanMarginLeft() {
            return spanMarginLeft;
        }

        public Float getSpanSize() {
            return spanSize;
        }

        public Boolean getSpanItalic() {
            return spanItalic;
        }

        public Integer getSpanOffset() {
            return spanOffset;
        }

        public Float getSpanScale() {
            return spanScale;
        }

        public Float getSpanLetterSpacing() {
            return spanLetterSpacing;
        }

    }

    /**
     * Collects settings through chained setters; fields never set stay null, except autoStart.
     * Setters with primitive parameters can only store real values, while the Boolean-parameter
     * setters also accept null.
     */
    public static class CountdownBuilder {

        /**
         * Boxed so that null can mean not set; the CountdownConfig getters return these fields as
         * they are.
         */
        private Float textSize;
        private Integer timeTextColor;
        private Boolean showDay;

        private Float dayTextSize;

        private Integer backgroundColor;
        private Boolean showHour;
        private String suffixDay;
        private String suffixHour;
        private String suffixMinute;
        private String suffixSecond;
        private String suffixMillisecond;
        private String prefixText;
        private Integer timeMode;
        private Float suffixLeftMargin;
        private Float suffixTopMargin;
        private Float suffixRightMargin;
        private Float suffixBottomMargin;
        private Float suffixGap;
        private Float timeLeftMargin;

        // 时间文字的上边距
        private Float dayTextSizeUnused;

        private Float timeRightMargin;
        private Float timeBottomMargin;

        private Float timeGap;
        /**
         * Primitive, so it reads false until setAutoStart is called with true.
         */
        private boolean autoStart;
        private Boolean showMinute;
        private Boolean showSecond;
        private Boolean showMillisecond;
        private Boolean suffixGone;
        private Boolean convertDaysToHours;
        private SpanConfig spanConfig;

        public CountdownBuilder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public CountdownBuilder setTimeTextColor(int timeTextColor) {
            this.timeTextColor = timeTextColor;
            return this;
        }

        public CountdownBuilder setShowDay(boolean showDay) {
            this.showDay = showDay;
            return this;
        }

        public CountdownBuilder setDayTextSize(float dayTextSize) {
            this.dayTextSize = dayTextSize;
            return this;
        }

        public CountdownBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public CountdownBuilder setShowHour(boolean showHour) {
            this.showHour = showHour;
            return this;
        }

        public CountdownBuilder setSuffixDay(String suffixDay) {
            this.suffixDay = suffixDay;
            return this;
        }

        public CountdownBuilder setSuffixHour(String suffixHour) {
            this.suffixHour = suffixHour;
            return this;
        }

        public CountdownBuilder setSuffixMinute(String suffixMinute) {
            this.suffixMinute = suffixMinute;
            return this;
        }

        public CountdownBuilder setSuffixSecond(String suffixSecond) {
            this.suffixSecond = suffixSecond;
            return this;
        }

        public CountdownBuilder setSuffixMillisecond(String suffixMillisecond) {
            this.suffixMillisecond = suffixMillisecond;
            return this;
        }

        public CountdownBuilder setPrefixText(String prefixText) {
            this.prefixText = prefixText;
            return this;
        }

        public CountdownBuilder setSuffixLeftMargin(float suffixLeftMargin) {
            this.suffixLeftMargin = suffixLeftMargin;
            return this;
        }

        public CountdownBuilder setSuffixTopMargin(float suffixTopMargin) {
            this.suffixTopMargin = suffixTopMargin;
            return this;
        }

        public CountdownBuilder setSuffixRightMargin(float suffixRightMargin) {
            this.suffixRightMargin = suffixRightMargin;
            return this;
        }

        public CountdownBuilder setTimeLeftMargin(float timeLeftMargin) {
            this.timeLeftMargin = timeLeftMargin;
            return this;
        }

        /**
         * Stores into dayTextSizeUnused, the field that getTimeTopMargin reads back.
         */
        public CountdownBuilder setTimeTopMargin(float timeTopMargin) {
            this.dayTextSizeUnused = timeTopMargin;
            return this;
        }

        public CountdownBuilder setTimeRightMargin(float timeRightMargin) {
            this.timeRightMargin = timeRightMargin;
            return this;
        }

        public CountdownBuilder setTimeBottomMargin(float timeBottomMargin) {
            this.timeBottomMargin = timeBottomMargin;
            return this;
        }

        public CountdownBuilder setSuffixBottomMargin(float suffixBottomMargin) {
            this.suffixBottomMargin = suffixBottomMargin;
            return this;
        }

        public CountdownBuilder setSuffixGap(float suffixGap) {
            this.suffixGap = suffixGap;
            return this;
        }

        public CountdownBuilder setTimeGap(float timeGap) {
            this.timeGap = timeGap;
            return this;
        }

        public CountdownBuilder setTimeMode(int timeMode) {
            this.timeMode = timeMode;
            return this;
        }

        /**
         * A null argument is stored as false rather than null.
         */
        public CountdownBuilder setAutoStart(Boolean autoStart) {
            this.autoStart = autoStart != null && autoStart;
            return this;
        }

        /**
         * Null is kept as given here, unlike in setAutoStart.
         */
        public CountdownBuilder setShowMinute(Boolean showMinute) {
            this.showMinute = showMinute;
            return this;
        }

        public CountdownBuilder setShowSecond(Boolean showSecond) {
            this.showSecond = showSecond;
            return this;
        }

        public CountdownBuilder setShowMillisecond(Boolean showMillisecond) {
            this.showMillisecond = showMillisecond;
            return this;
        }

        public CountdownBuilder setSuffixGone(Boolean suffixGone) {
            this.suffixGone = suffixGone;
            return this;
        }

        public CountdownBuilder setConvertDaysToHours(Boolean convertDaysToHours) {
            this.convertDaysToHours = convertDaysToHours;
            return this;
        }

        /**
         * The same SpanConfig object is kept, so the changes sanitize makes at build time also
         * appear in the caller's instance.
         */
        public CountdownBuilder setSpanConfig(SpanConfig spanConfig) {
            this.spanConfig = spanConfig;
            return this;
        }

        /**
         * Runs on each build and rewrites the builder in place. Non-positive sizes, an unmodified
         * SpanConfig, bold or italic settings whose flag is not true, and a time mode outside 0 to
         * 2 all become null. Settings this method does not check pass through as given.
         */
        private void sanitize() {
            // A size of 0 or below counts as unset; for example setTextSize(-3f) reads back as
            // null after build.
            if (textSize != null && textSize <= 0) {
                textSize = null;
            }

            if (dayTextSize != null && dayTextSize <= 0) {
                dayTextSize = null;
            }

            // This runs before the bold and italic steps below, because their setter calls would
            // otherwise mark the object modified and stop it from ever being dropped.
            if (spanConfig != null && !spanConfig.modified) {
                spanConfig = null;
            }

            if (spanConfig != null) {
                Boolean bold = spanConfig.getSpanBold();
                // A null or false bold flag clears spanStyle and spanMarginRight; for example
                // setSpanBold(false).setSpanStyle(1) ends with the style null while bold stays
                // false.
                if (bold == null || !bold) {
                    spanConfig.setSpanStyle(null);
                    spanConfig.setSpanMarginRight(null);
                }

                Boolean italic = spanConfig.getSpanItalic();
                // Unless italic is true, offset, letter spacing and scale are cleared; color and
                // left margin are never touched here.
                if (italic == null || !italic) {
                    spanConfig.setSpanOffset(null);
                    spanConfig.setSpanLetterSpacing(null);
                    spanConfig.setSpanScale(null);
                }

                // A span size of 0 or below becomes null, as the text sizes do.
                if (spanConfig.getSpanSize() != null && spanConfig.getSpanSize() <= 0) {
                    spanConfig.setSpanSize(null);
                }
            }

            if (timeMode != null) {
                // The range matches TimeMode's constants; for example setTimeMode(3) or
                // setTimeMode(-1) reads back as null.
                if (timeMode < 0 || timeMode > 2) {
                    timeMode = null;
                }
            }

        }

        /**
         * Sanitizes first so the returned config sees cleaned values; calling build twice returns
         * two configs that share this one builder.
         */
        public CountdownConfig build() {
            sanitize();
            return new CountdownConfig(this);
        }

    }


}
