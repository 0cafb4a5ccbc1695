/*
 * Holds a two-part settings object: a CacheConfig of playback, size, path and display options, and
 * a CacheData describing one cached item with its view position and a section of listed items.
 * Every class here is a plain holder with no logic. Values are stored exactly as passed, so
 * nothing checks ranges, nulls or whether fields agree with each other. Object fields start null
 * and numbers start at zero until a setter runs, and several fields have a getter but no setter,
 * so code outside these classes can read them but not assign them.
 */
package com.cydetec.common.vr.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Keep asks the build's code shrinker to retain this class; the nested classes below carry no Keep
 * annotation of their own.
 */
@Keep
public class CacheSettingBean {
    /**
     * Both top-level parts start as null and nothing in this class creates them, so getConfig and
     * getData return null until setConfig or setData has run; callers must check before reaching
     * into them.
     */
    private CacheConfig config;
    private CacheData data;

    public CacheConfig getConfig() {
        return config;
    }

    public void setConfig(CacheConfig config) {
        this.config = config;
    }

    public CacheData getData() {
        return data;
    }

    public void setData(CacheData data) {
        this.data = data;
    }

    /**
     * Settings block whose setters store any value unchecked: a negative delay, a zero retry count
     * or a null path is kept as given, and this code defines no units for delay, timeout or the
     * sizes.
     */
    public static class CacheConfig {

        private boolean enabled;

        private boolean autoPlay;

        private boolean loop;

        private int delay;

        /**
         * timeout is a long while delay is an int, so a value above Integer.MAX_VALUE (2147483647)
         * fits here but not in delay.
         */
        private long timeout;

        private int retryCount;

        /**
         * maxSize, like the other int fields, is 0 on a fresh instance, so a reader cannot tell an
         * explicit zero from a value that was never set.
         */
        private int maxSize;

        private String path;

        private String url;

        /**
         * labels is null until setLabels runs, so getLabels().getPrimary() throws
         * NullPointerException on a fresh config.
         */
        private CacheLabels labels;

        private boolean visible;

        private int width;

        private int height;

        /**
         * Whether the cached panorama may be shown in the native 360° view, and whether that view
         * shows the cached title bar.
         */
        private boolean nativeRenderEnable;

        /**
         * Neither titleEnable nor nativeRenderEnable has a setter, so both read false on an
         * instance built in code and change only if something assigns the fields directly.
         */
        private boolean titleEnable;

        /**
         * These two accessors use the is prefix while the other boolean accessors in this class
         * use get; code that looks up accessors by name must allow for both styles.
         */
        public boolean isNativeRenderEnable() {
            return nativeRenderEnable;
        }

        public boolean isTitleEnable() {
            return titleEnable;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getAutoPlay() {
            return autoPlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public boolean getLoop() {
            return loop;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public long getTimeout() {
            return timeout;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public CacheLabels getLabels() {
            return labels;
        }

        public void setLabels(CacheLabels labels) {
            this.labels = labels;
        }

        public boolean getVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Holds two label strings, both null until set; getLabels may itself return null before
         * this object is attached.
         */
        public static class CacheLabels {
            private String primary;
            private String secondary;

            public String getPrimary() {
                return primary;
            }

            public void setPrimary(String primary) {
                this.primary = primary;
            }

            public String getSecondary() {
                return secondary;
            }

            public void setSecondary(String secondary) {
                this.secondary = secondary;
            }
        }
    }

    /**
     * Describes the cached item: title and label are settable, id is only readable, and position
     * and section are nested objects that stay null until their setters run.
     */
    public static class CacheData {

        /**
         * The id of the cached work; a tour URL holding it is served from this cache.
         */
        private String id;

        private String title;

        /**
         * getId has no matching setter, so the id can be read but never assigned through this
         * class's methods.
         */
        public String getId() {
            return id;
        }

        private String label;

        private CachePosition position;

        private CacheSection section;

        public CachePosition getPosition() {
            return position;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPosition(CachePosition position) {
            this.position = position;
        }

        public CacheSection getSection() {
            return section;
        }

        public void setSection(CacheSection section) {
            this.section = section;
        }


        public static class CacheSection {
            private CacheSectionExtra extra;
            private CacheItemList itemList;
            /**
             * tags is declared as List<?>, so its elements have no compile-time type; readers must
             * check each element's type before casting, and setTags accepts a list of any element
             * type.
             */
            private List<?> tags;
            public CacheSectionExtra getExtra() {
                return extra;
            }

            public void setExtra(CacheSectionExtra extra) {
                this.extra = extra;
            }


            public CacheItemList getItemList() {
                return itemList;
            }

            public void setItemList(CacheItemList itemList) {
                this.itemList = itemList;
            }


            public List<?> getTags() {
                return tags;
            }

            public void setTags(List<?> tags) {
                this.tags = tags;
            }


            /**
             * Declares no fields or methods, so an instance holds no data.
             */
            public static class CacheSectionExtra {


            }

            /**
             * count and the list are stored separately and never compared, so they can disagree,
             * for example count 5 with a two-element list; code that iterates should rely on the
             * list's own size.
             */
            public static class CacheItemList {
                private int count;
                /**
                 * The field is named list but its accessors are getItems and setItems, so code
                 * working on field names sees list while code working on accessor names sees
                 * items.
                 */
                private List<CacheItem> list;
                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }


                /**
                 * Returns the stored list itself, not a copy, so changes made through it alter
                 * this object; returns null if setItems never ran.
                 */
                public List<CacheItem> getItems() {
                    return list;
                }

                public void setItems(List<CacheItem> items) {
                    this.list = items;
                }


                /**
                 * One listed item: an index and several text and URL strings, all set through
                 * setters, plus six cube-face paths that have getters only.
                 */
                public static class CacheItem {
                    private int index;
                    private String name;
                    private String desc;
                    private String imageUrl;
                    private String linkUrl;
                    private String iconUrl;
                    private String extraText;
                    /**
                     * Local files of the six cube faces of this panorama.
                     */
                    private String cubeFacePath1;
                    /**
                     * Like the first face path, paths two to six have no setter, so they stay null
                     * on an instance built in code.
                     */
                    private String cubeFacePath2;
                    private String cubeFacePath3;
                    private String cubeFacePath4;
                    private String cubeFacePath5;
                    private String cubeFacePath6;
                    public String getCubeFacePath1() {
                        return cubeFacePath1;
                    }
                    public String getCubeFacePath2() {
                        return cubeFacePath2;
                    }
                    public String getCubeFacePath3() {
                        return cubeFacePath3;
                    }
                    public String getCubeFacePath4() {
                        return cubeFacePath4;
                    }
                    public String getCubeFacePath5() {
                        return cubeFacePath5;
                    }
                    public String getCubeFacePath6() {
                        return cubeFacePath6;
                    }
                    public int getIndex() {
                        return index;
                    }

                    public void setIndex(int index) {
                        this.index = index;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getDesc() {
                        return desc;
                    }

                    public void setDesc(String desc) {
                        this.desc = desc;
                    }

                    public String getImageUrl() {
                        return imageUrl;
                    }

                    public void setImageUrl(String imageUrl) {
                        this.imageUrl = imageUrl;
                    }

                    public String getLinkUrl() {
                        return linkUrl;
                    }

                    public void setLinkUrl(String linkUrl) {
                        this.linkUrl = linkUrl;
                    }

                    public String getIconUrl() {
                        return iconUrl;
                    }

                    public void setIconUrl(String iconUrl) {
                        this.iconUrl = iconUrl;
                    }

                    public String getExtraText() {
                        return extraText;
                    }

                    public void setExtraText(String extraText) {
                        this.extraText = extraText;
                    }


                }

            }
        }

        /**
         * View position where zoom and heading are ints while fov, latitude and longitude are
         * doubles, so a fractional heading must be converted before setHeading; for example (int)
         * 90.6 stores 90.
         */
        public static class CachePosition {

            private int zoom;

            private double fov;

            private double latitude;

            private double longitude;

            private int heading;

            private CacheBounds bounds;

            /**
             * path is a flat list of boxed Double values, so elements may be null and its length
             * is not checked; getPath returns this same list, not a copy.
             */
            private List<Double> path;

            public int getZoom() {
                return zoom;
            }

            public void setZoom(int zoom) {
                this.zoom = zoom;
            }

            public double getFov() {
                return fov;
            }

            public void setFov(double fov) {
                this.fov = fov;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public int getHeading() {
                return heading;
            }

            public void setHeading(int heading) {
                this.heading = heading;
            }

            public CacheBounds getBounds() {
                return bounds;
            }

            public void setBounds(CacheBounds bounds) {
                this.bounds = bounds;
            }

            public List<Double> getPath() {
                return path;
            }

            public void setPath(List<Double> path) {
                this.path = path;
            }


            /**
             * Holds four double components, each 0.0 by default and set on its own; nothing here
             * checks or normalises them as a group.
             */
            public static class CacheBounds
            {
                private double w;
                private double x;
                private double y;
                private double z;

                public double getY() {
                    return y;
                }

                public void setY(double y) {
                    this.y = y;
                }

                public double getX() {
                    return x;
                }

                public void setX(double x) {
                    this.x = x;
                }

                public double getZ() {
                    return z;
                }

                public void setZ(double z) {
                    this.z = z;
                }

                public double getW() {
                    return w;
                }

                public void setW(double w) {
                    this.w = w;
                }


            }
        }
    }

}
