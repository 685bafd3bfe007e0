// Stand-in for the payment callback handler: no payment platform calls back, so there is
// nothing to receive.
package com.xy.charge;

public class ChargeInfoReceiver {
}
