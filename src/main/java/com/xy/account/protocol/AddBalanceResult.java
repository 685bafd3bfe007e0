package com.xy.account.protocol;

/**
 * Answer to AddBalance.
 */
public class AddBalanceResult {
}
