/*
 * Holds a user record: id, name, email, phone, a profile value and two extra fields, all set once
 * by the constructor and read through getters. The constructor takes field2 before field1, so the
 * sixth argument becomes field2 and the seventh becomes field1.
 */
package app.models;

public class UserProfile {
    private String id;
    private String name;
    private String email;
    private String phone;
    private String profile;
    private String field2;
    private String field1;

    public UserProfile(String id, String name, String email, String phone, String profile,
                       String field2, String field1) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.profile = profile;
        this.field2 = field2;
        this.field1 = field1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile() {
        return profile;
    }

    public String getField2() {
        return field2;
    }

    public String getField1() {
        return field1;
    }
}
