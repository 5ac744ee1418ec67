// Stand-in for comScore Analytics (its AAR is native code): a partner's settings.
package com.comscore;

public class PartnerConfiguration {
    final String partnerId;
    final String externalClientId;

    private PartnerConfiguration(Builder builder) {
        partnerId = builder.partnerId;
        externalClientId = builder.externalClientId;
    }

    public static class Builder {
        private String partnerId;
        private String externalClientId;

        public Builder partnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public Builder externalClientId(String externalClientId) {
            this.externalClientId = externalClientId;
            return this;
        }

        public PartnerConfiguration build() {
            return new PartnerConfiguration(this);
        }
    }
}
