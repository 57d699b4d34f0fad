/*
 * Holds the About screen's text: the app's name, logo, description, version, company and contact
 * details, plus two free-form extras. AppDetailsTask fills it from the server reply and stores it
 * in AppConfig.aboutItem. All ten values are set once in the constructor and are only read
 * afterwards, since there are no setters.
 */
package app.models;

public class AboutItem {
    private String appName;
    private String appLogo;
    private String appDescription;
    private String appVersion;
    private String company;
    private String contact;
    private String email;
    private String website;
    private String extraInfo;
    private String additionalInfo;

    /**
     * Arguments arrive in field order, so company comes before contact and extraInfo before
     * additionalInfo. Swapping two String arguments still compiles, and the values silently land
     * in the wrong fields.
     */
    public AboutItem(String appName, String appLogo, String appDescription, String appVersion,
                     String company, String contact, String email, String website,
                     String extraInfo, String additionalInfo) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appDescription = appDescription;
        this.appVersion = appVersion;
        this.company = company;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.extraInfo = extraInfo;
        this.additionalInfo = additionalInfo;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
