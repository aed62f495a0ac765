/*
 * Holds the teams table name and two of its column names as constants, alongside those inherited
 * from MoImContent.
 */
package com.garnonia.mo.client.module.moworkmain.db;

import com.garnonia.mo.client.module.mochat.db.MoImContent;

public interface TeamColumn extends MoImContent {
	static final String TEAMS_TABLE = "teams";

	static final String ACCOUNT_ID = "_account_id";
	static final String NAME = "_name";

}
