// Stand-in for IronSource's Placement (an ad service, not rebuilt): the placement a reward is granted for.
package com.ironsource.mediationsdk.model;

/**
 * Empty here, unlike the real Placement, which carries the placement's name and the reward's name
 * and amount.
 */
public final class Placement {
}
