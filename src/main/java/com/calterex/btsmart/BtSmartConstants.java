package com.calterex.btsmart;

public class BtSmartConstants
{
    // The first 24 bits of BT addresses that are BT-Smart dongles.
    public static final String[] BT_ADDRESS_PREFIX = {"00:41:55","00:41:55","00:41:55"};
    public static final String IXMETRA_SK_ADDRESS = "00:41:55";
    public static final String IXMETRA_PB_ADDRESS = "00:41:55";
    public static final String CSR_HR_ADDRESS = "00:41:55";
}
