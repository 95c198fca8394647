/*
 * Empty SugarRecord subclass that declares no columns or methods of its own.
 */
package com.zendedor.promodoro.model;

import com.orm.SugarRecord;

public class CommonRecord extends SugarRecord<CommonRecord> {
}
