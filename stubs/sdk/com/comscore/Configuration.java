// Stand-in for comScore Analytics (its AAR is native code): the partners measurements go to.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    final List<PartnerConfiguration> clients = new ArrayList<PartnerConfiguration>();

    public void addClient(PartnerConfiguration client) {
        clients.add(client);
    }
}
