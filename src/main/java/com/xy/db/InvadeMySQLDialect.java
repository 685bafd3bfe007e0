/*
 * Hibernate MySQL dialect that maps binary columns of up to 16777215 bytes (2^24−1, MEDIUMBLOB's
 * limit) to MEDIUMBLOB.
 */
package com.xy.db;

import java.sql.Types;

import org.hibernate.dialect.MySQLDialect;

/**
 * MySQL需要做blob的扩展
 *
 */
public class InvadeMySQLDialect extends MySQLDialect {
	public InvadeMySQLDialect() {
		super();
		registerColumnType(Types.LONGVARBINARY, 16777215, "MEDIUMBLOB");
	}
}
