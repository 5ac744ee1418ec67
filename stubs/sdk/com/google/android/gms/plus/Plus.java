// Stand-in for Google+ (a sign-in service, not rebuilt): the signed-in user's profile is what the device
// account tells, its name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Void> API = new Api<Void>();
    public static final People PeopleApi = new People();

    public static final class People {
        /** null until the client is connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person(client.getConnectedAccount().name) : null;
        }
    }
}
