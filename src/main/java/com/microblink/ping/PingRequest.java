/*
 * Describes one ping sent by PingManager: licensee, product and version, platform, OS version,
 * device, licence key, user id, scan count, refresh flag and package name. The nested Builder
 * collects values from the caller, and build adds the OS version plus an upper-cased manufacturer
 * and model read from android.os.Build. toString renders every field as a labelled line.
 */
package com.microblink.ping;

import android.os.Build;

import com.microblink.product.ProductInfo;

public class PingRequest {
    /**
     * Each string field starts as a fixed literal, and build replaces all of them except three:
     * platform has no setter, and product and productVersion keep their literals when no
     * ProductInfo was given.
     */
    private String licensee = "lincensee";
    private String product = "product";
    private String productVersion = "productVersion";
    /**
     * No setter exists for this field, so every request reports ANDROID.
     */
    private String platform = "ANDROID";
    private String osVersion = "osVersion";
    private String device = "device";
    private String licenceKey = "licenceKey";
    private String userId = "userId";
    /**
     * Stays 0 when the Builder never received a count.
     */
    private long scansCount = 0L;
    private boolean refreshKey = false;
    private String packageName = "packageName";

    public boolean isRefreshKey() {
        return refreshKey;
    }

    public void setRefreshKey(boolean refreshKey) {
        this.refreshKey = refreshKey;
    }

    public String getLicensee() {
        return licensee;
    }

    public void setLicensee(String licensee) {
        this.licensee = licensee;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getLicenceKey() {
        return licenceKey;
    }

    public void setLicenceKey(String licenceKey) {
        this.licenceKey = licenceKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getScansCount() {
        return scansCount;
    }

    public void setScansCount(long scansCount) {
        this.scansCount = scansCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Produces eleven Label: value lines, each ending with a newline, the last one included.
     */
    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder()
                .append("Product: ").append(getProduct()).append("\n")
                .append("Version: ").append(getProductVersion()).append("\n")
                .append("Licensee: ").append(getLicensee()).append("\n")
                .append("Platform: ").append(getPlatform()).append("\n")
                .append("OS version: ").append(getOsVersion()).append("\n")
                .append("Device: ").append(getDevice()).append("\n")
                .append("Licence key: ").append(getLicenceKey()).append("\n")
                .append("UserId: ").append(getUserId()).append("\n")
                .append("Scans: ").append(getScansCount()).append("\n")
                .append("PackageName: ").append(getPackageName()).append("\n")
                .append("Refresh key: ").append(isRefreshKey()).append("\n");
        return s.toString();
    }

    /**
     * Every field starts unset, and each setter returns the Builder so calls can chain. build does
     * not change the Builder, so each call returns a new PingRequest.
     */
    public static class Builder {
        private ProductInfo productInfo = null;
        private String licensee = null;
        private String licenceKey = null;
        private String userId = null;
        /**
         * Boxed so that build can tell an unset count (null) from an explicit 0.
         */
        private Long scansCount = null;
        private boolean refreshKey = false;
        private String packageName = null;

        public Builder setProductInfo(ProductInfo productInfo) {
            this.productInfo = productInfo;
            return this;
        }

        public Builder setLicensee(String licensee) {
            this.licensee = licensee;
            return this;
        }

        public Builder setLicenceKey(String licenceKey) {
            this.licenceKey = licenceKey;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setScansCount(long scansCount) {
            this.scansCount = scansCount;
            return this;
        }

        public Builder setRefreshKey(boolean refreshKey) {
            this.refreshKey = refreshKey;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Package name, licence key, licensee and user id are copied as given, so an unset one
         * becomes null rather than keeping the literal default.
         */
        public PingRequest build() {
            PingRequest result = new PingRequest();

            result.setPackageName(packageName);
            result.setLicenceKey(licenceKey);
            result.setLicensee(licensee);
            result.setUserId(userId);
            if (null != scansCount) {
                result.setScansCount(scansCount);
            }

            // The product is the name() of ProductInfo.getProduct(); both product fields keep
            // their literals when productInfo is null.
            if (null != productInfo) {
                result.setProductVersion(productInfo.getProductVersion());
                result.setProduct(productInfo.getProduct().name());
            }

            // Read from the running device, not from the Builder.
            result.setOsVersion(Build.VERSION.RELEASE);

            // For example, manufacturer acme and model x1 give the device ACME - X1; if both are
            // null, orEmpty leaves only the separator " - ".
            String manufactur = Build.MANUFACTURER;
            manufactur = null != manufactur ? manufactur.toUpperCase() : manufactur;

            String model = Build.MODEL;
            model = null != model ? model.toUpperCase() : model;

            result.setDevice(orEmpty(manufactur) + " - " + orEmpty(model));
            result.setRefreshKey(refreshKey);

            return result;
        }

        /**
         * Maps null to the empty string, so string concatenation never puts the text null into the
         * device name.
         */
        private String orEmpty(String value) {

            return null == value ? "" : value;
        }
    }
}
