// Stand-in for Google+ (a sign-in service, not rebuilt): a profile that knows only the account's display
// name; every other field is absent.
package com.google.android.gms.plus.model.people;

/**
 * Keeps only a display name: every other has method gives false and its getter null or -1,
 * whatever the profile holds.
 */
public class Person {
    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
    }

    public interface Name {
        String getGivenName();

        String getFamilyName();
    }

    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public boolean hasName() {
        return false;
    }

    public Name getName() {
        return null;
    }

    public boolean hasNickname() {
        return false;
    }

    public String getNickname() {
        return null;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasGender() {
        return false;
    }

    public int getGender() {
        return -1;
    }

    public boolean hasBirthday() {
        return false;
    }

    public String getBirthday() {
        return null;
    }

    public boolean hasRelationshipStatus() {
        return false;
    }

    public int getRelationshipStatus() {
        return -1;
    }
}
