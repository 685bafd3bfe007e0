package com.xy.account.protocol;

/**
 * Answer to Buy.
 */
public class BuyResult {
}
