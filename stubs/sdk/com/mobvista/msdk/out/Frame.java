// Stand-in for the MobVista SDK (an ad service, not rebuilt): a group of native ads; the stand-in loads none.
package com.mobvista.msdk.out;

public class Frame {
}
